package com.e1c.g5rt.appliedobjects.sql.api;

/**
 * Stand-in for the platform's class: the unchecked error of SQL work.
 */
public class SqlException extends RuntimeException {

	public SqlException(Throwable cause) {
		super(cause);
	}

	public SqlException(String message) {
		super(message);
	}

	public SqlException(String message, Throwable cause) {
		super(message, cause);
	}
}
