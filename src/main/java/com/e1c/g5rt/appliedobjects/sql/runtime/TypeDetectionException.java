package com.e1c.g5rt.appliedobjects.sql.runtime;

import com.e1c.g5rt.appliedobjects.sql.api.SqlException;

/**
 * Thrown when no SQL type can be derived from a parameter value given without a type.
 */
public final class TypeDetectionException extends SqlException {
	public TypeDetectionException(String message) {
		super(message);
	}
}
