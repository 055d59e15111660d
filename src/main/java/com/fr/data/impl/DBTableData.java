/*
 * Runs its SQL on a connection from DBRecordManager, with the given query timeout, and copies
 * every row into memory. It then returns a data model over that copy. The connection, statement
 * and result set are all closed before the model is returned, so the model never touches the
 * database. The calculator is not consulted.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.record.DBRecordManager;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A table data that runs its SQL on the configured database.
 */
public class DBTableData implements TableData {
    private final String sql;

    public DBTableData(String sql) {
        this.sql = sql;
    }

    public DataModel createDataModelWithTimeout(Calculator calculator, int timeout) throws Exception {
        final List<Object[]> rows = new ArrayList<>();
        try (Connection conn = DBRecordManager.getDB().createConnection(); Statement statement = conn.createStatement()) {
            statement.setQueryTimeout(timeout);
            try (ResultSet rs = statement.executeQuery(sql)) {
                int columnCount = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[columnCount];
                    for (int i = 0; i < columnCount; i++) {
                        // JDBC columns count from 1 and model columns from 0, so model column 0
                        // holds JDBC column 1.
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return new DataModel() {
            public int getRowCount() {
                return rows.size();
            }

            public Object getValueAt(int row, int column) {
                // A row or column index out of range throws, as the list and array do.
                return rows.get(row)[column];
            }
        };
    }
}
