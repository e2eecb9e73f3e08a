/**
 * Stand-in for the platform's SQL common module: the SQL data types and the platform types of the
 * library's objects.
 */
module com.e1c.g5rt.appliedobjects.sql.common {
	requires java.sql;
	requires transitive com.e1c.g5rt.types;

	exports com.e1c.g5rt.appliedobjects.sql.common.types;
}
