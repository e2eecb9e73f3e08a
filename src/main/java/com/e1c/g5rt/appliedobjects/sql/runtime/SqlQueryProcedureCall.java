/*
 * Runs a stored procedure call with named parameters. Input values come from the base class map,
 * and outParametersTypes records which names are outputs and their types. execute parses the text,
 * binds inputs, registers outputs and runs the call. It then hands the open statement to
 * SqlProcedureCallResult, which reads the outputs later by position.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.appliedobjects.sql.api.SqlException;
import com.e1c.g5rt.appliedobjects.sql.common.types.SqlDataType;
import com.e1c.g5rt.appliedobjects.sql.common.types.SqlQueryProcedureCallType;
import com.e1c.g5rt.appliedobjects.sql.runtime.namedparam.ParsedSql;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.base.NullG5Type;
import com.e1c.g5rt.types.base.UndefinedG5Type;
import com.e1c.g5rt.utils.common.G5Strings;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.threeten.bp.ZoneId;

public final class SqlQueryProcedureCall extends SqlQuery {

    public SqlQueryProcedureCall(Connection connection, String text, ZoneId zoneId) {
        super(connection, text, zoneId);
    }

    public IG5Type getG5Type() {
        return SqlQueryProcedureCallType.INSTANCE;
    }

    /**
     * The value goes into both maps, so it is bound as input and also registered for output, which
     * makes an in-out parameter. Any type other than the undefined marker or an SqlDataType is
     * rejected with IllegalStateException.
     */
    public void setOutParameterValue(String name, @Nonnull Object dataType, @Nonnull Object value) {

        if (G5Strings.isNullOrEmpty(name))
            throw new IllegalArgumentException(IMessageList.Messages.empty_parameter_name());
        else if (dataType == UndefinedG5Type.VALUE_INSTANCE) {
            final var out = SqlQueryParameterValue.out(name, TypeConvertor.detectTypeForValue(name, value), value);
            this.getInParameters().put(name, out);
            this.outParametersTypes.put(name, out);
        } else if (dataType instanceof SqlDataType) {
            final var out = SqlQueryParameterValue.out(name, (SqlDataType) dataType, value);
            this.getInParameters().put(name, out);
            this.outParametersTypes.put(name, out);
        } else
            throw new IllegalStateException();
    }

    /**
     * Only the output map receives the name, so its position is registered for output but never
     * bound as input.
     */
    public void setOutParameterType(String name, SqlDataType dataType) {

        if (G5Strings.isNullOrEmpty(name))
            throw new IllegalArgumentException(IMessageList.Messages.empty_parameter_name());

        this.outParametersTypes.put(name, SqlQueryParameterValue.out(name, dataType, NullG5Type.VALUE_INSTANCE));
    }

    public SqlProcedureCallResult execute() {

        CallableStatement statement = null;

        try {
            final var parsedSql = new ParsedSql(this.getText());
            final var sql = parsedSql.getJdbcSql();
            statement = this.connection.prepareCall(sql);
            // An out name may appear only once in the text, because the result finds its position
            // with indexOf. Example: names [x, y, x] with x as an output give refCount 2, and the
            // call fails before anything is bound.
            for (final var paramName : this.outParametersTypes.keySet()) {
                var refCount = 0;
                for (int i = 0; i < parsedSql.getParameterNames().size(); i++) {
                    refCount += paramName.equals(parsedSql.getParameterNames().get(i)) ? 1 : 0;
                }
                if (refCount > 1)
                    throw new SqlException(IMessageList.Messages.too_many_out_param_usages(paramName));
            }
            // Each position must have an input value or be a declared output. A repeated in name
            // is bound at each of its positions, and pure outputs are skipped here.
            for (int i = 0; i < parsedSql.getParameterNames().size(); i++) {

                final var paramName = parsedSql.getParameterNames().get(i);
                final var provided = this.getInParameters().get(paramName);

                if (provided == null && !this.outParametersTypes.containsKey(paramName))
                    throw new SqlException(IMessageList.Messages.no_value_for_parameter(paramName));
                if (provided != null)
                    TypeConvertor.setParameterValue(statement, provided, this.zoneId, i + 1);
            }
            // Outputs that are declared but absent from the text are ignored. Example: names [a,
            // r] with r set by setOutParameterType bind a at position 1 and register r at position
            // 2.
            for (final var outParam : this.outParametersTypes.entrySet()) {
                final var idx = parsedSql.getParameterNames().indexOf(outParam.getKey());
                if (idx != -1)
                    statement.registerOutParameter(idx + 1, outParam.getValue().getDataType().getDbType());
            }
            SqlLogger.LOGGER.trace("Action=ExecutingProcedure,Script=\n{}", this.getText());
            statement.execute();
            return new SqlProcedureCallResult(statement, parsedSql.getParameterNames(), this.getInParameters(),
                this.outParametersTypes);
        } catch (final SQLException | RuntimeException error) {
            // On any error the statement is closed here, because no result takes ownership of it.
            throw closeOnError(statement, error);
        }
    }

    private final Map<String, SqlQueryParameterValue> outParametersTypes = new HashMap<>();
}
