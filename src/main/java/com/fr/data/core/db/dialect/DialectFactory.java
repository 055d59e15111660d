/*
 * Returns a new plain Dialect for any connection; the connection is not read.
 */
package com.fr.data.core.db.dialect;

import java.sql.Connection;

public class DialectFactory {

    public static Dialect generateDialect(Connection conn) {
        return new Dialect();
    }
}
