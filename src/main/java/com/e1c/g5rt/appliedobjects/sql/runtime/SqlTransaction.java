/*
 * Tracks one transaction over a SqlConnection using only a closed flag. commit and rollback set
 * the flag before delegating to the connection, while close only sets it and does not roll back.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime;

import com.e1c.g5rt.appliedobjects.sql.common.types.SqlTransactionType;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.vals.IG5TypeHolder;

/**
 * Не потокобезопасен.
 */
public final class SqlTransaction implements IG5TypeHolder, AutoCloseable {

	private final SqlConnection connection;

	private boolean isClosed;

	public SqlTransaction(SqlConnection connection) {
		this.connection = connection;
	}

	@Override
	public IG5Type getG5Type() {
		return SqlTransactionType.INSTANCE;
	}

	public void commit() {
		close();
		connection.commit();
	}

	public void rollback() {
		close();
		connection.rollback();
	}

	@Override
	public void close() {
		isClosed = true;
	}

	public boolean isClosed() {
		return isClosed;
	}

}
