/**
 * Stand-in for the platform's stream runtime module.
 */
module com.e1c.g5rt.appliedobjects.stream.runtime {
	exports com.e1c.g5rt.appliedobjects.stream.runtime;
}
