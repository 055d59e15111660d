/*
 * Reads and writes platform users in fr_user and their links, through DBRecordManager. Users link
 * to custom roles in fr_user_customrole and to department-post pairs in fr_user_departmentpost.
 * Module rights are checked by joining the custom-role links with fr_customrole_module, and the
 * root manager id passes before any query runs. Link reads come back as RelationObjects keyed by
 * the class of each side, in a LinkedHashSet that keeps the SQL row order.
 */
package com.fr.fs.control;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.record.DBRecordManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UserControl {
    /**
     * The id that the root manager signs in with; the root manager is no stored user.
     */
    public static final long ROOT_MANAGER_ID = 0L;
    private static final UserControl INSTANCE = new UserControl();
    /**
     * Shared by every user query here, so each query must return all six columns.
     */
    private static final DBRecordManager.RowReader<User> ROW = rs -> {
        User user = new User();
        user.setId(rs.getLong("id"));
        user.setUsername(rs.getString("username"));
        user.setPassword(rs.getString("password"));
        user.setRealname(rs.getString("realname"));
        user.setMobile(rs.getString("mobile"));
        user.setEmail(rs.getString("email"));
        return user;
    };

    public static UserControl getInstance() {
        return INSTANCE;
    }

    /**
     * The root manager holds every module; another user holds one when one of the user's custom
     * roles is granted it.
     */
    public boolean hasModulePrivilege(long userId, long moduleId) throws Exception {
        // The reader maps any row to true, so a non-null result means at least one role-to-module
        // link exists. Example: user 5 holding custom role -1000, which is granted module 3, gives
        // true for (5, 3).
        return userId == ROOT_MANAGER_ID || DBRecordManager.getDB().queryOne("SELECT 1 FROM fr_user_customrole u JOIN fr_customrole_module m "
                + "ON u.customroleid = m.customroleid WHERE u.userid = ? AND m.moduleid = ?", rs -> true, userId, moduleId) != null;
    }

    public User getByUserName(String username) throws Exception {
        // Usernames are compared as the database compares strings; no trimming or case folding
        // happens here.
        return DBRecordManager.getDB().queryOne("SELECT * FROM fr_user WHERE username = ?", ROW, username);
    }

    public List<User> findAllUser() throws Exception {
        return DBRecordManager.getDB().query("SELECT * FROM fr_user ORDER BY id", ROW);
    }

    public void addUser(User user) throws Exception {
        // The id column is not written, so the User's own id is ignored and not updated.
        DBRecordManager.getDB().update("INSERT INTO fr_user (username, password, realname, mobile, email) VALUES (?, ?, ?, ?, ?)",
                user.getUsername(), user.getPassword(), user.getRealname(), user.getMobile(), user.getEmail());
    }

    public void update(long id, String username, String password, String realname, String mobile, String email) throws Exception {
        // All five columns are overwritten together, so a caller changing one field must pass the
        // current values of the others.
        DBRecordManager.getDB().update("UPDATE fr_user SET username = ?, password = ?, realname = ?, mobile = ?, email = ? WHERE id = ?",
                username, password, realname, mobile, email, id);
    }

    /**
     * Its links to departments, posts and custom roles go with it.
     */
    public void deleteUser(long id) throws Exception {
        DBRecordManager.getDB().update("DELETE FROM fr_user WHERE id = ?", id);
    }

    /**
     * A fresh set, in id order.
     */
    public Set<RelationObject> getUserRoleSetByUserId(long userId) throws Exception {
        // ORDER BY 1 sorts by custom role id, so -1001 comes before -1000. RelationObject keeps
        // the default identity equality, so the set does not merge duplicate rows; it only fixes
        // the iteration order.
        return new LinkedHashSet<>(DBRecordManager.getDB().query("SELECT customroleid FROM fr_user_customrole WHERE userid = ? ORDER BY 1",
                rs -> new RelationObject(User.class, userId, CustomRole.class, rs.getLong(1)), userId));
    }

    public Set<RelationObject> getUserJobSetByUserId(long userId) throws Exception {
        // Each RelationObject maps Department.class to the department id and Post.class to the
        // post id; the user id is not in it. Rows are sorted by department id, then by post id.
        return new LinkedHashSet<>(DBRecordManager.getDB().query("SELECT departmentid, postid FROM fr_user_departmentpost WHERE userid = ? ORDER BY 1, 2",
                rs -> new RelationObject(Department.class, rs.getLong(1), Post.class, rs.getLong(2)), userId));
    }

    public void addSRole(long userId, long customRoleId) throws Exception {
        DBRecordManager.getDB().update("INSERT INTO fr_user_customrole (userid, customroleid) VALUES (?, ?)", userId, customRoleId);
    }

    public void deleteSroleFromUser(long userId, long customRoleId) throws Exception {
        // Removes only the link; the custom role itself stays.
        DBRecordManager.getDB().update("DELETE FROM fr_user_customrole WHERE userid = ? AND customroleid = ?", userId, customRoleId);
    }

    public void addDepartmentAndPost2User(long userId, long departmentId, long postId) throws Exception {
        DBRecordManager.getDB().update("INSERT INTO fr_user_departmentpost (userid, departmentid, postid) VALUES (?, ?, ?)", userId, departmentId, postId);
    }

    public void deleteDepartmentAndPostFromUser(long userId, long departmentId, long postId) throws Exception {
        // All three ids must match, so a pair that is not linked to the user deletes nothing.
        DBRecordManager.getDB().update("DELETE FROM fr_user_departmentpost WHERE userid = ? AND departmentid = ? AND postid = ?", userId, departmentId, postId);
    }
}
