/*
 * Wraps one JDBC connection and serves as the factory for scripts and transactions. Each create
 * method gives the same Connection and time zone to a new query object, so every query from one
 * SqlConnection shares its session and transaction state. The transaction field tracks the open
 * transaction: beginTransaction turns auto-commit off, and commit or rollback turn it back on and
 * clear the field.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime;

import com.e1c.g5rt.appliedobjects.sql.api.SqlException;
import com.e1c.g5rt.appliedobjects.sql.common.types.SqlConnectionType;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.vals.IG5TypeHolder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.threeten.bp.ZoneId;

public final class SqlConnection implements AutoCloseable, IG5TypeHolder {

    public SqlConnection(String connectionString, ISqlConnectionPermissionProvider permissionProvider) {
        this(connectionString, ZoneId.systemDefault(), permissionProvider);
    }

    /**
     * The permission provider checks the connection string before the driver is asked to connect.
     * A driver SQLException is rethrown as the unchecked SqlException.
     */
    public SqlConnection(String connectionString, ZoneId zoneId, ISqlConnectionPermissionProvider permissionProvider) {
        permissionProvider.checkSqlConnectionString(connectionString);
        this.zoneId = zoneId;
        try {
            this.connection = DriverManager.getConnection(connectionString);
        } catch (SQLException e) {
            throw new SqlException(e);
        }
    }

    public SqlQueryWithoutSelect createWithoutSelectScript(String text) {
        return new SqlQueryWithoutSelect(this.connection, text, this.zoneId);
    }

    public SqlQueryProcedureCall createProcedureCallScript(String text) {
        return new SqlQueryProcedureCall(this.connection, text, this.zoneId);
    }

    public SqlQueryWithSelect createWithSelectScript(String text) {
        return new SqlQueryWithSelect(this.connection, text, this.zoneId);
    }

    /**
     * Only one transaction may be open at a time, and a second call fails before auto-commit is
     * touched. The field is set only after auto-commit was switched off, so if the driver fails,
     * no transaction is recorded.
     */
    public SqlTransaction beginTransaction() {
        if (this.transaction != null)
            throw new SqlException(IMessageList.Messages.transaction_is_already_active());
        try {
            this.connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new SqlException(e);
        }
        this.transaction = new SqlTransaction(this);
        SqlLogger.LOGGER.trace("Action=BeginTransaction");
        return this.transaction;
    }

    /**
     * Returns without action while auto-commit is on, which is the state when no transaction was
     * begun. Restoring auto-commit and clearing the field afterwards lets beginTransaction be
     * called again.
     */
    void commit() {
        try {
            if (this.connection.getAutoCommit())
                return;

            SqlLogger.LOGGER.trace("Action=CommitTransaction");
            this.connection.commit();
            this.connection.setAutoCommit(true);
            this.transaction = null;
        } catch (SQLException e) {
            throw new SqlException(e);
        }
    }

    /**
     * Works like commit: it does nothing under auto-commit, and otherwise undoes the work,
     * restores auto-commit and forgets the transaction.
     */
    void rollback() {
        try {
            if (this.connection.getAutoCommit())
                return;

            SqlLogger.LOGGER.trace("Action=RollbackTransaction");
            this.connection.rollback();
            this.connection.setAutoCommit(true);
            this.transaction = null;
        } catch (SQLException e) {
            throw new SqlException(e);
        }
    }

    /**
     * closed is set before the driver call, so a repeated close returns at once even if the first
     * attempt threw.
     */
    @Override
    public void close() {
        if (this.closed)
            return;

        try {
            this.closed = true;
            this.connection.close();
        } catch (SQLException e) {
            throw new SqlException(e);
        }
    }

    public IG5Type getG5Type() {
        return SqlConnectionType.INSTANCE;
    }

    private final Connection connection;
    private final ZoneId zoneId;
    private SqlTransaction transaction;
    private boolean closed = false;
}
