/**
 * Declares the SQL runtime module. It exports the runtime package, passes JDBC, the time library,
 * the types and the applied-object APIs on to its users, and opens the package to the i18n module
 * for reflective access.
 */
module com.e1c.g5rt.appliedobjects.sql.runtime {
	requires transitive java.sql;
	requires transitive org.threeten.bp;
	requires org.slf4j;
	requires fast.uuid;
	requires com.e1c.g5i18n;
	requires transitive auto.service.annotations;

	requires transitive com.e1c.g5rt.types;
	requires transitive com.e1c.g5rt.appliedobjects.api;
	requires transitive com.e1c.g5rt.appliedobjects.sql.api;
	requires transitive com.e1c.g5rt.appliedobjects.sql.common;
	requires transitive com.e1c.g5rt.appliedobjects.stream.common;
	requires transitive com.e1c.g5rt.appliedobjects.stream.runtime;

	exports com.e1c.g5rt.appliedobjects.sql.runtime;
	opens com.e1c.g5rt.appliedobjects.sql.runtime  to com.e1c.g5i18n;
}
