/*
 * Opens an in-memory HSQLDB database through a permission check, then runs the module's jobs in
 * order against one table: an insert with named parameters, a select, a stored procedure call, a
 * rolled back and a committed delete, and a command that fails. Later steps depend on rows left by
 * earlier ones, such as the row with id 3.
 */
package example;

import com.e1c.g5rt.appliedobjects.sql.api.SqlException;
import com.e1c.g5rt.appliedobjects.sql.common.types.SqlDataType;
import com.e1c.g5rt.appliedobjects.sql.runtime.ISqlConnectionPermissionProvider;
import com.e1c.g5rt.appliedobjects.sql.runtime.SqlConnection;
import com.e1c.g5rt.appliedobjects.stream.runtime.G5ReadableStream;
import com.e1c.g5rt.types.base.UndefinedG5Type;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

/**
 * Does the host's part: a permission provider that allows in-memory HSQLDB databases only, then a
 * connection, commands, a select, a procedure call, transactions and one refused call.
 */
public final class SqlExample {

    public static void main(String[] args) throws IOException {
        // Throws for any connection string without the in-memory HSQLDB prefix. Returning normally
        // lets the connection open.
        ISqlConnectionPermissionProvider inMemoryOnly = connectionString -> {
            if (!connectionString.startsWith("jdbc:hsqldb:mem:"))
                throw new SecurityException("Not an in-memory HSQLDB database: " + connectionString);
        };
        try (var connection = new SqlConnection("jdbc:hsqldb:mem:example", inMemoryOnly)) {
            System.out.println("1. Connected to jdbc:hsqldb:mem:example");

            connection.createWithoutSelectScript(
                "CREATE TABLE item (id INTEGER PRIMARY KEY, name VARCHAR(40), price DECIMAL(10, 2), note CLOB)").execute();
            final var insert = connection.createWithoutSelectScript("INSERT INTO item VALUES (&id, &name, &price, &note)");
            var rows = 0;
            for (final var name : new String[] { "tea", "coffee" }) {
                // The id is the name's length, so tea gets 3 and coffee gets 6. The procedure call
                // below targets id 3.
                insert.setParameterValue("id", SqlDataType.INTEGER, BigDecimal.valueOf(name.length()));
                // Passing Undefined as the type leaves the type to be detected from the value's
                // class, which gives VARCHAR for a String.
                insert.setParameterValue("name", UndefinedG5Type.VALUE_INSTANCE, name);
                insert.setParameterValue("price", SqlDataType.DECIMAL, new BigDecimal("3.50"));
                // A new stream is built for each row, because a stream read by one insert has
                // nothing left for the next.
                insert.setParameterValue("note", SqlDataType.CLOB,
                    G5ReadableStream.wrap(new ByteArrayInputStream(("fresh " + name).getBytes())));
                // Each execute returns the number of changed rows, 1 here, so rows ends at 2.
                rows += insert.execute();
            }
            System.out.println("2. Rows inserted: " + rows);

            final var select = connection.createWithSelectScript("SELECT id, name, price, note FROM item WHERE price > &min ORDER BY id");
            select.setParameterValue("min", UndefinedG5Type.VALUE_INSTANCE, BigDecimal.ONE);
            try (var result = select.execute()) {
                System.out.println("3. Columns: " + result.getColumnsTypes());
                // Unquoted labels come back upper-cased, so columns are read as ID, NAME, PRICE
                // and NOTE. The CLOB arrives as an InputStream.
                while (result.next())
                    System.out.println("   " + result.get("ID") + ", " + result.get("NAME") + ", " + result.get("PRICE") + ", "
                        + new String(((InputStream) result.get("NOTE")).readAllBytes()));
            }

            // LEAST caps the raise at 10. For id 3 the 25 passed below becomes 10, and the price
            // goes from 3.50 to 3.50 * 110 / 100 = 3.85.
            connection.createWithoutSelectScript("CREATE PROCEDURE raise_price(IN item_id INTEGER, INOUT raise DECIMAL(5, 2), "
                + "OUT new_price DECIMAL(10, 2)) MODIFIES SQL DATA BEGIN ATOMIC SET raise = LEAST(raise, 10); "
                + "UPDATE item SET price = price * (100 + raise) / 100 WHERE id = item_id; "
                + "SELECT price INTO new_price FROM item WHERE id = item_id; END").execute();
            final var call = connection.createProcedureCallScript("CALL raise_price(&id, &raise, &new_price)");
            call.setParameterValue("id", SqlDataType.INTEGER, BigDecimal.valueOf(3));
            // raise is INOUT, so it needs both a type and a starting value. new_price is OUT only,
            // so it needs just a type.
            call.setOutParameterValue("raise", SqlDataType.DECIMAL, new BigDecimal("25"));
            call.setOutParameterType("new_price", SqlDataType.DECIMAL);
            try (var result = call.execute()) {
                System.out.println("4. Procedure call: " + result.asMap() + ", types " + result.getParams());
            }

            // The rollback restores both rows, so the count is 2. The committed delete of id 3
            // then leaves 1.
            var transaction = connection.beginTransaction();
            connection.createWithoutSelectScript("DELETE FROM item").execute();
            transaction.rollback();
            System.out.println("5. Rows after a rolled back delete: " + count(connection));
            transaction = connection.beginTransaction();
            connection.createWithoutSelectScript("DELETE FROM item WHERE id = 3").execute();
            transaction.commit();
            System.out.println("   Rows after a committed delete: " + count(connection));

            try {
                // &id is never given a value, so execute throws SqlException, which is caught and
                // printed.
                connection.createWithoutSelectScript("DELETE FROM item WHERE id = &id").execute();
            } catch (SqlException e) {
                System.out.println("Refused: " + e.getMessage());
            }
        }
    }

    private static Object count(SqlConnection connection) {
        try (var result = connection.createWithSelectScript("SELECT COUNT(*) AS n FROM item").execute()) {
            // COUNT(*) always yields one row, so the result of next is not checked. The alias n is
            // read back as N.
            result.next();
            return result.get("N");
        }
    }
}
