package com.e1c.g5rt.appliedobjects.sql.runtime;

/**
 * Unchecked. Thrown for a column label that the select result does not have.
 */
public final class IllegalColumnNameException extends IllegalArgumentException {
	public IllegalColumnNameException(String message) {
		super(message);
	}
}
