/*
 * Runs SQL against the database named by the db settings, opening a new JDBC connection per call
 * and closing it, together with its statement and result set, before returning. Values are bound
 * in order through prepared statements; query maps each row with a RowReader and queryOne keeps
 * the first. createTables runs the bundled schema script statement by statement.
 */
package com.fr.record;

import com.fr.base.FRContext;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The configured database, which holds the platform's tables and the schedule records.
 */
public class DBRecordManager {
    private static final DBRecordManager DB = new DBRecordManager();

    /**
     * Maps the current row only; it must not move the cursor, since query advances it.
     */
    public interface RowReader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    public static DBRecordManager getDB() {
        return DB;
    }

    public Connection createConnection() throws Exception {
        // Loads the driver class by name so DriverManager can find it; the driver, url, user and
        // password settings must all be present.
        Class.forName(FRContext.getSetting("db.driver"));
        return DriverManager.getConnection(FRContext.getSetting("db.url"), FRContext.getSetting("db.user"), FRContext.getSetting("db.password"));
    }

    public void createTables() throws Exception {
        try (InputStream in = DBRecordManager.class.getResourceAsStream("/schema.sql")) {
            // Splits at every semicolon, so no statement in the script may hold one inside a
            // literal; the whitespace after the last semicolon makes a blank piece, skipped below.
            for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                if (!statement.isBlank()) {
                    update(statement);
                }
            }
        }
    }

    public int update(String sql, Object... values) throws Exception {
        try (Connection conn = createConnection(); PreparedStatement ps = prepare(conn, sql, values)) {
            return ps.executeUpdate();
        }
    }

    public <T> List<T> query(String sql, RowReader<T> reader, Object... values) throws Exception {
        List<T> list = new ArrayList<>();
        // Resources close in reverse order, result set first, even when the reader throws.
        try (Connection conn = createConnection(); PreparedStatement ps = prepare(conn, sql, values); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                list.add(reader.read(rs));
            }
        }
        return list;
    }

    public <T> T queryOne(String sql, RowReader<T> reader, Object... values) throws Exception {
        List<T> list = query(sql, reader, values);
        // Null when there are no rows; any later rows are still read and then dropped.
        return list.isEmpty() ? null : list.get(0);
    }

    private PreparedStatement prepare(Connection conn, String sql, Object[] values) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // JDBC parameters count from 1, so value 0 binds to the first placeholder.
            ps.setObject(i + 1, values[i]);
        }
        return ps;
    }
}
