/*
 * Stores custom roles in fr_customrole through DBRecordManager: listing in id order, lookup by id
 * or by name, adding with an id chosen here, and deletion. One shared row reader builds each
 * CustomRole from rolename and description, then sets its id.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.CustomRole;
import com.fr.record.DBRecordManager;

import java.util.List;

public class CustomRoleControl {
    private static final CustomRoleControl INSTANCE = new CustomRoleControl();
    private static final DBRecordManager.RowReader<CustomRole> ROW = rs -> {
        CustomRole role = new CustomRole(rs.getString("rolename"), rs.getString("description"));
        role.setId(rs.getLong("id"));
        return role;
    };

    public static CustomRoleControl getInstance() {
        return INSTANCE;
    }

    public List<CustomRole> getAllCustomRole() throws Exception {
        return DBRecordManager.getDB().query("SELECT * FROM fr_customrole ORDER BY id", ROW);
    }

    public CustomRole getCustomRole(long id) throws Exception {
        return DBRecordManager.getDB().queryOne("SELECT * FROM fr_customrole WHERE id = ?", ROW, id);
    }

    public CustomRole findByCustomRoleName(String rolename) throws Exception {
        // Name lookup orders the rows by id before queryOne reads them.
        return DBRecordManager.getDB().queryOne("SELECT * FROM fr_customrole WHERE rolename = ? ORDER BY id", ROW, rolename);
    }

    /**
     * New roles take ids from -1000 downward.
     */
    public void addCustomRole(CustomRole role) throws Exception {
        // When no id is at or below -1000, MIN is null and COALESCE gives -1000. With -1000 and
        // -1001 stored, it gives -1002.
        role.setId(DBRecordManager.getDB().queryOne("SELECT COALESCE(MIN(id) - 1, -1000) FROM fr_customrole WHERE id <= -1000", rs -> rs.getLong(1)));
        // The id is set on the role before the insert, so the caller's object carries it once this
        // returns.
        DBRecordManager.getDB().update("INSERT INTO fr_customrole (id, rolename, description) VALUES (?, ?, ?)", role.getId(), role.getRolename(), role.getDescription());
    }

    /**
     * Its links to users and modules go with it.
     */
    public void deleteCustomRole(long id) throws Exception {
        DBRecordManager.getDB().update("DELETE FROM fr_customrole WHERE id = ?", id);
    }
}
