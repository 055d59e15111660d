package com.fr.file;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.RecursionTableData;

/**
 * The table data defined in the settings: tabledata.NAME.sql for a plain one, tabledata.NAME.source
 * with .mark and .parentmark for a tree over another.
 */
public class DatasourceManager {
    private static final DatasourceManager INSTANCE = new DatasourceManager();

    public static DatasourceManager getProviderInstance() {
        return INSTANCE;
    }

    public TableData getTableData(String name) {
        String prefix = "tabledata." + name + ".";
        String sql = FRContext.getSetting(prefix + "sql");
        // When both sql and source are set, sql wins.
        if (sql != null) {
            return new DBTableData(sql);
        }
        String source = FRContext.getSetting(prefix + "source");
        if (source != null) {
            // A missing mark or parentmark becomes -1; a non-numeric one throws
            // NumberFormatException.
            return new RecursionTableData(source, FRContext.getSetting(prefix + "mark", -1), FRContext.getSetting(prefix + "parentmark", -1));
        }
        // An unknown name gives null.
        return null;
    }
}
