/*
 * Runs a query that returns rows. The text is parsed into JDBC form, each named position is bound
 * from the input map, and the open result set is wrapped in SqlSelectResult, which then owns the
 * statement behind it.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime;

import com.e1c.g5rt.appliedobjects.sql.api.SqlException;
import com.e1c.g5rt.appliedobjects.sql.common.types.SqlQueryWithSelectType;
import com.e1c.g5rt.appliedobjects.sql.runtime.namedparam.ParsedSql;
import com.e1c.g5rt.types.IG5Type;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.threeten.bp.ZoneId;

public final class SqlQueryWithSelect extends SqlQuery {

    public SqlQueryWithSelect(Connection connection, String text, ZoneId zoneId) {
        super(connection, text, zoneId);
    }

    public IG5Type getG5Type() {
        return SqlQueryWithSelectType.INSTANCE;
    }

    public SqlSelectResult execute() {

        PreparedStatement statement = null;

        try {
            final var parsedSql = new ParsedSql(this.getText());
            final var sql = parsedSql.getJdbcSql();
            statement = this.connection.prepareStatement(sql);
            // Each occurrence of a name is bound separately, so a name used twice fills two
            // positions with the same value. A name with no value stops execution with
            // SqlException.
            for (int i = 0; i < parsedSql.getParameterNames().size(); i++) {

                final var paramName = parsedSql.getParameterNames().get(i);
                final var provided = this.getInParameters().get(paramName);

                if (provided == null)
                    throw new SqlException(IMessageList.Messages.no_value_for_parameter(paramName));

                TypeConvertor.setParameterValue(statement, provided, this.zoneId, i + 1);
            }
            SqlLogger.LOGGER.trace("Action=ExecutingSelect,Script=\n{}", this.getText());
            return new SqlSelectResult(statement.executeQuery());
        } catch (final SQLException | RuntimeException error) {
            // On any error the statement is closed here, because no result takes ownership of it.
            throw closeOnError(statement, error);
        }
    }
}
