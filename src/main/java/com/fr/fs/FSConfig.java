package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;

public class FSConfig {
    private static final FSConfig INSTANCE = new FSConfig();

    public static FSConfig getProviderInstance() {
        return INSTANCE;
    }

    /**
     * The control of the user source: the table data's when the settings make it the user source,
     * else null for the platform's own tables.
     */
    public Object getControl() {
        // Only "true", in any case, switches to the table data; unset or any other value keeps the
        // platform's tables.
        return Boolean.parseBoolean(FRContext.getSetting("usersource.tabledata")) ? TableDataDAOControl.getInstance() : null;
    }
}
