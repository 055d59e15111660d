/*
 * Shared test helpers: rebuild an empty in-memory H2 database with the schema, set settings as
 * system properties, run SQL, read rows as strings, and send a mocked request through the servlet
 * while capturing what it writes.
 */
package com.fr;

import com.fr.record.DBRecordManager;
import com.fr.web.core.ActionServlet;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class TestSupport {

    /**
     * An empty in-memory database with the schema, and the table-data settings cleared.
     */
    public static void resetDatabase() throws Exception {
        // System properties outlive each test in the JVM, so settings left by an earlier test
        // would otherwise leak into the next.
        System.getProperties().stringPropertyNames().stream()
                .filter(key -> key.startsWith("usersource.") || key.startsWith("tabledata.")).forEach(System::clearProperty);
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between the per-call connections
        // DBRecordManager opens; otherwise it would vanish when each one closes.
        System.setProperty("db.url", "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1");
        // Drops every table before createTables, so no rows carry over between tests.
        DBRecordManager.getDB().update("DROP ALL OBJECTS");
        DBRecordManager.getDB().createTables();
    }

    public static void setSettings(String... keysAndValues) {
        // Arguments alternate key and value; an odd count ends with an
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            System.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    public static void sql(String sql, Object... values) throws Exception {
        DBRecordManager.getDB().update(sql, values);
    }

    /**
     * Each row as its columns joined by '|'.
     */
    public static List<String> rows(String sql) throws Exception {
        return DBRecordManager.getDB().query(sql, rs -> {
            // getObject gives null for SQL NULL, which is written as "null", as in "admin|x|null".
            StringBuilder row = new StringBuilder(String.valueOf(rs.getObject(1)));
            for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                row.append('|').append(rs.getObject(i));
            }
            return row.toString();
        });
    }

    public static String call(ActionServlet servlet, String user, String... parameters) throws Exception {
        HttpServletRequest req = mock(HttpServletRequest.class);
        when(req.getRemoteUser()).thenReturn(user);
        for (int i = 0; i < parameters.length; i += 2) {
            // Only the given names are stubbed; the mock answers null for any other parameter, and
            // a repeated name takes the later value.
            when(req.getParameter(parameters[i])).thenReturn(parameters[i + 1]);
        }
        HttpServletResponse res = mock(HttpServletResponse.class);
        StringWriter out = new StringWriter();
        // PrintWriter over a StringWriter has no buffer of its own, so the text is there without a
        // flush.
        when(res.getWriter()).thenReturn(new PrintWriter(out));
        // The protected overload is not visible from this package, so this resolves to
        // HttpServlet's public service(ServletRequest, ServletResponse), which casts and forwards
        // to ActionServlet's.
        servlet.service(req, res);
        return out.toString();
    }
}
