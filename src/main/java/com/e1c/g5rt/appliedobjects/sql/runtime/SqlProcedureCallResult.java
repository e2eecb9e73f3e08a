/*
 * Holds the outcome of an executed procedure call and reads its parameters by name. Parameter
 * names come in statement order, so a name's list index plus one is its JDBC position. Out
 * parameters are read from the still-open CallableStatement on each get or asMap call, while in
 * parameters are returned as they were given. Closing this result closes that statement.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime;

import com.e1c.g5rt.appliedobjects.sql.api.SqlException;
import com.e1c.g5rt.appliedobjects.sql.common.types.SqlProcedureCallResultType;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.vals.IG5TypeHolder;

import java.io.Closeable;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SqlProcedureCallResult implements IG5TypeHolder, Closeable {

    public SqlProcedureCallResult(
        CallableStatement statement,
        List<String> parameterNames,
        Map<String, SqlQueryParameterValue> inParameters,
        Map<String, SqlQueryParameterValue> outParameters) {

        this.statement = statement;
        this.paramNames = parameterNames;
        this.inParameters = inParameters;
        this.outParameters = outParameters;
        // Parameter types are computed once here, from the declared data types rather than from
        // the values read back.
        this.params = this.getParamTypes();
    }

    /**
     * When a name is in both maps the out entry wins, as it does in get. Names that are in neither
     * map are left out of the result.
     */
    private Map<String, G5TypeSet> getParamTypes() {
        Map<String, G5TypeSet> result = new HashMap<>();

        for (String name : this.paramNames) {
            if (this.outParameters.containsKey(name))
                result.put(name, TypeConvertor.getColumnType(this.outParameters.get(name).getDataType().getDbType()));
            else if (this.inParameters.containsKey(name))
                result.put(name, TypeConvertor.getColumnType(this.inParameters.get(name).getDataType().getDbType()));
        }

        return result;
    }

    /**
     * Example: for names [a, r] with r registered as out, get("r") reads JDBC position 2 from the
     * statement. indexOf returns the first occurrence, which is exact for out parameters because
     * execution rejects an out name used more than once.
     */
    public SqlQueryParameterValue get(String name) {
        int idx = this.paramNames.indexOf(name);
        if (idx < 0) {
            throw new IllegalArgumentException(IMessageList.Messages.wrong_parameter_name(name));
        } else if (this.outParameters.containsKey(name)) {
            return TypeConvertor.getOutParameter(this.statement, idx + 1, name,
                this.outParameters.get(name).getDataType());
        } else {
            return this.inParameters.get(name);
        }
    }

    public Map<String, G5TypeSet> getParams() {
        return this.params;
    }

    public Map<String, Object> asMap() {
        Map<String, Object> result = new HashMap<>();

        // Walks positions rather than map keys, so each out value is read at its own index. A
        // repeated in name is put again with the same value, and an in name with no value is
        // skipped.
        for (int idx = 0; idx < this.paramNames.size(); idx++) {
            String paramName = this.paramNames.get(idx);
            if (this.outParameters.containsKey(paramName)) {
                SqlQueryParameterValue param = TypeConvertor.getOutParameter(this.statement, idx + 1, paramName,
                    this.outParameters.get(paramName).getDataType());
                result.put(paramName, param.getValue());
            } else {
                SqlQueryParameterValue param = this.inParameters.get(paramName);
                if (param != null) {
                    result.put(paramName, param.getValue());
                }
            }
        }

        return result;
    }

    @Override
    public void close() {
        try {
            this.statement.close();
        } catch (SQLException e) {
            throw new SqlException(e);
        }
    }

    public IG5Type getG5Type() {
        return SqlProcedureCallResultType.INSTANCE;
    }

    private final CallableStatement statement;
    private final List<String> paramNames;
    private final Map<String, SqlQueryParameterValue> inParameters;
    private final Map<String, SqlQueryParameterValue> outParameters;
    private final Map<String, G5TypeSet> params;
}
