/*
 * Collects ANDed column comparisons as SQL text with ? placeholders, plus a value and an SQL type
 * for each, in the same order, so setParameters can bind placeholder i+1 to the i-th value and
 * type.
 */
package com.fr.data.core.db.dml;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Where {
    /**
     * The symbol argument indexes this array: 0 is =, 1 is <>, 2 is >, 3 is >=, 4 is <=, 5 is <.
     * Any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] SYMBOLS = {"=", "<>", ">", ">=", "<=", "<"};
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> values = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();

    public void addColumn(String name, int sqlType, int symbol, Object value) {
        sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(name).append(' ').append(SYMBOLS[symbol]).append(" ?");
        types.add(sqlType);
        // A java.util.Date is bound as a Timestamp, so its time of day down to the millisecond is
        // kept.
        values.add(value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
    }

    String toSQL() {
        return sql.toString();
    }

    void setParameters(PreparedStatement ps) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            ps.setObject(i + 1, values.get(i), types.get(i));
        }
    }
}
