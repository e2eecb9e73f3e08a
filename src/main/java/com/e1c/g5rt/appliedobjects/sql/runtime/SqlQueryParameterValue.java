/*
 * Immutable pairing of a parameter name, its SqlDataType and its value, with a flag that says
 * whether the call must also register it for output. The constructor is private, so the in and out
 * factories are the only way to build one.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.appliedobjects.sql.common.types.SqlDataType;

public final class SqlQueryParameterValue {

    public static SqlQueryParameterValue in(String name, SqlDataType dataType, @Nonnull Object value) {
        return new SqlQueryParameterValue(name, dataType, value, false);
    }

    /**
     * Out entries also carry a value: SqlQueryProcedureCall passes NullG5Type.VALUE_INSTANCE when
     * only the output type is set.
     */
    public static SqlQueryParameterValue out(String name, SqlDataType dataType, @Nonnull Object value) {
        return new SqlQueryParameterValue(name, dataType, value, true);
    }

    private SqlQueryParameterValue(String name, SqlDataType dataType, @Nonnull Object value, boolean isOut) {
        this.name = name;
        this.dataType = dataType;
        this.value = value;
        this.isOut = isOut;
    }

    public String getName() {
        return this.name;
    }

    public SqlDataType getDataType() {
        return this.dataType;
    }

    public Object getValue() {
        return this.value;
    }

    public boolean isOut() {
        return this.isOut;
    }

    private final boolean isOut;
    private final String name;
    private final SqlDataType dataType;

    private final Object value;
}
