/*
 * Runs a statement that returns no rows, binds every named position from the input map, and
 * returns the driver's update count.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime;

import com.e1c.g5rt.appliedobjects.sql.api.SqlException;
import com.e1c.g5rt.appliedobjects.sql.common.types.SqlQueryWithoutSelectType;
import com.e1c.g5rt.appliedobjects.sql.runtime.namedparam.ParsedSql;
import com.e1c.g5rt.types.IG5Type;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.threeten.bp.ZoneId;

/**
 * SQL-команда, не возвращающая выборку; результат выполнения - число измененных строк.
 */
public final class SqlQueryWithoutSelect extends SqlQuery {

    public SqlQueryWithoutSelect(Connection connection, String text, ZoneId zoneId) {
        super(connection, text, zoneId);
    }

    public IG5Type getG5Type() {
        return SqlQueryWithoutSelectType.INSTANCE;
    }

    /**
     * Parsing happens before the try block, so parse errors reach the caller unwrapped.
     */
    public int execute() {
        final var parsedSql = new ParsedSql(this.getText());
        final var sql = parsedSql.getJdbcSql();
        // try-with-resources closes the statement on every path, because the int result keeps no
        // reference to it.
        try (PreparedStatement statement = this.connection.prepareStatement(sql)) {
            for (int i = 0; i < parsedSql.getParameterNames().size(); i++) {

                final var paramName = parsedSql.getParameterNames().get(i);
                final var provided = this.getInParameters().get(paramName);

                // This SqlException is unchecked, so the SQLException handler does not catch it;
                // it propagates unchanged once the statement is closed.
                if (provided == null)
                    throw new SqlException(IMessageList.Messages.no_value_for_parameter(paramName));

                TypeConvertor.setParameterValue(statement, provided, this.zoneId, i + 1);
            }
            SqlLogger.LOGGER.trace("Action=ExecutingUpdate,Script=\n{}", this.getText());
            return statement.executeUpdate();
        } catch (final SQLException error) {
            throw new SqlException(error);
        }
    }
}
