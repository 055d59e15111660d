/*
 * Stores departments in fr_department through DBRecordManager and finds them in two ways. One is
 * by the name followed by the parent id, compared in SQL. The other is by name and the chain of
 * ancestor names, worked out in memory over every department. Ids come from the caller or as one
 * more than the largest stored id. Departments read here carry an empty parent name.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.Department;
import com.fr.general.ComparatorUtils;
import com.fr.record.DBRecordManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepartmentControl {
    private static final DepartmentControl INSTANCE = new DepartmentControl();
    private static final DBRecordManager.RowReader<Department> ROW = rs -> new Department(rs.getLong("id"), rs.getString("name"), "", rs.getLong("pid"));

    public static DepartmentControl getInstance() {
        return INSTANCE;
    }

    public List<Department> getAllDepartment() throws Exception {
        return DBRecordManager.getDB().query("SELECT * FROM fr_department ORDER BY id", ROW);
    }

    public Department getDepartment(long id) throws Exception {
        return DBRecordManager.getDB().queryOne("SELECT * FROM fr_department WHERE id = ?", ROW, id);
    }

    /**
     * @param nameAndParentId the name followed by the parent id, as "Sales-1"
     */
    public Department findDepartmentByName(String nameAndParentId) throws Exception {
        // The key is the name followed directly by the pid as text: Sales with pid 1 gives
        // "Sales1", and with pid -1 gives "Sales-1". Name "A1" under pid 2 and name "A" under pid
        // 12 both give "A12".
        return DBRecordManager.getDB().queryOne("SELECT * FROM fr_department WHERE name || pid = ? ORDER BY id", ROW, nameAndParentId);
    }

    /**
     * @param fullParentName the names of the ancestors, parent first, joined with nothing between
     */
    public Department findDepartmentByNameAndParentName(String name, String fullParentName) throws Exception {
        Map<Long, Department> all = new HashMap<>();
        for (Department department : getAllDepartment()) {
            // The id is never null here, because the row reader always passes the stored id.
            all.put(department.getId(), department);
        }
        for (Department department : all.values()) {
            if (!ComparatorUtils.equals(department.getName(), name)) {
                continue;
            }
            StringBuilder parentNames = new StringBuilder();
            // When a pid matches no stored id, the chain is empty, so only an empty fullParentName
            // matches.
            Department parent = all.get(department.getPid());
            // The depth cap ends the walk if pid links form a cycle: departments 1 and 2 naming
            // each other as parent stop after all.size() steps.
            for (int depth = 0; parent != null && depth < all.size(); depth++) {
                parentNames.append(parent.getName());
                parent = all.get(parent.getPid());
            }
            // Example: Team under Sales under Head gives "SalesHead". If several departments
            // match, the first in HashMap order is returned.
            if (ComparatorUtils.equals(parentNames.toString(), fullParentName)) {
                return department;
            }
        }
        return null;
    }

    public void addDepartment(Department department) throws Exception {
        if (department.getId() == null) {
            // With no rows, COALESCE gives 0 + 1 = 1; with a largest id of 7, it gives 8. The id
            // is set on the object before the insert.
            department.setId(DBRecordManager.getDB().queryOne("SELECT COALESCE(MAX(id), 0) + 1 FROM fr_department", rs -> rs.getLong(1)));
        }
        DBRecordManager.getDB().update("INSERT INTO fr_department (id, name, pid) VALUES (?, ?, ?)", department.getId(), department.getName(), department.getPid());
    }

    public void deleteDepartment(long id) throws Exception {
        DBRecordManager.getDB().update("DELETE FROM fr_department WHERE id = ?", id);
    }
}
