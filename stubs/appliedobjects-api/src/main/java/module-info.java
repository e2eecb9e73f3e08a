/**
 * Stand-in for the platform's applied-objects module, which the library requires and imports
 * nothing from.
 */
module com.e1c.g5rt.appliedobjects.api {
}
