package com.e1c.g5rt.appliedobjects.sql.runtime;

import com.e1c.g5rt.appliedobjects.sql.common.types.SqlDataType;
import com.e1c.g5rt.types.base.UndefinedG5Type;
import com.e1c.g5rt.types.vals.IG5TypeHolder;
import com.e1c.g5rt.utils.common.G5Strings;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.threeten.bp.ZoneId;

/**
 * Base for the query kinds. The text may be replaced at any time; each execute parses it afresh.
 */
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
     * Undefined asks for the SQL type to be derived from the value. Setting the same name again
     * replaces the earlier entry.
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
     * Returns the live map; procedure calls add their out parameters to it.
     */
    public Map<String, SqlQueryParameterValue> getInParameters() {
        return this.inParameters;
    }

    protected final Connection connection;
    protected final ZoneId zoneId;

    private final Map<String, SqlQueryParameterValue> inParameters = new HashMap<>();
    private String text;
}
