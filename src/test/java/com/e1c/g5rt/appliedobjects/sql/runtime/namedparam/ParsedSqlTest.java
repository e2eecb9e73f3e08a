/*
 * Tests the &name parser alone, with no database.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime.namedparam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.e1c.g5rt.appliedobjects.sql.api.SqlException;

import java.util.List;

import org.junit.jupiter.api.Test;

class ParsedSqlTest {

    @Test
    void namesAreListedInTextOrderAndReplacedByPlaceholders() {
        // b_2 is listed each time it appears. имя is accepted because Character.isLetter covers
        // non-Latin letters.
        final var parsed = new ParsedSql("UPDATE t SET b = &b_2, c = &имя WHERE a = &a AND d = &b_2");
        assertEquals(List.of("b_2", "имя", "a", "b_2"), parsed.getParameterNames());
        assertEquals("UPDATE t SET b = ?, c = ? WHERE a = ? AND d = ?", parsed.getJdbcSql());
    }

    @Test
    void quotedTextAndAmpersandWithoutNameAreCopiedUnchanged() {
        // In 'it''s &z' the doubled quote closes the quoted text and reopens it, so &z stays
        // inside. In a && b and a & 1, no & is followed by a name start, so the text is copied as
        // is.
        final var parsed = new ParsedSql("SELECT '&x ?', \"&y?\", 'it''s &z', a && b, a & 1 FROM t WHERE c = &c");
        assertEquals(List.of("c"), parsed.getParameterNames());
        assertEquals("SELECT '&x ?', \"&y?\", 'it''s &z', a && b, a & 1 FROM t WHERE c = ?", parsed.getJdbcSql());
    }

    @Test
    void jdbcStylePlaceholderIsRefused() {
        // A bare ? outside quotes throws.
        final var error = assertThrows(SqlException.class, () -> new ParsedSql("SELECT * FROM t WHERE a = ?"));
        assertEquals("Не поддерживается задание параметров без имени. Для определения параметра используйте &имя.",
            error.getMessage());
    }
}
