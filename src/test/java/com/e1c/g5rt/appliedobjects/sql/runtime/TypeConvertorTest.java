/*
 * Checks the type rules in two ways. One test checks which SqlDataType is detected when a
 * parameter is given with the Undefined type. The other writes one row holding a value of each
 * type family and reads it back through the same connection API.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.e1c.g5rt.appliedobjects.sql.common.types.SqlDataType;
import com.e1c.g5rt.appliedobjects.stream.runtime.G5ReadableStream;
import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.types.base.NullG5Type;
import com.e1c.g5rt.types.base.UndefinedG5Type;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

/**
 * The type rules that parameters and columns rest on.
 */
class TypeConvertorTest {

    @Test
    void undefinedTypeIsDetectedFromTheValueClass() {
        // The query is never executed. Only setParameterValue and getInParameters are used, so it
        // needs no working connection.
        final var query = new SqlQueryWithoutSelect(null, "", null);
        // Each pair is a value and the type expected for it. The upper ends mark the boundaries:
        // 32767 is expected as INTEGER rather than SMALLINT, and 2147483647 as BIGINT. A fraction
        // such as 1.5 gives NUMERIC, and Instant and LocalDateTime both give TIMESTAMP.
        final Object[][] cases = {
            { "text", SqlDataType.VARCHAR },
            { true, SqlDataType.BOOLEAN },
            { G5ReadableStream.wrap(InputStream.nullInputStream()), SqlDataType.BLOB },
            { Instant.EPOCH, SqlDataType.TIMESTAMP },
            { LocalDateTime.of(2024, 2, 29, 10, 0), SqlDataType.TIMESTAMP },
            { LocalTime.NOON, SqlDataType.TIME },
            { LocalDate.of(2024, 2, 29), SqlDataType.DATE },
            { ByteString.wrap(new byte[0]), SqlDataType.VARBINARY },
            { new BigDecimal("-32766"), SqlDataType.SMALLINT },
            { new BigDecimal("32767"), SqlDataType.INTEGER },
            { new BigDecimal("2147483647"), SqlDataType.BIGINT },
            { new BigDecimal("1.5"), SqlDataType.NUMERIC },
        };
        for (final Object[] value : cases) {
            // The name p is reused, so each case replaces the previous entry. The value's text
            // labels any failure.
            query.setParameterValue("p", UndefinedG5Type.VALUE_INSTANCE, value[0]);
            assertEquals(value[1], query.getInParameters().get("p").getDataType(), value[0].toString());
        }

        // The Null sentinel carries no class to detect a type from.
        assertEquals("Невозможно определить тип параметра p, так как передано значение Null.", assertThrows(TypeDetectionException.class,
            () -> query.setParameterValue("p", UndefinedG5Type.VALUE_INSTANCE, NullG5Type.VALUE_INSTANCE)).getMessage());
        // A Java Integer is refused, so numbers are expected as BigDecimal.
        assertEquals("Параметр с именем p имеет неподдерживаемый тип.", assertThrows(TypeDetectionException.class,
            () -> query.setParameterValue("p", UndefinedG5Type.VALUE_INSTANCE, 1)).getMessage());
    }

    @Test
    void eachTypeFamilyIsBoundAndReadBack() throws IOException {
        // Each row holds a column definition, a type, the value to bind and, for the timestamp
        // only, a different expected read value. Under the UTC zone from open(), the LocalDateTime
        // 10:00:00.123 is expected back as the Instant 10:00:00.123Z.
        final Object[][] columns = {
            { "b BOOLEAN", SqlDataType.BOOLEAN, true },
            { "s VARCHAR(10)", SqlDataType.VARCHAR, "text" },
            { "ns NVARCHAR(10)", SqlDataType.NVARCHAR, "текст" },
            { "i INTEGER", SqlDataType.INTEGER, BigDecimal.valueOf(100000) },
            { "si SMALLINT", SqlDataType.SMALLINT, BigDecimal.valueOf(7) },
            { "bi BIGINT", SqlDataType.BIGINT, BigDecimal.valueOf(1_000_000_000_000L) },
            { "num DECIMAL(10, 2)", SqlDataType.DECIMAL, new BigDecimal("12.34") },
            { "d DOUBLE", SqlDataType.DOUBLE, BigDecimal.valueOf(0.5) },
            { "dt DATE", SqlDataType.DATE, LocalDate.of(2024, 2, 29) },
            { "tm TIME", SqlDataType.TIME, LocalTime.of(13, 45, 30) },
            { "ts TIMESTAMP", SqlDataType.TIMESTAMP, LocalDateTime.of(2024, 2, 29, 10, 0, 0, 123_000_000),
                Instant.parse("2024-02-29T10:00:00.123Z") },
            { "z INTEGER", SqlDataType.INTEGER, NullG5Type.VALUE_INSTANCE },
            { "bin VARBINARY(4)", SqlDataType.VARBINARY, ByteString.wrap(new byte[] { 1, 2 }) },
            { "bl BLOB", SqlDataType.BLOB, G5ReadableStream.wrap(new ByteArrayInputStream(new byte[] { 3, 4 })) },
            { "cl CLOB", SqlDataType.CLOB, G5ReadableStream.wrap(new ByteArrayInputStream("long text".getBytes())) },
        };
        try (var connection = SqlConnectionTest.open()) {
            final var create = new StringBuilder();
            final var values = new StringBuilder();
            // Builds, for example, "b BOOLEAN, s VARCHAR(10), ..." and "&b, &s, ...", using the
            // column name as the parameter name.
            for (final Object[] column : columns) {
                create.append(create.length() == 0 ? "" : ", ").append(column[0]);
                values.append(values.length() == 0 ? "&" : ", &").append(name(column));
            }
            connection.createWithoutSelectScript("CREATE TABLE t (" + create + ")").execute();
            final var insert = connection.createWithoutSelectScript("INSERT INTO t VALUES (" + values + ")");
            for (final Object[] column : columns)
                insert.setParameterValue(name(column), column[1], column[2]);
            insert.execute();

            try (var result = connection.createWithSelectScript("SELECT * FROM t").execute()) {
                result.next();
                final var row = result.asMap();
                // The first 12 rows are compared with equals. For BigDecimal this also compares
                // scale, so 12.34 must come back with scale 2. The last three rows hold bytes or
                // streams and are compared by content below.
                for (int i = 0; i < 12; i++)
                    assertEquals(columns[i][columns[i].length - 1], row.get(name(columns[i]).toUpperCase()), name(columns[i]));
                assertArrayEquals(new byte[] { 1, 2 }, ((ByteString) row.get("BIN")).toByteArray());
                assertArrayEquals(new byte[] { 3, 4 }, ((InputStream) row.get("BL")).readAllBytes());
                assertEquals("long text", new String(((InputStream) row.get("CL")).readAllBytes()));
            }
        }
    }

    /**
     * The column name is the text before the first space of the definition, for example num from
     * "num DECIMAL(10, 2)".
     */
    private static String name(Object[] column) {
        return column[0].toString().split(" ")[0];
    }
}
