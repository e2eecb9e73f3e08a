/*
 * Unchecked exception whose message names the value and the SQL data type that failed to convert.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime;

import com.e1c.g5rt.appliedobjects.sql.common.types.SqlDataType;

public final class TypeConvertException extends RuntimeException {
	public TypeConvertException(Object value, SqlDataType dataType) {
		super(IMessageList.Messages.type_conversion_error(value, dataType));
	}
}
