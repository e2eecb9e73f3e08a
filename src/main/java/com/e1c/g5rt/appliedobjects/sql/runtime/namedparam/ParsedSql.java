package com.e1c.g5rt.appliedobjects.sql.runtime.namedparam;

import com.e1c.g5rt.appliedobjects.sql.api.SqlException;
import com.e1c.g5rt.appliedobjects.sql.runtime.IMessageList;

import java.util.ArrayList;
import java.util.List;

/**
 * Query text with each &name parameter replaced by a JDBC placeholder. A name is a letter or _
 * followed by letters, digits or _. Text inside '...' and "..." is copied unchanged, and an & not
 * followed by a name stays as it is.
 */
public final class ParsedSql {

    public ParsedSql(String text) {
        final var sql = new StringBuilder(text.length());
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (quote != 0) {
                if (c == quote)
                    quote = 0;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '?') {
                throw new SqlException(IMessageList.Messages.jdbc_style_param());
            } else if (c == '&' && i + 1 < text.length() && isNameStart(text.charAt(i + 1))) {
                int end = i + 2;
                while (end < text.length() && isNamePart(text.charAt(end)))
                    end++;
                this.parameterNames.add(text.substring(i + 1, end));
                sql.append('?');
                i = end - 1;
                continue;
            }
            sql.append(c);
        }
        this.jdbcSql = sql.toString();
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * The names in the order in which they stand in the text; a repeated name is listed each time.
     */
    public List<String> getParameterNames() {
        return this.parameterNames;
    }

    public String getJdbcSql() {
        return this.jdbcSql;
    }

    private final List<String> parameterNames = new ArrayList<>();
    private final String jdbcSql;
}
