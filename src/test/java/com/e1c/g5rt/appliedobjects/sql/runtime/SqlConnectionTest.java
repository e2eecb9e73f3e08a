/*
 * Drives SqlConnection as a caller would: opening under a permission check, commands and selects
 * with &name parameters, procedure calls with out parameters, and transactions. Every test gets
 * its own connection from open(), which @AfterEach closes, so no test sees another's tables.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.appliedobjects.sql.api.SqlException;
import com.e1c.g5rt.appliedobjects.sql.common.types.SqlDataType;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.base.NullG5Type;
import com.e1c.g5rt.types.base.NumberG5Type;
import com.e1c.g5rt.types.base.StringG5Type;
import com.e1c.g5rt.types.base.UndefinedG5Type;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.threeten.bp.ZoneId;

/**
 * The module's jobs, each through SqlConnection as a caller joins it, on an in-memory HSQLDB.
 */
class SqlConnectionTest {

    /**
     * Nullable columns and parameters report their type together with NullG5Type, so the expected
     * type sets hold both.
     */
    static final G5TypeSet NUMBER = G5TypeSet.typeSet(NumberG5Type.INSTANCE, NullG5Type.INSTANCE);
    static final G5TypeSet STRING = G5TypeSet.typeSet(StringG5Type.INSTANCE, NullG5Type.INSTANCE);

    /**
     * A random UUID gives each call a separate database. The UTC zone is what the timestamp round
     * trip in TypeConvertorTest relies on. The permission provider accepts any string.
     */
    static SqlConnection open() {
        return new SqlConnection("jdbc:hsqldb:mem:" + UUID.randomUUID() + ";shutdown=true", ZoneId.of("UTC"), text -> {
        });
    }

    /**
     * JUnit creates a new instance for each test method, so this initializer opens one connection
     * per test.
     */
    final SqlConnection connection = open();

    @AfterEach
    void close() {
        connection.close();
    }

    void run(String text) {
        connection.createWithoutSelectScript(text).execute();
    }

    /**
     * The refusal must reach the caller as the same object, unwrapped. This shows that the check
     * runs before any driver lookup.
     */
    @Test
    void permissionCheckRunsFirstAndCloseEndsTheConnection() {
        final var refusal = new SecurityException("refused");
        assertSame(refusal, assertThrows(SecurityException.class, () -> new SqlConnection("jdbc:none:db", text -> {
            throw refusal;
        })));
        // Once the check passes, a URL no driver accepts is expected to fail as SqlException.
        assertThrows(SqlException.class, () -> new SqlConnection("jdbc:none:db", text -> {
        }));

        // A separate connection is used here, because the field's connection is closed only by
        // @AfterEach.
        final var other = new SqlConnection("jdbc:hsqldb:mem:" + UUID.randomUUID(), text -> {
        });
        other.close();
        assertThrows(SqlException.class, () -> other.createWithoutSelectScript("VALUES 1").execute());
    }

    @Test
    void commandBindsParametersAndCountsChangedRows() {
        run("CREATE TABLE t (id INTEGER, name VARCHAR(10))");
        // Each of &id and &name appears twice. A single value binds every place its name appears,
        // so two rows are inserted.
        final var insert = connection.createWithoutSelectScript("INSERT INTO t VALUES (&id, &name), (&id, &name)");
        insert.setParameterValue("id", SqlDataType.INTEGER, BigDecimal.ONE);
        insert.setParameterValue("name", UndefinedG5Type.VALUE_INSTANCE, "a");
        assertEquals(2, insert.execute());

        final var update = connection.createWithoutSelectScript("UPDATE t SET name = &name WHERE id = &id");
        // Nothing has been set yet. The error names name, which stands first in the text.
        assertEquals("Не задано значение для параметра name.", assertThrows(SqlException.class, update::execute).getMessage());
        assertEquals("Не задано имя параметра.", assertThrows(IllegalArgumentException.class,
            () -> update.setParameterValue("", SqlDataType.VARCHAR, "b")).getMessage());
        update.setParameterValue("name", SqlDataType.VARCHAR, "b");
        // A String with the INTEGER type is accepted when set. It fails only at execute, where the
        // conversion happens.
        update.setParameterValue("id", SqlDataType.INTEGER, "1");
        assertEquals("Значение \"1\" не может использоваться как INTEGER",
            assertThrows(TypeConvertException.class, update::execute).getMessage());
    }

