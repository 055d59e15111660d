/*
 * Builds and prepares a SELECT * over one table, with the where clause's text, its bound values
 * and an optional ORDER BY list. The SQL is assembled only in createPreparedStatement, so
 * addOrderBy calls must come first.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Select {
    private final Table table;
    private final Where where;
    private final StringBuilder orderBy = new StringBuilder();

    public Select(Table table, Where where, Dialect dialect) {
        this.table = table;
        this.where = where;
    }

    public void addOrderBy(String column, boolean asc) {
        // The first call opens the clause and each later call adds a comma: ("a", true) then ("b",
        // false) gives " ORDER BY a ASC, b DESC".
        orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ").append(column).append(asc ? " ASC" : " DESC");
    }

    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + table.getName() + where.toSQL() + orderBy);
        where.setParameters(ps);
        return ps;
    }
}
