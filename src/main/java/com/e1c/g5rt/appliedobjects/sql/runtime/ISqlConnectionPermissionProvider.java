package com.e1c.g5rt.appliedobjects.sql.runtime;

/**
 * Supplied by the caller of SqlConnection. It refuses a connection string by throwing, before any
 * connection is opened.
 */
public interface ISqlConnectionPermissionProvider {

    void checkSqlConnectionString(String connectionString);
}