    @Test
    void selectReadsRowsByLabel() {
        run("CREATE TABLE t (id INTEGER, name VARCHAR(10))");
        run("INSERT INTO t VALUES (1, 'a'), (2, 'b')");
        // The alias replaces the column name. Afterwards only LABEL is valid, and NAME throws
        // IllegalColumnNameException.
        final var select = connection.createWithSelectScript("SELECT id, name AS label FROM t WHERE id > &min ORDER BY id");
        select.setParameterValue("min", SqlDataType.INTEGER, BigDecimal.ZERO);
        try (var result = select.execute()) {
            assertEquals(Map.of("ID", NUMBER, "LABEL", STRING), result.getColumnsTypes());
            assertTrue(result.next());
            assertEquals("a", result.get("LABEL"));
            assertEquals("Неверное значение имени колонки NAME.",
                assertThrows(IllegalColumnNameException.class, () -> result.get("NAME")).getMessage());
            assertTrue(result.next());
            assertEquals(Map.of("ID", BigDecimal.valueOf(2), "LABEL", "b"), result.asMap());
            assertFalse(result.next());
            // next keeps returning false once the rows are used up.
            assertFalse(result.next());
        }
    }

    @Test
    void procedureCallReadsBackOutParameters() throws IOException {
        // With a = 21 and b = 'hi', the procedure should give back b = 'hi!' and c = 42.
        run("CREATE PROCEDURE p(IN a INTEGER, INOUT b VARCHAR(10), OUT c INTEGER) BEGIN ATOMIC SET b = b || '!'; SET c = a * 2; END");
        final var call = connection.createProcedureCallScript("CALL p(&a, &b, &c)");
        call.setParameterValue("a", SqlDataType.INTEGER, BigDecimal.valueOf(21));
        call.setOutParameterValue("b", UndefinedG5Type.VALUE_INSTANCE, "hi");
        call.setOutParameterType("c", SqlDataType.INTEGER);
        try (var result = call.execute()) {
            assertEquals(BigDecimal.valueOf(42), result.get("c").getValue());
            // Parameter keys keep the case used in the call text, unlike column labels. The IN
            // parameter a is included as well.
            assertEquals(Map.of("a", BigDecimal.valueOf(21), "b", "hi!", "c", BigDecimal.valueOf(42)), result.asMap());
            assertEquals(Map.of("a", NUMBER, "b", STRING, "c", NUMBER), result.getParams());
            assertEquals("Нет параметра с именем d.", assertThrows(IllegalArgumentException.class, () -> result.get("d")).getMessage());
        }

        // n is never assigned, so it is expected as the Null sentinel rather than Java null.
        run("CREATE PROCEDURE q(OUT n BIGINT, OUT t CLOB) BEGIN ATOMIC SET t = 'мир'; END");
        final var unset = connection.createProcedureCallScript("CALL q(&n, &t)");
        unset.setOutParameterType("n", SqlDataType.BIGINT);
        unset.setOutParameterType("t", SqlDataType.CLOB);
        try (var result = unset.execute()) {
            assertSame(NullG5Type.VALUE_INSTANCE, result.get("n").getValue());
            assertEquals("мир", new String(((InputStream) result.get("t").getValue()).readAllBytes()));
        }

        // The same call is reused with new text. Because c is an output parameter named twice,
        // execute is refused.
        call.setText("CALL p(&c, &b, &c)");
        assertEquals("Выходной параметр с именем c используется в тексте запроса более одного раза.",
            assertThrows(SqlException.class, call::execute).getMessage());
    }

    @Test
    void transactionCommitsOrRollsBack() {
        run("CREATE TABLE t (id INTEGER)");
        final var rolledBack = connection.beginTransaction();
        // A second beginTransaction while one is active throws.
        assertEquals("Транзакция уже активна.", assertThrows(SqlException.class, connection::beginTransaction).getMessage());
        run("INSERT INTO t VALUES (1)");
        rolledBack.rollback();
        final var committed = connection.beginTransaction();
        run("INSERT INTO t VALUES (2)");
        committed.commit();
        // Rolling back an empty transaction must leave the committed row 2 in place.
        connection.beginTransaction().rollback();
        try (var result = connection.createWithSelectScript("SELECT id FROM t").execute()) {
            assertTrue(result.next());
            assertEquals(BigDecimal.valueOf(2), result.get("ID"));
            assertFalse(result.next());
        }
    }
}
