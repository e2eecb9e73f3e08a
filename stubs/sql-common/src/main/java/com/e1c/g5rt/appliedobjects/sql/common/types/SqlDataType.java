/*
 * Pairs each SQL data type with the java.sql.Types code returned by getDbType.
 */
package com.e1c.g5rt.appliedobjects.sql.common.types;

import java.sql.Types;

/**
 * Stand-in for the platform's enum: an SQL data type and its java.sql.Types code.
 */
public enum SqlDataType {
	BOOLEAN(Types.BOOLEAN),
	CHAR(Types.CHAR),
	VARCHAR(Types.VARCHAR),
	NCHAR(Types.NCHAR),
	NVARCHAR(Types.NVARCHAR),
	BLOB(Types.BLOB),
	VARBINARY(Types.VARBINARY),
	CLOB(Types.CLOB),
	NCLOB(Types.NCLOB),
	INTEGER(Types.INTEGER),
	SMALLINT(Types.SMALLINT),
	BIGINT(Types.BIGINT),
	NUMERIC(Types.NUMERIC),
	DECIMAL(Types.DECIMAL),
	REAL(Types.REAL),
	FLOAT(Types.FLOAT),
	DOUBLE(Types.DOUBLE),
	TIMESTAMP(Types.TIMESTAMP),
	TIMESTAMP_WITH_TIMEZONE(Types.TIMESTAMP_WITH_TIMEZONE),
	TIME(Types.TIME),
	TIME_WITH_TIMEZONE(Types.TIME_WITH_TIMEZONE),
	DATE(Types.DATE);

	private final int dbType;

	SqlDataType(int dbType) {
		this.dbType = dbType;
	}

	public int getDbType() {
		return dbType;
	}
}
