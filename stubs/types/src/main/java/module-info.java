/**
 * Stand-in for the platform's type module: the types of platform values, with the few helpers that
 * the library calls.
 */
module com.e1c.g5rt.types {
	exports com.e1c.annotations;
	exports com.e1c.g5rt.bytes;
	exports com.e1c.g5rt.types;
	exports com.e1c.g5rt.types.base;
	exports com.e1c.g5rt.types.vals;
	exports com.e1c.g5rt.utils.common;
}
