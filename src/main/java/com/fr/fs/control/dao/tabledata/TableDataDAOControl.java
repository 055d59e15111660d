/*
 * Reads the table-data user source from the settings through one shared instance. A non-empty data
 * source name turns the sync on, each index getter returns the source column that feeds one user
 * field, and the timeout falls back to 30.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.stable.StringUtils;

/**
 * The table-data user source of the settings; a column index is -1 where it is not configured.
 */
public class TableDataDAOControl {
    /**
     * Created eagerly and holds no other state, so every getter reads the settings afresh and a
     * changed setting takes effect on the next call.
     */
    private static final TableDataDAOControl INSTANCE = new TableDataDAOControl();

    public static TableDataDAOControl getInstance() {
        return INSTANCE;
    }

    /**
     * An unset name (null) and an empty one both mean no sync, since isNotEmpty rejects both.
     */
    public boolean hasSetTableDataSync() {
        return StringUtils.isNotEmpty(getDsName());
    }

    public String getDsName() {
        return FRContext.getSetting("usersource.dsname");
    }

    public int getUserNameIndex() {
        return FRContext.getSetting("usersource.username", -1);
    }

    public int getPasswordIndex() {
        return FRContext.getSetting("usersource.password", -1);
    }

    public int getDepartmentIndex() {
        return FRContext.getSetting("usersource.department", -1);
    }

    public int getPostIndex() {
        return FRContext.getSetting("usersource.post", -1);
    }

    public int getRoleIndex() {
        return FRContext.getSetting("usersource.role", -1);
    }

    public int getNameIndex() {
        return FRContext.getSetting("usersource.name", -1);
    }

    public int getEmailIndex() {
        return FRContext.getSetting("usersource.email", -1);
    }

    public int getMobileIndex() {
        return FRContext.getSetting("usersource.mobile", -1);
    }

    /**
     * In seconds.
     */
    public int getTimeout() {
        return FRContext.getSetting("usersource.timeout", 30);
    }
}
