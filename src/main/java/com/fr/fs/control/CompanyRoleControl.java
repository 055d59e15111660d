/*
 * Reads, adds and deletes company roles in the fr_companyrole table through DBRecordManager's
 * database. Reads map each row to a CompanyRole and list every row in id order. Adds bind the
 * department id, post id and description as parameters and leave the id column to the table.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.record.DBRecordManager;

import java.util.List;

public class CompanyRoleControl {
    private static final CompanyRoleControl INSTANCE = new CompanyRoleControl();

    public static CompanyRoleControl getInstance() {
        return INSTANCE;
    }

    public List<CompanyRole> getAllCompanyRole() throws Exception {
        return DBRecordManager.getDB().query("SELECT * FROM fr_companyrole ORDER BY id", rs -> {
            CompanyRole role = new CompanyRole();
            role.setId(rs.getLong("id"));
            role.setDepartmentId(rs.getLong("departmentid"));
            role.setPostId(rs.getLong("postid"));
            role.setDescription(rs.getString("description"));
            return role;
        });
    }

    public void addCompanyRole(CompanyRole role) throws Exception {
        // The role object's own id is not written and is not updated after the insert.
        DBRecordManager.getDB().update("INSERT INTO fr_companyrole (departmentid, postid, description) VALUES (?, ?, ?)",
                role.getDepartmentId(), role.getPostId(), role.getDescription());
    }

    public void deleteCompanyRole(long id) throws Exception {
        // An id that is not stored matches no row, so nothing is deleted.
        DBRecordManager.getDB().update("DELETE FROM fr_companyrole WHERE id = ?", id);
    }
}
