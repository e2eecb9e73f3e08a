/*
 * Converts values between the runtime's own value types and JDBC, in both directions. On the way
 * out, detectTypeForValue picks an SqlDataType for a bound value, and setParameterValue writes the
 * value to a PreparedStatement with the matching setter. On the way in, getOutParameter reads a
 * CallableStatement output parameter and getColumnValue reads a ResultSet cell; both switch on a
 * java.sql.Types code and turn the result into runtime values. getColumnType gives the set of
 * runtime types that a column of a given code can yield, and the private helpers bridge java.sql
 * date and time objects to the org.threeten.bp classes. SQL NULL is carried as
 * NullG5Type.VALUE_INSTANCE on both sides, and each SQLException caught here is rethrown wrapped
 * in the unchecked SqlException.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.appliedobjects.sql.api.SqlException;
import com.e1c.g5rt.appliedobjects.sql.common.types.SqlDataType;
import com.e1c.g5rt.appliedobjects.stream.common.ReadableStreamType;
import com.e1c.g5rt.appliedobjects.stream.runtime.G5ReadableStream;
import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.base.BooleanG5Type;
import com.e1c.g5rt.types.base.BytesG5Type;
import com.e1c.g5rt.types.base.DateTimeG5Type;
import com.e1c.g5rt.types.base.InstantG5Type;
import com.e1c.g5rt.types.base.NullG5Type;
import com.e1c.g5rt.types.base.NumberG5Type;
import com.e1c.g5rt.types.base.StringG5Type;
import com.e1c.g5rt.types.base.TimeG5Type;
import com.e1c.g5rt.utils.common.BigDecimalUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

/**
 * Stateless holder of static conversion routines; the private constructor keeps it from being
 * instantiated.
 */
final class TypeConvertor {

    private TypeConvertor() {
    }

    /**
     * Infers the SQL type of a parameter value from its Java class, tested in the order below;
     * name is used only in error messages. The null marker fails with its own message because no
     * type can be inferred from it. A plain Java null is not the marker, so it matches no
     * instanceof test and ends in the unsupported-type error.
     */
    static SqlDataType detectTypeForValue(String name, Object value) {
        if (value == NullG5Type.VALUE_INSTANCE) {
            throw new TypeDetectionException(IMessageList.Messages.cannot_detect_type_for_null_value(name));
        } else if (value instanceof String) {
            return SqlDataType.VARCHAR;
        } else if (value instanceof Boolean) {
            return SqlDataType.BOOLEAN;
        } else if (value instanceof G5ReadableStream) {
            return SqlDataType.BLOB;
        } else if (value instanceof Instant) {
            return SqlDataType.TIMESTAMP;
        } else if (value instanceof LocalDateTime) {
            return SqlDataType.TIMESTAMP;
        } else if (value instanceof LocalTime) {
            return SqlDataType.TIME;
        } else if (value instanceof LocalDate) {
            return SqlDataType.DATE;
        } else if (value instanceof ByteString) {
            // ByteString values map to VARBINARY, which setParameterValue binds with setBytes.
            return SqlDataType.VARBINARY;
        } else if (value instanceof BigDecimal) {
            // longValueExact throws ArithmeticException when the number has a nonzero fraction or
            // lies outside the long range, so 1.5 or 2^70 become NUMERIC, while 2.0 passes as 2.
            try {
                long number = ((BigDecimal) value).longValueExact();

                // The bounds are strict, so each extreme value moves to the next wider type: 100
                // gives SMALLINT, 32767 (Short.MAX_VALUE) gives INTEGER, and 2147483647 gives
                // BIGINT.
                if (number < Short.MAX_VALUE && number > Short.MIN_VALUE) {
                    return SqlDataType.SMALLINT;
                } else if (number < Integer.MAX_VALUE && number > Integer.MIN_VALUE) {
                    return SqlDataType.INTEGER;
                } else {
                    return SqlDataType.BIGINT;
                }
            } catch (ArithmeticException ignore) {
                return SqlDataType.NUMERIC;
            }
        } else {
            throw new TypeDetectionException(IMessageList.Messages.unsupported_parameter_type(name));
        }
    }

