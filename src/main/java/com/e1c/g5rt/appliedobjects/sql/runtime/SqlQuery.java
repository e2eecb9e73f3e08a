/*
 * Base for the three query kinds. It keeps the script text, the shared JDBC connection and time
 * zone, and a map of named input values. Subclasses parse the text when they execute and bind
 * values from this map by name, and closeOnError lets them release a statement when execution
 * fails.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime;

import com.e1c.g5rt.appliedobjects.sql.api.SqlException;
import com.e1c.g5rt.appliedobjects.sql.common.types.SqlDataType;
import com.e1c.g5rt.types.base.UndefinedG5Type;
import com.e1c.g5rt.types.vals.IG5TypeHolder;
import com.e1c.g5rt.utils.common.G5Strings;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.threeten.bp.ZoneId;

public abstract class SqlQuery implements IG5TypeHolder {

    protected SqlQuery(Connection connection, String text, ZoneId zoneId) {
        this.text = text;
        this.connection = connection;
        this.zoneId = zoneId;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Setting the same name again replaces its earlier value. Passing
     * UndefinedG5Type.VALUE_INSTANCE as the type asks TypeConvertor to pick an SqlDataType from
     * the value, while an SqlDataType is used as given.
     */
    public void setParameterValue(String name, Object dataType, Object value) {
        if (G5Strings.isNullOrEmpty(name))
            throw new IllegalArgumentException(IMessageList.Messages.empty_parameter_name());
        else if (dataType == UndefinedG5Type.VALUE_INSTANCE)
            this.inParameters.put(name,
                SqlQueryParameterValue.in(name, TypeConvertor.detectTypeForValue(name, value), value));
        else if (dataType instanceof SqlDataType)
            this.inParameters.put(name, SqlQueryParameterValue.in(name, (SqlDataType) dataType, value));
    }

    /**
     * Returns the live map, not a copy; SqlQueryProcedureCall adds its in-out values to it
     * directly.
     */
    public Map<String, SqlQueryParameterValue> getInParameters() {
        return this.inParameters;
    }

    /**
     * Closes a statement that no result took ownership of, and returns the error to throw: a
     * runtime error as it is, an SQL error wrapped in SqlException.
     */
    static RuntimeException closeOnError(Statement statement, Exception error) {
        if (statement != null)
            try {
                statement.close();
            } catch (final SQLException e) {
                // ignored, the original error is rethrown
            }
        return error instanceof RuntimeException ? (RuntimeException) error : new SqlException(error);
    }

    protected final Connection connection;
    /**
     * Passed to TypeConvertor each time a value is bound.
     */
    protected final ZoneId zoneId;

    private final Map<String, SqlQueryParameterValue> inParameters = new HashMap<>();
    private String text;
}
