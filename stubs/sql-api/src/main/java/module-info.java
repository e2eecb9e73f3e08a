/**
 * Stand-in for the platform's SQL API module.
 */
module com.e1c.g5rt.appliedobjects.sql.api {
	exports com.e1c.g5rt.appliedobjects.sql.api;
}