    /**
     * Reads output parameter index after execution and pairs it with its name and declared type.
     * The JDBC getter is chosen from dataType.getDbType(), not from anything the driver reports.
     * Integers and floating values become BigDecimal, binary becomes ByteString, large objects and
     * XML become G5ReadableStream, and SQL NULL becomes the null marker.
     */
    @Nonnull
    static SqlQueryParameterValue getOutParameter(CallableStatement statement,
                                                  int index,
                                                  String name,
                                                  SqlDataType dataType) {
        try {
            switch (dataType.getDbType()) {
                case Types.BIT: // TODO boolean (MS only)
                case Types.BOOLEAN: {
                    return SqlQueryParameterValue.out(name, dataType, statement.getBoolean(index));
                }
                case Types.VARCHAR:
                case Types.CHAR: // TODO String (MS only ?)
                case Types.LONGVARCHAR:
                {
                    // Reference getters return Java null for SQL NULL, so a null check is enough
                    // here without wasNull.
                    String value = statement.getString(index);
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            value == null ? NullG5Type.VALUE_INSTANCE : value);
                }
                case Types.DECIMAL: // TODO BigDecimal (MS only ?) but sometimes stream returns also
                case Types.NUMERIC: // TODO BigDecimal (MS only ?) but sometimes stream returns also
                case Types.REAL:
                {
                    // DECIMAL, NUMERIC and REAL are all read with getBigDecimal rather than a
                    // floating-point getter.
                    BigDecimal value = statement.getBigDecimal(index);
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            value == null ? NullG5Type.VALUE_INSTANCE : value);
                }
                case Types.BIGINT: {
                    // Primitive getters return 0 for SQL NULL. wasNull must therefore be called
                    // right after the getter, before any other read on the statement, to tell NULL
                    // apart from a real zero.
                    long value = statement.getLong(index);
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            statement.wasNull() ? NullG5Type.VALUE_INSTANCE : BigDecimalUtil.valueOf(value)
                    );
                }
                case Types.FLOAT: {
                    // The float is widened to double before BigDecimal.valueOf, so the decimal
                    // shows the float's binary expansion: 0.1f becomes 0.10000000149011612.
                    float value = statement.getFloat(index);
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            statement.wasNull() ? NullG5Type.VALUE_INSTANCE : BigDecimal.valueOf(value)
                    );
                }
                case Types.DOUBLE: {
                    double value = statement.getDouble(index);
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            statement.wasNull() ? NullG5Type.VALUE_INSTANCE : BigDecimal.valueOf(value)
                    );
                }
                case Types.TIMESTAMP: // TODO Instant
                case Types.TIMESTAMP_WITH_TIMEZONE: {
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            getInstant(false, statement.getTimestamp(index))
                    );
                }
                case Types.TIME: // TODO LocalTime
                case Types.TIME_WITH_TIMEZONE: {
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            getLocalTime(false, statement.getTime(index))
                    );
                }
                case Types.DATE: // TODO LocalDate
                {
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            getLocalDate(false, statement.getDate(index))
                    );
                }
                case Types.SMALLINT: {
                    short value = statement.getShort(index);
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            statement.wasNull() ? NullG5Type.VALUE_INSTANCE : BigDecimalUtil.valueOf(value)
                    );
                }
                case Types.INTEGER: {
                    int value = statement.getInt(index);
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            statement.wasNull() ? NullG5Type.VALUE_INSTANCE : BigDecimalUtil.valueOf(value)
                    );
                }
                case Types.TINYINT: {
                    byte value = statement.getByte(index);
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            statement.wasNull() ? NullG5Type.VALUE_INSTANCE : BigDecimalUtil.valueOf(value)
                    );
                }
                case Types.BINARY:
                case Types.VARBINARY: // TODO byte[]
                {
                    byte[] value = statement.getBytes(index);
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            value == null ? NullG5Type.VALUE_INSTANCE : ByteString.wrap(value));
                }
                case Types.SQLXML: {
                    InputStream result;

                    // getSQLXML is optional in JDBC. A driver without it raises
                    // SQLFeatureNotSupportedException, a subclass of SQLException, so this inner
                    // catch must come first to report it with the dedicated message instead of
                    // through the generic wrapper below.
                    try {
                        SQLXML value = statement.getSQLXML(index);
                        result = value == null ? null : value.getBinaryStream();
                    } catch (SQLFeatureNotSupportedException e) {
                        throw new SqlException(IMessageList.Messages.feature_not_supported(), e);
                    }

                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            result == null ? NullG5Type.VALUE_INSTANCE : G5ReadableStream.wrap(result)
                    );
                }
                case Types.LONGVARBINARY:
                case Types.BLOB: {
                    // The Blob is exposed through the stream returned by its getBinaryStream,
                    // wrapped as a G5ReadableStream.
                    Blob value = statement.getBlob(index);
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            value == null ? NullG5Type.VALUE_INSTANCE : G5ReadableStream.wrap(value.getBinaryStream())
                    );
                }
                case Types.CLOB:
                case Types.NCLOB: {
                    // The text is encoded in the platform default charset, as for a CLOB column.
                    String value = statement.getString(index);
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            value == null ? NullG5Type.VALUE_INSTANCE : G5ReadableStream.wrap(new ByteArrayInputStream(value.getBytes()))
                    );
                }
                case Types.NCHAR: // TODO String (MS only ?)
                case Types.LONGNVARCHAR: // TODO String (MS only ?)
                case Types.NVARCHAR: {
                    // The national character types are read with getNString, matching
                    // setParameterValue's use of setNString for NCHAR and NVARCHAR.
                    String value = statement.getNString(index);
                    return SqlQueryParameterValue.out(
                            name,
                            dataType,
                            value == null ? NullG5Type.VALUE_INSTANCE : value);
                }
                // Unknown codes raise UnsupportedTypeException, so callers can tell them apart
                // from driver failures, which arrive as plain SqlException.
                default: {
                    // NULL, DATALINK, DISTINCT, JAVA_OBJECT, REF/REF_CURSOR, STRUCT
                    throw new UnsupportedTypeException(IMessageList.Messages.unsupported_parameter_type(name));
                }
            }
        } catch (SQLException e) {
            // An SQLException from any getter, including an unsupported-feature error outside the
            // SQLXML branch, is wrapped as the unchecked SqlException.
            throw new SqlException(e);
        }
    }

    /**
     * Reads column index of the current row, choosing the getter from the column type in the
     * result set's metadata. message is the error text used when that type has no mapping. Unlike
     * getOutParameter, every branch consults wasNull, and each SQL NULL becomes the null marker.
     */
    @Nonnull
    static Object getColumnValue(ResultSet resultSet,
                                 int index,
                                 String message) {
        try {
            switch (resultSet.getMetaData().getColumnType(index)) {
                case Types.BIT: {
                    // A BIT column of precision 1 is a single flag and is read as boolean; a wider
                    // BIT column, such as BIT(8), is returned as raw bytes.
                    if (resultSet.getMetaData().getPrecision(index) == 1) {
                        boolean result = resultSet.getBoolean(index);
                        return resultSet.wasNull() ? NullG5Type.VALUE_INSTANCE : result;
                    } else {
                        byte[] result = resultSet.getBytes(index);
                        return resultSet.wasNull() || result == null ? NullG5Type.VALUE_INSTANCE : ByteString.wrap(result);
                    }
                }
                case Types.BOOLEAN: {
                    boolean result = resultSet.getBoolean(index);
                    return resultSet.wasNull() ? NullG5Type.VALUE_INSTANCE : result;
                }
                case Types.VARCHAR:
                case Types.CHAR: // TODO String (MS only ?)
                case Types.LONGVARCHAR:
                // OTHER, the code for columns the driver maps to no standard type, is read as
                // text.
                case Types.OTHER:
                {
                    String result = resultSet.getString(index);
                    // Both wasNull and the null reference are checked, so a driver that signals
                    // NULL in either way still yields the null marker.
                    return resultSet.wasNull() || result == null ? NullG5Type.VALUE_INSTANCE : result;
                }
                case Types.DECIMAL: // TODO BigDecimal (MS only ?) but sometimes stream returns also
                case Types.NUMERIC: // TODO BigDecimal (MS only ?) but sometimes stream returns also
                case Types.REAL:
                {
                    BigDecimal result = resultSet.getBigDecimal(index);
                    return resultSet.wasNull() || result == null ? NullG5Type.VALUE_INSTANCE : result;
                }
                case Types.BIGINT: {
                    long result = resultSet.getLong(index);
                    return resultSet.wasNull() ? NullG5Type.VALUE_INSTANCE : BigDecimal.valueOf(result);
                }
                case Types.FLOAT: {
                    float result = resultSet.getFloat(index);
                    // As in getOutParameter, the float widens to double first, so 0.1f arrives as
                    // 0.10000000149011612.
                    return resultSet.wasNull() ? NullG5Type.VALUE_INSTANCE : BigDecimal.valueOf(result);
                }
                case Types.DOUBLE: {
                    double result = resultSet.getDouble(index);
                    return resultSet.wasNull() ? NullG5Type.VALUE_INSTANCE : BigDecimal.valueOf(result);
                }
                case Types.TIMESTAMP: // TODO Instant
                case Types.TIMESTAMP_WITH_TIMEZONE: {
                    // wasNull is read right after getTimestamp and handed to the helper, which
                    // also checks the reference.
                    Timestamp result = resultSet.getTimestamp(index);
                    return getInstant(resultSet.wasNull(), result);
                }
                case Types.TIME: // TODO LocalTime
                case Types.TIME_WITH_TIMEZONE: {
                    Time result = resultSet.getTime(index);
                    return getLocalTime(resultSet.wasNull(), result);
                }
                case Types.DATE: // TODO LocalDate
                {
                    Date result = resultSet.getDate(index);
                    return getLocalDate(resultSet.wasNull(), result);
                }
                case Types.SMALLINT: {
                    short result = resultSet.getShort(index);
                    return resultSet.wasNull() ? NullG5Type.VALUE_INSTANCE : BigDecimal.valueOf(result);
                }
                case Types.INTEGER: {
                    int result = resultSet.getInt(index);
                    return resultSet.wasNull() ? NullG5Type.VALUE_INSTANCE : BigDecimal.valueOf(result);
                }
                case Types.TINYINT: {
                    byte result = resultSet.getByte(index);
                    return resultSet.wasNull() ? NullG5Type.VALUE_INSTANCE : BigDecimal.valueOf(result);
                }
                case Types.BINARY:
                case Types.VARBINARY: {
                    byte[] result = resultSet.getBytes(index);
                    return resultSet.wasNull() || result == null ? NullG5Type.VALUE_INSTANCE : ByteString.wrap(result);
                }
                case Types.SQLXML: {
                    SQLXML result = resultSet.getSQLXML(index);
                    // Unlike getOutParameter, this branch does not single out
                    // SQLFeatureNotSupportedException; it surfaces through the generic wrapper.
                    return resultSet.wasNull() || result == null ? NullG5Type.VALUE_INSTANCE : G5ReadableStream.wrap(result.getBinaryStream());
                }
                case Types.BLOB:
                case Types.LONGVARBINARY: {
                    Blob result = resultSet.getBlob(index);
                    return resultSet.wasNull() || result == null ? NullG5Type.VALUE_INSTANCE : G5ReadableStream.wrap(result.getBinaryStream());
                }
                case Types.CLOB:
                case Types.NCLOB: {
                    // The text is encoded in the platform default charset, as setParameterValue
                    // decodes a CLOB stream.
                    String result = resultSet.getString(index);
                    return resultSet.wasNull() || result == null ? NullG5Type.VALUE_INSTANCE : G5ReadableStream.wrap(new ByteArrayInputStream(result.getBytes()));
                }
                case Types.NCHAR: // TODO String (MS only ?)
                case Types.LONGNVARCHAR: // TODO String (MS only ?)
                case Types.NVARCHAR: {
                    String result = resultSet.getNString(index);
                    return resultSet.wasNull() || result == null ? NullG5Type.VALUE_INSTANCE : result;
                }
                default: {
                    // NULL, DATALINK, DISTINCT, JAVA_OBJECT, REF/REF_CURSOR, STRUCT
                    throw new UnsupportedTypeException(message);
                }
            }
        } catch (SQLException e) {
            throw new SqlException(e);
        }
    }

    /**
     * Maps a java.sql.Types code to the runtime types that a column of that code may hold. Each
     * listed code includes the null type, because getColumnValue returns the null marker for SQL
     * NULL. Codes not listed fall out of the switch to an empty set rather than raising an error.
     */
    @Nonnull
    static G5TypeSet getColumnType(int type) {
        switch (type) {
            case Types.BOOLEAN: {
                return G5TypeSet.typeSet(
                        BooleanG5Type.INSTANCE,
                        NullG5Type.INSTANCE
                );
            }
            // BIT lists both Boolean and Bytes, because getColumnValue chooses between them per
            // column by precision, which this method does not receive.
            case Types.BIT: {
                return G5TypeSet.typeSet(
                        BooleanG5Type.INSTANCE,
                        BytesG5Type.INSTANCE,
                        NullG5Type.INSTANCE
                );
            }
            case Types.VARCHAR:
            case Types.CHAR: // TODO String (MS only ?)
            case Types.LONGVARCHAR:
            case Types.OTHER:
            case Types.NCHAR: // TODO String (MS only ?)
            case Types.LONGNVARCHAR: // TODO String (MS only ?)
            case Types.NVARCHAR: {
                return G5TypeSet.typeSet(
                        StringG5Type.INSTANCE,
                        NullG5Type.INSTANCE
                );
            }
            // All numeric codes, integral or floating, share one number type, matching
            // getColumnValue's conversion of each of them to BigDecimal.
            case Types.DECIMAL: // TODO BigDecimal (MS only ?) but sometimes stream returns also
            case Types.NUMERIC: // TODO BigDecimal (MS only ?) but sometimes stream returns also
            case Types.BIGINT: // TODO BigDecimal (MS only ?) but sometimes stream returns also
            case Types.REAL:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.TINYINT:
            case Types.FLOAT:  // TODO BigDecimal
            case Types.DOUBLE: {
                return G5TypeSet.typeSet(
                        NumberG5Type.INSTANCE,
                        NullG5Type.INSTANCE
                );
            }
            case Types.BINARY:
            case Types.VARBINARY: { // TODO byte[]
                return G5TypeSet.typeSet(
                        BytesG5Type.INSTANCE,
                        NullG5Type.INSTANCE
                );
            }
            // Large objects and XML map to the stream type, because getColumnValue wraps them as
            // G5ReadableStream; CLOB text is included.
            case Types.SQLXML:
            case Types.BLOB:
            case Types.LONGVARBINARY:
            case Types.CLOB:
            case Types.NCLOB: {
                return G5TypeSet.typeSet(
                        ReadableStreamType.INSTANCE,
                        NullG5Type.INSTANCE
                );
            }
            case Types.DATE: {
                return G5TypeSet.typeSet(
                        DateTimeG5Type.INSTANCE,
                        NullG5Type.INSTANCE
                );
            }
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE: {
                return G5TypeSet.typeSet(
                        TimeG5Type.INSTANCE,
                        NullG5Type.INSTANCE
                );
            }
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE: {
                return G5TypeSet.typeSet(
                        InstantG5Type.INSTANCE,
                        NullG5Type.INSTANCE
                );
            }
        }
        return G5TypeSet.typeSet();
    }

    /**
     * Bridges java.sql.Date to org.threeten.bp.LocalDate by copying year, month and day through
     * java.time.LocalDate. Returns the null marker when wasNull is set or the reference is null.
     */
    @Nonnull
    private static Object getLocalDate(boolean wasNull, Date result) {
        if (!wasNull && result != null) {
            java.time.LocalDate value = result.toLocalDate();
            return LocalDate.of(value.getYear(), value.getMonthValue(), value.getDayOfMonth());
        } else {
            return NullG5Type.VALUE_INSTANCE;
        }
    }

    /**
     * Bridges java.sql.Time to org.threeten.bp.LocalTime through java.time by copying the clock
     * fields. Returns the null marker on SQL NULL, as getLocalDate does.
     */
    @Nonnull
    private static Object getLocalTime(boolean wasNull, Time result) {
        if (!wasNull && result != null) {
            java.time.LocalTime value = result.toLocalTime();
            return LocalTime.of(
                    value.getHour(),
                    value.getMinute(),
                    value.getSecond(),
                    value.getNano() / 1000
            );
        } else {
            return NullG5Type.VALUE_INSTANCE;
        }
    }

    /**
     * Converts a Timestamp to an org.threeten.bp.Instant through epoch milliseconds, so any
     * precision below a millisecond is dropped: a timestamp ending in .123456789 seconds yields
     * .123.
     */
    @Nonnull
    private static Object getInstant(boolean wasNull, Timestamp result) {
        if (!wasNull && result != null) {
            java.time.Instant value = result.toInstant();
            return Instant.ofEpochMilli(value.toEpochMilli());
        }
        return NullG5Type.VALUE_INSTANCE;
    }

    /**
     * Binds param to position paramIdx, choosing the setter from the parameter's SqlDataType and
     * accepting only the value classes that each case tests for. zoneId is used only to turn a
     * LocalDateTime or LocalDate into an instant for the TIMESTAMP types. A case that finds an
     * unsuitable value breaks out of the switch and ends in TypeConvertException; a data type with
     * no case raises SqlException.
     */
    static void setParameterValue(PreparedStatement statement,
                                  SqlQueryParameterValue param,
                                  ZoneId zoneId,
                                  int paramIdx) {
        SqlDataType dataType = param.getDataType();

        try {
            // The null marker is checked before the switch, so every data type, even one without a
            // case, can be bound as SQL NULL through its JDBC code.
            if (param.getValue() == NullG5Type.VALUE_INSTANCE) {
                statement.setNull(paramIdx, dataType.getDbType());
                return;
            }

            switch (dataType) {
                case BOOLEAN: {
                    // Each case follows the same pattern: an instanceof test fills the local, and
                    // a local left null means the value had the wrong class, which breaks out to
                    // the TypeConvertException below.
                    Boolean value = null;
                    if (param.getValue() instanceof Boolean) {
                        value = (Boolean) param.getValue();
                    }

                    if (value != null) {
                        statement.setBoolean(paramIdx, value);
                        return;
                    }
                    break;
                }
                case CHAR:
                case VARCHAR: {
                    String value = null;
                    if (param.getValue() instanceof String) {
                        value = (String) param.getValue();
                    }

                    if (value != null) {
                        statement.setString(paramIdx, value);
                        return;
                    }
                    break;
                }
                case NCHAR:
                case NVARCHAR: {
                    String value = null;
                    if (param.getValue() instanceof String) {
                        value = (String) param.getValue();
                    }

                    if (value != null) {
                        statement.setNString(paramIdx, value);
                        return;
                    }
                    break;
                }
                case BLOB:
                case VARBINARY: {
                    // A G5ReadableStream, which is an InputStream, is streamed without a length; a
                    // ByteString is copied to an array and sent whole.
                    if (param.getValue() instanceof InputStream) {
                        statement.setBinaryStream(paramIdx, (InputStream) param.getValue());
                        return;
                    }

                    byte[] value = null;
                    if (param.getValue() instanceof ByteString) {
                        value = ((ByteString) param.getValue()).toByteArray();
                    }

                    if (value != null) {
                        statement.setBytes(paramIdx, value);
                        return;
                    }
                    break;
                }
                case CLOB:
                case NCLOB: {
                    if (param.getValue() instanceof G5ReadableStream) {
                        // InputStreamReader without a charset decodes with the platform default,
                        // the same charset that getColumnValue and getOutParameter use to encode
                        // CLOB text.
                        InputStreamReader reader = new InputStreamReader((G5ReadableStream) param.getValue());
                        statement.setCharacterStream(paramIdx, reader);
                        return;
                    }
                    break;
                }
                case INTEGER: {
                    Integer value = null;
                    if (param.getValue() instanceof BigDecimal) {
                        // intValue drops any fraction and, beyond the int range, keeps only the
                        // low 32 bits: 1.9 binds as 1 and 3000000000 as -1294967296, with no
                        // exception raised.
                        value = ((BigDecimal) param.getValue()).intValue();
                    }

                    if (value != null) {
                        statement.setInt(paramIdx, value);
                        return;
                    }
                    break;
                }
                case SMALLINT: {
                    Short value = null;
                    if (param.getValue() instanceof BigDecimal) {
                        // shortValue truncates the same way, so 40000 binds as -25536.
                        value = ((BigDecimal) param.getValue()).shortValue();
                    }

                    if (value != null) {
                        statement.setShort(paramIdx, value);
                        return;
                    }
                    break;
                }
                case BIGINT: {
                    Long value = null;
                    if (param.getValue() instanceof BigDecimal) {
                        // longValue drops the fraction and keeps the low 64 bits of a larger
                        // integer.
                        value = ((BigDecimal) param.getValue()).longValue();
                    }

                    if (value != null) {
                        statement.setLong(paramIdx, value);
                        return;
                    }
                    break;
                }
                case NUMERIC:
                case DECIMAL: {
                    BigDecimal value = null;
                    if (param.getValue() instanceof BigDecimal) {
                        value = (BigDecimal) param.getValue();
                    }

                    if (value != null) {
                        statement.setBigDecimal(paramIdx, value);
                        return;
                    }
                    break;
                }
                case REAL:
                case FLOAT: {
                    Float value = null;
                    if (param.getValue() instanceof BigDecimal) {
                        // floatValue rounds to the nearest float and never throws; a value past
                        // the float range becomes infinity.
                        value = ((BigDecimal) param.getValue()).floatValue();
                    }

                    if (value != null) {
                        statement.setFloat(paramIdx, value);
                        return;
                    }
                    break;
                }
                case DOUBLE: {
                    Double value = null;
                    if (param.getValue() instanceof BigDecimal) {
                        value = ((BigDecimal) param.getValue()).doubleValue();
                    }

                    if (value != null) {
                        statement.setDouble(paramIdx, value);
                        return;
                    }
                    break;
                }
                case TIMESTAMP:
                case TIMESTAMP_WITH_TIMEZONE: {
                    // An Instant is already absolute and is bound by its epoch milliseconds,
                    // ignoring zoneId.
                    if (param.getValue() instanceof Instant) {
                        statement.setTimestamp(paramIdx, new Timestamp(((Instant) param.getValue()).toEpochMilli()));
                        return;
                    }

                    Instant value = null;
                    if (param.getValue() instanceof LocalDateTime) {
                        // Zone-less values are anchored in zoneId: a LocalDateTime of 10:00 with a
                        // zone at UTC+3 binds the instant 07:00 UTC, and a LocalDate binds its
                        // midnight in that zone.
                        value = Instant.from(((LocalDateTime) param.getValue()).atZone(zoneId));
                    } else if (param.getValue() instanceof LocalDate) {
                        value = Instant.from(((LocalDate) param.getValue()).atStartOfDay(zoneId));
                    }

                    if (value != null) {
                        statement.setTimestamp(paramIdx, new Timestamp(value.toEpochMilli()));
                        return;
                    }
                    break;
                }
                case TIME:
                case TIME_WITH_TIMEZONE: {
                    // For TIME, an Instant keeps its full epoch milliseconds in the java.sql.Time
                    // object, date part included.
                    if (param.getValue() instanceof Instant) {
                        statement.setTime(paramIdx, new Time(((Instant) param.getValue()).toEpochMilli()));
                        return;
                    }

                    LocalTime value = null;
                    if (param.getValue() instanceof LocalDateTime) {
                        // Only the time of day is taken from a LocalDateTime; its date is
                        // discarded.
                        value = ((LocalDateTime) param.getValue()).toLocalTime();
                    } else if (param.getValue() instanceof LocalTime) {
                        value = (LocalTime) param.getValue();
                    }

                    if (value != null) {
                        // The threeten time is rebuilt as a java.time.LocalTime so that
                        // Time.valueOf can accept it.
                        statement.setTime(
                                paramIdx,
                                Time.valueOf(java.time.LocalTime.of(
                                        value.getHour(),
                                        value.getMinute(),
                                        value.getSecond(),
                                        value.getNano()
                                ))
                        );
                        return;
                    }
                    break;
                }
                case DATE: {
                    if (param.getValue() instanceof Instant) {
                        statement.setDate(paramIdx, new Date(((Instant) param.getValue()).toEpochMilli()));
                        return;
                    }

                    LocalDate value = null;
                    if (param.getValue() instanceof LocalDateTime) {
                        value = ((LocalDateTime) param.getValue()).toLocalDate();
                    } else if (param.getValue() instanceof LocalDate) {
                        value = (LocalDate) param.getValue();
                    }

                    if (value != null) {
                        statement.setDate(paramIdx,
                                Date.valueOf(java.time.LocalDate.ofEpochDay(value.toEpochDay())));
                        return;
                    }
                    break;
                }
                default: {
                    throw new SqlException(IMessageList.Messages.unsupported_parameter_type(param.getName()));
                }
            }

            // Reached when a case broke out because the value's class did not fit the data type.
            throw new TypeConvertException(param.getValue(), dataType);
        } catch (NumberFormatException | ArithmeticException ignore) {
            // conversion failures are reported below
        } catch (SQLException e) {
            throw new SqlException(e);
        }

        // Reached only after a NumberFormatException or ArithmeticException from a conversion
        // step, which is reported in the same way as a mismatched value class.
        throw new TypeConvertException(param.getValue(), dataType);
    }

    /**
     * Signals a JDBC type code with no mapping in getOutParameter or getColumnValue, letting
     * callers tell that case apart from other SqlException failures.
     */
    static class UnsupportedTypeException extends SqlException {
        public UnsupportedTypeException(String message) {
            super(message);
        }
    }
}
