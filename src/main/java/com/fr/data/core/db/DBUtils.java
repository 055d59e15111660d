/*
 * Closes JDBC result sets and statements quietly: null is skipped, and a SQLException from close
 * is logged rather than thrown, so cleanup code does not hide an earlier exception.
 */
package com.fr.data.core.db;

import com.fr.general.FRLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBUtils {

    public static void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    public static void closeStatement(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }
}
