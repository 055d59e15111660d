/*
 * Copies users, departments, posts, department-and-post pairs (company roles) and custom roles
 * from a configured table data source into the platform stores, then deletes stored entries the
 * table no longer lists. work() reads the rows once and fills the instance maps; tableDataSync()
 * then reads those maps and writes through the control singletons. The order matters: departments
 * first, then posts, custom roles and company roles, then users, then deletion. For a recursion
 * (tree) table, prepareForTreeTableData must run before any row is parsed, because department ids
 * are built from the mark maps it fills. comRoleId is static, so every instance shares it.
 */
package com.fr.fs.cache.tabledata;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.dao.RelationObject;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.RecursionTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.privilege.PrivilegeManager;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point for TableDataSyncThread. The fields collect data during one work() call, and nothing
 * in this class clears them. A new instance starts empty; a second work() on the same instance
 * still sees the entries from the first.
 */
public class TableDataSyncAction implements TableDataSyncThread.Action {
    /**
     * Parent mark given to tree rows that have no parent. genIdFromString parses it to the id -1,
     * and buildDepartmentTree treats -1 as the end of a valid parent chain.
     */
    private static final String DEFAULTPARENTIDSTRINGTYPE = "-1";
    /**
     * Next id for a collected TableDataJRole. It starts at 1, is bumped in saveDepartmentPost, and
     * carries on across instances because it is static.
     */
    private static long comRoleId = 1;
    /**
     * Synthetic "all departments" entry with id 0 and pid -2. Its map key is the name followed by
     * "-2".
     */
    private static Department ALL_DEPARTMENT = new Department(0L, FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, "", -2L);
    /**
     * Username to parsed row user. Later rows with the same username are merged into the first
     * one.
     */
    private Map<String, TableDataUser> tdUser_NameListMap = new HashMap<>();
    /**
     * Keys are the department name followed by its parent id. For example, "Sales" with pid -1
     * gives "Sales-1", which is the same string the store lookups use in departmentSync and
     * deleteDepartmentAndPost.
     */
    private Map<String, Department> dp_nameMap = new HashMap<>();                                    // 部门
    /**
     * Filled only for ALL_DEPARTMENT and for tree rows. buildDepartmentTree walks parents through
     * it.
     */
    private Map<Long, Department> dp_idMap = new HashMap<>();
    /**
     * Every post name seen. POST_ALL_NAME is always included, so deleteDepartmentAndPost never
     * removes it.
     */
    private Set<String> postSet = new HashSet<>();                                                   // 岗位
    /**
     * Role name to role. The first object created for a name is kept.
     */
    private final Map<String, CustomRole> customRoleNameListMap = new HashMap<>();                               // 自定义角色
    /**
     * Collected department/post pairs keyed by comRoleId. companyRoleSync creates roles from these
     * values, and deleteDepartmentAndPost keeps only stored roles that match one of them.
     */
    private final Map<Long, TableDataJRole> companyRoleIDListMap = new HashMap<>();
    /**
     * genIdFromString also uses its size to pick the first candidate for a new generated id.
     */
    private Map<String, Long> departIdMap = new ConcurrentHashMap<>(); // 递归表中，为所有结点建立从名称中的id号（如果有）到dp中真实id的索引
    /**
     * Ids already claimed by departments matched in the store or by generated ids. A numeric mark
     * whose value is in here is not recorded in departIdMap.
     */
    private Set<Long> excludeId = new HashSet<>();
    /**
     * Tree mark to department name, from prepareForTreeTableData. One mark with two different
     * names stops the whole sync.
     */
    private Map<String, String> markDepartment = new HashMap<>();
    /**
     * Tree mark to parent mark. The first row seen for a mark decides its parent.
     */
    private Map<String, String> markDepAndParentDep = new HashMap<>();
    /**
     * Set on every row by initCompanyRoleUser, which runs only when both the department and post
     * columns exist. Otherwise it stays false, and departmentSync takes the flat path.
     */
    private boolean isTreeTableDataCollection = false;
    /**
     * Numeric mark values, so that generated ids step past any id a numeric mark may take.
     */
    private Set<Long> special = new HashSet<>();

    public TableDataSyncAction() {
    }

    /**
     * Any Throwable is logged here and not rethrown. A failed run can therefore leave the store
     * partly updated, because each step writes as it goes.
     */
    public void work() {
        // Nothing happens unless the configured control is table-data based and table sync is set
        // up.
        if (!(FSConfig.getProviderInstance().getControl() instanceof TableDataDAOControl)) {
            return;
        }
        try {
            if (!TableDataDAOControl.getInstance().hasSetTableDataSync()) {
                return;
            }

            // Seeded before the rows so the all-department entry, the all-post entry and their
            // pair are always in the maps. This also keeps them out of the deletion step.
            addDepartOrPostAll();

            TableData tableData = DatasourceManager.getProviderInstance().getTableData(TableDataDAOControl.getInstance().getDsName());
            // No table data under the configured name means nothing is read, written or deleted.
            if (tableData == null) return;

            // Each column index is compared with -1 below. Any negative value means the column is
            // absent, and that field is not read from the rows.
            int userNameIndex = TableDataDAOControl.getInstance().getUserNameIndex();

            int passwordIndex = TableDataDAOControl.getInstance().getPasswordIndex();

            int departmentIndex = TableDataDAOControl.getInstance().getDepartmentIndex();

            int postIndex = TableDataDAOControl.getInstance().getPostIndex();

            int roleIndex = TableDataDAOControl.getInstance().getRoleIndex();

            int nameIndex = TableDataDAOControl.getInstance().getNameIndex();

            int emailIndex = TableDataDAOControl.getInstance().getEmailIndex();

            int mobileIndex = TableDataDAOControl.getInstance().getMobileIndex();

            boolean hasPassword = passwordIndex > -1;

            boolean hasName = nameIndex > -1;

            boolean hasEmail = emailIndex > -1;

            boolean hasMobile = mobileIndex > -1;

            boolean hasRole = roleIndex > -1;

            boolean hasPost = postIndex > -1;

            boolean hasDepartment = departmentIndex > -1;

            // The configured timeout is passed to createDataModelWithTimeout, so slow table data
            // is bounded by this value.
            int timeout = TableDataDAOControl.getInstance().getTimeout();//获取超时时间

            DataModel dataModel = tableData.createDataModelWithTimeout(Calculator.createCalculator(), timeout);

            int rc = dataModel.getRowCount();

            // The tree preparation has to finish before the row loop, because
            // initRecursionTableDataDepartment and genIdFromString read markDepartment,
            // markDepAndParentDep, excludeId and special. A false result (a mark with two names,
            // or a parent cycle) returns before anything is written.
            if (prepareForTreeTableData(tableData, dataModel, hasDepartment, hasPost, rc, departmentIndex)) {
                for (int i = 0; i < rc; i++) {
                    updateEachRow(tableData, userNameIndex, passwordIndex, departmentIndex, postIndex, roleIndex, nameIndex, emailIndex, mobileIndex, hasPassword, hasName, hasEmail, hasMobile, hasRole, hasPost, hasDepartment, dataModel, i);
                }
            } else {
                return;
            }

            // Runs only after every row has been folded into the maps, so duplicate rows are
            // merged before any store write.
            tableDataSync();

        } catch (Throwable e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Works only for a RecursionTableData that has both a department and a post column; in every
     * other case it returns true at once. The first pass over all rows records mark-to-name,
     * mark-to-parent and numeric marks. The second pass builds each mark's full parent name and
     * reserves the id of an existing department with the same name and parent path. It returns
     * false on conflicting names or a cycle.
     */
    private boolean prepareForTreeTableData(TableData tableData, DataModel dataModel, boolean hasDepartment, boolean hasPost, int rc, int departmentIndex) throws Exception {
        if (tableData instanceof RecursionTableData &&
                (hasDepartment && hasPost)) {
            RecursionDataModel rdm = (RecursionDataModel) dataModel;
            int markFieldIndex = rdm.getMarkField();
            int parentMarkIndex = rdm.getParentMarkField();
            for (int i = 0; i < rc; i++) {
                String markValue = GeneralUtils.objectToString(dataModel.getValueAt(i, markFieldIndex));
                String parentMarkValue = null;
                // A negative parent mark field means the parent value comes from the model's
                // getParentValue instead of a column.
                if (parentMarkIndex < 0) {
                    parentMarkValue = rdm.getParentValue(i);
                } else {
                    Object obj = rdm.getValueAt(i, parentMarkIndex);
                    parentMarkValue = GeneralUtils.objectToString(obj);
                }
                // Only non-empty strings whose every character passes StableUtils.isNum are
                // parsed. A digit string too long for a long, such as "12345678901234567890",
                // throws when parsed, and the empty catch skips it.
                if (isAllDigit(markValue)) {
                    try {
                        long markLong = Long.parseLong(markValue);
                        special.add(markLong);
                    } catch (Exception e) {
                    }
                }
                String department = GeneralUtils.objectToString(dataModel.getValueAt(i, departmentIndex));
                // Rows that share a mark must give the same department name. For example, mark "7"
                // read once as "Sales" and again as "Marketing" logs an error and aborts.
                String oldDepartment = markDepartment.get(markValue);
                if (oldDepartment == null) {
                    markDepartment.put(markValue, department);
                } else {
                    if (!ComparatorUtils.equals(oldDepartment, department)) {
                        FRContext.getLogger().error("Table data synchronization failed!Tree mark " + markValue + " consists of two department name " + oldDepartment + " ," + department + "!");
                        return false;
                    }
                }
                if (!markDepAndParentDep.containsKey(markValue)) {
                    markDepAndParentDep.put(markValue, parentMarkValue);
                }
            }

            // The second pass starts only after the first has filled both mark maps, because
            // getFullParentName follows parent marks across all rows.
            for (Iterator iterator = markDepartment.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String fullParentName = getFullParentName((String) entry.getKey());
                // getFullParentName returns null only when it meets a mark twice while walking up
                // the parents.
                if (fullParentName == null) {
                    FRContext.getLogger().error("Tree Table Data exists department circle");
                    return false;
                }
                // The lookup matches on the department name plus its ancestors' names joined with
                // no separator. On a match, the stored id is reserved in excludeId and mapped to
                // the mark, so genIdFromString reuses it.
                Department dp = DepartmentControl.getInstance().findDepartmentByNameAndParentName((String) entry.getValue(), fullParentName);
                if (dp != null) {
                    long id = dp.getId();
                    excludeId.add(id);
                    departIdMap.put((String) entry.getKey(), id);
                }
            }
        }
        return true;
    }

    private boolean isAllDigit(String value) {
        // The empty string counts as not numeric, so an empty mark is never added to special.
        if (value.length() == 0) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!StableUtils.isNum(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private void tableDataSync() throws Exception {
        // If the tree check fails, nothing further runs, including the deletion step.
        if (!departmentSync()) {
            return;
        }
        // Company roles need their departments and posts in the store, and users need both kinds
        // of role, so this order must hold. Deletion runs last so it only removes what the table
        // no longer lists.
        postSync();
        customRoleSync();
        companyRoleSync();
        userSync();

        deleteDepartmentAndPost();
    }

    /**
     * When the store has no custom roles at all, every collected role is added without a lookup.
     * Otherwise only names not found in the store are added.
     */
    private void customRoleSync() throws Exception {
        boolean isFirst = false;
        if (CustomRoleControl.getInstance().getAllCustomRole().size() == 0) {
            isFirst = true;
        }
        for (Map.Entry entry : customRoleNameListMap.entrySet()) {
            if (isFirst) {
                CustomRoleControl.getInstance().addCustomRole((CustomRole) entry.getValue());
            } else {
                if (CustomRoleControl.getInstance().findByCustomRoleName((String) entry.getKey()) == null) {
                    CustomRoleControl.getInstance().addCustomRole((CustomRole) entry.getValue());
                }
            }
        }
    }

    private void companyRoleSync() throws Exception {
        for (Map.Entry entry : companyRoleIDListMap.entrySet()) {
            // The stored list is re-read for each collected pair, so a role added in an earlier
            // pass of this loop can match a later pair.
            List<CompanyRole> list = CompanyRoleControl.getInstance().getAllCompanyRole();
            TableDataJRole roleUser = (TableDataJRole) entry.getValue();
            boolean theSameCompanyRoleIsOK = false;
            for (CompanyRole role : list) {
                // Stored roles whose department or post no longer resolves are skipped and cannot
                // count as a match.
                Department department = DepartmentControl.getInstance().getDepartment(role.getDepartmentId());
                if (department == null) {
                    continue;
                }
                String postName = PostControl.getInstance().getPostName(role.getPostId());
                if (postName == null) {
                    continue;
                }
                if (isTheSameCompanyRole(department, postName, roleUser)) {
                    theSameCompanyRoleIsOK = true;
                    break;
                }
            }
            if (!theSameCompanyRoleIsOK) {
                CompanyRole companyRole = new CompanyRole();
                // The department is found by name plus parent id and the post by name.
                // departmentSync and postSync must have run first so both lookups find an entry.
                companyRole.setDepartmentId(DepartmentControl.getInstance().findDepartmentByName(roleUser.getDpName() + roleUser.getParentId()).getId());
                companyRole.setPostId(PostControl.getInstance().getPostByName(roleUser.getPostName()).getId());
                companyRole.setDescription(roleUser.getDescription());
                CompanyRoleControl.getInstance().addCompanyRole(companyRole);
            }
        }
    }

    /**
     * A match needs the same parent id, department name and post name. The department's own id is
     * not compared.
     */
    private boolean isTheSameCompanyRole(Department department, String postName, TableDataJRole roleUser) {
        return (ComparatorUtils.equals(department.getPid(), roleUser.getParentId())
                && ComparatorUtils.equals(department.getName(), roleUser.getDpName())
                && ComparatorUtils.equals(postName, roleUser.getPostName()));
    }



    /**
     * Adds the department and any of its ancestors not yet in result, in root-first order. It
     * returns true at once if the department or its parent is already there. Otherwise it walks up
     * through dpIdMap and fails on a repeated name-and-pid pair (a cycle) or on a chain that ends
     * somewhere other than -1. Example with result empty: C(pid 2), B(id 2, pid 1), A(id 1, pid
     * -1) gives adds [C, B, A], and the reversed insert yields A, B, C.
     */
    private boolean buildDepartmentTree(Department department, Map<Long, Department> dpIdMap, LinkedHashMap<Long, Department> result) {
        if (result.containsKey(department.getId())) {
            return true;
        }
        LinkedList<Department> adds = new LinkedList<>();
        // A department whose parent is already placed is appended on its own, after that parent.
        if (result.containsKey(department.getPid())) {
            result.put(department.getId(), department);
        } else {
            adds.add(department);
            Department parent = dpIdMap.get(department.getPid());
            long last = department.getPid();
            // The -1 root check runs only after at least one step up. A department whose pid is
            // not in dpIdMap at all, such as ALL_DEPARTMENT with pid -2, is placed directly.
            while (parent != null) {
                long current = parent.getPid();
                // current is the grandparent id. Once it is placed, this parent is the last one
                // that needs adding.
                if (result.containsKey(current)) {
                    adds.add(parent);
                    break;
                } else {
                    Iterator<Department> iterator = adds.iterator();
                    while (iterator.hasNext()) {
                        Department dp = iterator.next();
                        // An ancestor with the same name and pid as an entry already collected
                        // means the walk has looped.
                        if (ComparatorUtils.equals(dp.getName(), parent.getName()) &&
                                ComparatorUtils.equals(dp.getPid(), parent.getPid())) {
                            return false;
                        }
                    }
                    adds.add(parent);
                }
                last = parent.getPid();
                parent = dpIdMap.get(parent.getPid());
                if (parent == null) {
                    // When the walk runs out of parents, the last pid seen is compared with -1.
                    // Any other value logs a missing root and fails.
                    if (!ComparatorUtils.equals(last, Integer.valueOf(-1))) {
                        FRContext.getLogger().error("Tree Table Data has no root department");
                        return false;
                    }
                }
            }
            // Reversed so that parents come before their children. departmentSync then adds them
            // to the store in that order.
            for (int i = adds.size() - 1; i >= 0; i--) {
                result.put(adds.get(i).getId(), adds.get(i));
            }
        }
        return true;
    }

    /**
     * In tree mode, every collected department is first ordered through buildDepartmentTree, and
     * one failure returns false before any write. Both modes then add only the departments whose
     * name-plus-pid key is not found in the store.
     */
    private boolean departmentSync() throws Exception {
        LinkedHashMap<Long, Department> result = null;
        if (isTreeTableDataCollection) {
            result = new LinkedHashMap<>();
            Collection<Department> values = dp_nameMap.values();
            for (Department dp : values) {
                if (!buildDepartmentTree(dp, dp_idMap, result)) {
                    FRContext.getLogger().error("Tree TableData Department Configuration Error");
                    return false;
                }
            }
        }

        if (isTreeTableDataCollection) {
            Collection<Department> values = result.values();
            for (Department dp : values) {
                // The lookup key is built in the same name-plus-pid form as the dp_nameMap keys.
                if (DepartmentControl.getInstance().findDepartmentByName(dp.getName() + dp.getPid()) == null) {
                    DepartmentControl.getInstance().addDepartment(dp);
                }
            }
        } else {
            for (Map.Entry entry : dp_nameMap.entrySet()) {
                if (DepartmentControl.getInstance().findDepartmentByName((String) entry.getKey()) == null) {
                    DepartmentControl.getInstance().addDepartment((Department) entry.getValue());
                }
            }
        }
        return true;
    }

    /**
     * Removes stored company roles, custom roles, departments and posts that the collected data no
     * longer lists. For company roles, each collected pair's ids are resolved and compared with
     * each stored role. Ids are collected first and deleted after the scan.
     */
    private void deleteDepartmentAndPost() throws Exception {
        List<CompanyRole> list = CompanyRoleControl.getInstance().getAllCompanyRole();
        List<Long> ids = new ArrayList<>();
        for (CompanyRole role : list) {
            boolean exist = false;
            for (TableDataJRole r : companyRoleIDListMap.values()) {
                // A collected pair whose department or post cannot be found keeps no stored role
                // alive.
                Department department = DepartmentControl.getInstance().findDepartmentByName(r.getDpName() + r.getParentId());
                if (department == null) {
                    continue;
                }
                Post post = PostControl.getInstance().getPostByName(r.getPostName());
                if (post == null) {
                    continue;
                }
                if (ComparatorUtils.equals(department.getId(), role.getDepartmentId()) &&
                        ComparatorUtils.equals(post.getId(), role.getPostId())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                ids.add(role.getId());
            }
        }

        for (long id : ids) {
            CompanyRoleControl.getInstance().deleteCompanyRole(id);
        }

        List<CustomRole> customRoleList = CustomRoleControl.getInstance().getAllCustomRole();
        for (CustomRole role : customRoleList) {
            if (!customRoleNameListMap.containsKey(role.getRolename())) {
                // Custom roles with an id above -1000 are kept even when the table does not name
                // them; only ids of -1000 or below are deleted.
                if (role.getId() > -1000) {
                    continue;
                }
                CustomRoleControl.getInstance().deleteCustomRole(role.getId());
            }
        }

        List<Department> departmentList = DepartmentControl.getInstance().getAllDepartment();
        for (Department department : departmentList) {
            // Matched on the name-plus-pid key, so a stored department moved under another parent
            // no longer matches and is deleted.
            if (!dp_nameMap.containsKey(department.getName() + department.getPid())) {
                DepartmentControl.getInstance().deleteDepartment(department.getId());
            }
        }

        List<Post> postList = PostControl.getInstance().getAllPost();
        for (Post post : postList) {
            if (!postSet.contains(post.getPostname())) {
                PostControl.getInstance().deletePost(post.getId());
            }
        }
    }

    private void postSync() throws Exception {
        // Posts are matched by name only; each missing name gets a new post.
        for (String postname : postSet) {
            if (PostControl.getInstance().getPostByName(postname) == null) {
                Post post = new Post();
                post.setPostname(postname);
                PostControl.getInstance().addPost(post);
            }
        }
    }

    /**
     * 同步更新用户
     *
     * @throws Exception
     */
    private void userSync() throws Exception {
        for (Map.Entry entry : tdUser_NameListMap.entrySet()) {
            User storedUser = UserControl.getInstance().getByUserName((String) entry.getKey());
            TableDataUser tableDataUser = (TableDataUser) entry.getValue();
            // The root manager's row is not added or updated here.
            if (ComparatorUtils.equals(PrivilegeManager.getProviderInstance().getRootManagerName(), tableDataUser.getUserName())) {
                continue;
            }
            if (storedUser == null) {
                tableDataAddUser(tableDataUser);

            } else {
                // All three comparisons are computed before any write. A user whose fields, custom
                // roles and company roles all match is left as is.
                boolean compareUserInfo = compareUserInfo(tableDataUser, storedUser);
                boolean compareUserCustomRoleInfo = compareUserCustomRoleInfo(tableDataUser, storedUser);
                boolean compareUserCompanyRoleInfo = compareUserCompanyRoleInfo(tableDataUser, storedUser);
                if (compareUserInfo && compareUserCompanyRoleInfo && compareUserCustomRoleInfo) {
                    continue;
                }
                if (!compareUserInfo) {
                    // Overwrites username, password, real name, mobile and email together, from
                    // the first row seen for this username.
                    UserControl.getInstance().update(storedUser.getId(), tableDataUser.getUserName(),
                            tableDataUser.getPassword(), tableDataUser.getName(), tableDataUser.getMobile(), tableDataUser.getEmail());
                }
                // Re-read so the role updates write against the record as it stands after the
                // update. The stored id is still used to read the current role relations.
                User updatedUser = UserControl.getInstance().getByUserName(storedUser.getUsername());
                updateUserCompanyRole(compareUserCompanyRoleInfo, tableDataUser, storedUser, updatedUser);
                updateUserCustomRole(compareUserCustomRoleInfo, tableDataUser, storedUser, updatedUser);

            }
        }
        // 删除TalDataUser里未找到的user
        List<User> allUserList = UserControl.getInstance().findAllUser();
        // Any stored user whose username is missing from the table rows is deleted.
        for (User user : allUserList) {
            if (!tdUser_NameListMap.containsKey(user.getUsername())) {
                UserControl.getInstance().deleteUser(user.getId());
            }
        }
    }

    private void updateUserCustomRole(boolean compareUserCustomRoleInfo, TableDataUser tableDataUser, User oldUser, User newUser) throws Exception {
        // First adds each table role name the user lacks. It then re-reads the user's relations
        // and removes those with an id of -1000 or below that no table role name resolves to.
        // Relations with higher ids are never removed here.
        if (!compareUserCustomRoleInfo) {
            Set oldSet = UserControl.getInstance().getUserRoleSetByUserId(oldUser.getId());
            Set tbSet = tableDataUser.getCustomRoleSet();
            for (Object name : tbSet) {
                boolean hasName = false;
                for (Object obj : oldSet) {
                    RelationObject relationObject = (RelationObject) obj;
                    CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(relationObject.getValue(CustomRole.class));
                    if (customRole == null) {
                        continue;
                    }
                    if (ComparatorUtils.equals(name, customRole.getRolename())) {
                        hasName = true;
                        break;
                    }
                }
                if (!hasName) {
                    CustomRole customRole = CustomRoleControl.getInstance().findByCustomRoleName((String) name);
                    // customRoleSync runs earlier in tableDataSync, so each collected name is
                    // expected to exist in the store by now.
                    UserControl.getInstance().addSRole(newUser.getId(), customRole.getId());
                }
            }
            // The re-read includes the roles just added, and those match a table name, so they are
            // not removed again.
            Set tmpSet = UserControl.getInstance().getUserRoleSetByUserId(oldUser.getId());
            for (Object obj : tmpSet) {
                RelationObject relationObject = (RelationObject) obj;
                long id = relationObject.getValue(CustomRole.class);
                if (id > -1000) {
                    continue;
                }
                boolean hasSomeMark = false;
                for (Object obj1 : tbSet) {
                    String name = (String) obj1;
                    CustomRole customRole = CustomRoleControl.getInstance().findByCustomRoleName(name);
                    if (customRole == null) {
                        continue;
                    }
                    if (ComparatorUtils.equals(customRole.getId(), id)) {
                        hasSomeMark = true;
                        break;
                    }
                }
                if (!hasSomeMark) {
                    UserControl.getInstance().deleteSroleFromUser(newUser.getId(), relationObject.getValue(CustomRole.class));
                }
            }
        }
    }

    private void updateUserCompanyRole(boolean compareUserJobInfo, TableDataUser tableDataUser, User oldUser, User newUser) throws Exception {
        // departIDs and postIDs are filled in parallel, so index i in both lists describes one
        // wanted pair. Stored relations matching no index are removed after the missing pairs are
        // added.
        if (!compareUserJobInfo) {
            List<Long> departIDs = new ArrayList<>();
            List<Long> postIDs = new ArrayList<>();
            Set oldSet = UserControl.getInstance().getUserJobSetByUserId(oldUser.getId());
            Set tbSet = tableDataUser.getCompanyRoleSet();
            for (Object obj : tbSet) {
                boolean hasName = false;
                DepartmentNameAndPostName names = (DepartmentNameAndPostName) obj;
                // initCompanyRoleUser registers each pair with the department name already joined
                // to its parent id, the same form departmentSync stores under.
                Department department = DepartmentControl.getInstance().findDepartmentByName(names.getDepartmentName());
                // An unresolved pair is logged and left out of both lists, so a stored relation
                // for it would be removed below.
                if (department == null) {
                    FRContext.getLogger().error("department " + names.getDepartmentName() + "sync error");
                    continue;
                }
                Post post = PostControl.getInstance().getPostByName(names.getPostName());
                if (post == null) {
                    FRContext.getLogger().error("post " + names.getPostName() + "sync error");
                    continue;
                }
                departIDs.add(department.getId());
                postIDs.add(post.getId());

                for (Object obj1 : oldSet) {
                    RelationObject relationObject = (RelationObject) obj1;
                    if (ComparatorUtils.equals(relationObject.getValue(Department.class), department.getId())
                            && ComparatorUtils.equals(relationObject.getValue(Post.class), post.getId())) {
                        hasName = true;
                        break;
                    }
                }
                if (!hasName) {
                    UserControl.getInstance().addDepartmentAndPost2User(newUser.getId(), department.getId(), post.getId());
                }
            }
            // Re-read after the additions, so newly added pairs are checked too and, being in the
            // lists, are kept.
            Set tmpSet = UserControl.getInstance().getUserJobSetByUserId(oldUser.getId());
            for (Object obj : tmpSet) {
                RelationObject relationObject = (RelationObject) obj;
                boolean contains = false;
                for (int i = 0; i < departIDs.size(); i++) {
                    long tmpDepartment = departIDs.get(i);
                    long tmpPost = postIDs.get(i);
                    if (ComparatorUtils.equals(relationObject.getValue(Department.class), tmpDepartment) &&
                            ComparatorUtils.equals(relationObject.getValue(Post.class), tmpPost)) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    UserControl.getInstance().deleteDepartmentAndPostFromUser(newUser.getId(), relationObject.getValue(Department.class), relationObject.getValue(Post.class));
                }
            }
        }
    }

    private void tableDataAddUser(TableDataUser tableUser) throws Exception {
        User user = new User();
        user.setEmail(tableUser.getEmail());
        user.setUsername(tableUser.getUserName());
        user.setPassword(tableUser.getPassword());
        user.setRealname(tableUser.getName());
        user.setMobile(tableUser.getMobile());
        UserControl.getInstance().addUser(user);

        // Re-read by username to obtain the id the store assigned to the new user.
        User createdUser = UserControl.getInstance().getByUserName(user.getUsername());
        for (Object obj : tableUser.getCompanyRoleSet()) {
            DepartmentNameAndPostName names = (DepartmentNameAndPostName) obj;
            Department department = DepartmentControl.getInstance().findDepartmentByName(names.getDepartmentName());
            Post post = PostControl.getInstance().getPostByName(names.getPostName());
            // Pairs whose department or post cannot be found are skipped, and so are unknown role
            // names below.
            if (department == null || post == null) {
                continue;
            }
            long departmentId = department.getId();
            long postId = post.getId();
            UserControl.getInstance().addDepartmentAndPost2User(createdUser.getId(), departmentId, postId);
        }
        for (Object obj : tableUser.getCustomRoleSet()) {
            String name = (String) obj;
            CustomRole customRole = CustomRoleControl.getInstance().findByCustomRoleName(name);
            if (customRole == null) {
                continue;
            }
            long id = customRole.getId();
            UserControl.getInstance().addSRole(createdUser.getId(), id);
        }
    }

    /**
     * Each field counts as equal when the values match, or when one is null and the other empty.
     * For example, a table email "" against a stored null email counts as equal.
     */
    private boolean compareUserInfo(TableDataUser tableDataUser, User storedUser) throws Exception {
        boolean userNameEquals;
        boolean passwordEquals;
        boolean emailEquals;
        boolean realnameEquals;
        boolean mobileEquals;
        userNameEquals = (ComparatorUtils.equals(tableDataUser.getUserName(), storedUser.getUsername()) || compareNullAndEmptyString(tableDataUser.getUserName(), storedUser.getUsername()));
        passwordEquals = (ComparatorUtils.equals(tableDataUser.getPassword(), storedUser.getPassword()) || compareNullAndEmptyString(tableDataUser.getPassword(), storedUser.getPassword()));
        emailEquals = (ComparatorUtils.equals(tableDataUser.getEmail(), storedUser.getEmail()) || compareNullAndEmptyString(tableDataUser.getEmail(), storedUser.getEmail()));
        realnameEquals = (ComparatorUtils.equals(tableDataUser.getName(), storedUser.getRealname()) || compareNullAndEmptyString(tableDataUser.getName(), storedUser.getRealname()));
        mobileEquals = (ComparatorUtils.equals(tableDataUser.getMobile(), storedUser.getMobile()) || compareNullAndEmptyString(tableDataUser.getMobile(), storedUser.getMobile()));

        return userNameEquals && passwordEquals && emailEquals && mobileEquals && realnameEquals;
    }

    /**
     * Null and "" count as the same value in either order. Two different non-empty strings, or
     * null against "x", do not.
     */
    private boolean compareNullAndEmptyString(String value1, String value2) {
        if (value1 == null && ComparatorUtils.equals("", value2)) {
            return true;
        }
        if (value2 == null && ComparatorUtils.equals("", value1)) {
            return true;
        }
        return false;
    }

    private boolean compareUserCustomRoleInfo(TableDataUser tableDataUser, User storedUser) throws Exception {
        Set dbSet = UserControl.getInstance().getUserRoleSetByUserId(storedUser.getId());
        Set tbSet = new HashSet(tableDataUser.getCustomRoleSet());
        // With no stored relation set, the user counts as matching only when the table lists no
        // roles either.
        if (dbSet == null) {
            return tbSet.size() == 0;
        }
        // A size mismatch is decided at once. Otherwise each stored role's name must still be in
        // the copy when it is reached.
        if (tbSet.size() != dbSet.size()) {
            return false;
        }
        for (Object obj : dbSet) {
            RelationObject relationObject = (RelationObject) obj;
            CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(relationObject.getValue(CustomRole.class));
            // Names are removed from a copy, so the user's own custom-role set stays whole.
            if (tbSet.contains(customRole.getRolename())) {
                tbSet.remove(customRole.getRolename());
            } else {
                return false;
            }
        }
        return tbSet.size() == 0;
    }

    /**
     * Fails fast on a size mismatch. It then resolves each table pair to department and post ids,
     * collects every stored relation with both ids, and removes them from the fetched set. The
     * user matches when nothing is left.
     */
    private boolean compareUserCompanyRoleInfo(TableDataUser tableDataUser, User storedUser) throws Exception {
        Set dbJobSet = UserControl.getInstance().getUserJobSetByUserId(storedUser.getId());
        Set tbCompanyRoleSet = tableDataUser.getCompanyRoleSet();
        if (tbCompanyRoleSet.size() != dbJobSet.size()) {
            return false;
        }
        Set removeTmpSet = new HashSet();
        for (Object obj : tbCompanyRoleSet) {
            DepartmentNameAndPostName departmentNameAndPostName = (DepartmentNameAndPostName) obj;
            // These lookups expect departmentSync and postSync to have stored every collected
            // department and post.
            long departmentId = DepartmentControl.getInstance().findDepartmentByName(departmentNameAndPostName.getDepartmentName()).getId();
            long postId = PostControl.getInstance().getPostByName(departmentNameAndPostName.getPostName()).getId();

            for (Object obj1 : dbJobSet) {
                RelationObject relationObject = (RelationObject) obj1;
                if (ComparatorUtils.equals(relationObject.getValue(Department.class), departmentId) && ComparatorUtils.equals(relationObject.getValue(Post.class), postId)) {
                    removeTmpSet.add(relationObject);
                }
            }
        }
        for (Object o : removeTmpSet) {
            dbJobSet.remove(o);
        }
        return dbJobSet.size() == 0;
    }

    /**
     * Reads one row. A user object is made only when the username cell is non-empty, but
     * departments, posts and roles from a row with no username are still collected. Absent columns
     * and null cells leave the field as "".
     */
    private void updateEachRow(TableData tableData, int userNameIndex, int passwordIndex, int departmentIndex, int postIndex, int roleIndex, int nameIndex, int emailIndex, int mobileIndex, boolean hasPassword, boolean hasName, boolean hasEmail, boolean hasMobile, boolean hasRole, boolean hasPost, boolean hasDepartment, DataModel dataModel, int i) throws Exception {
        String password = "";
        String userName = GeneralUtils.objectToString(dataModel.getValueAt(i, userNameIndex));
        if (hasPassword) {
            Object passwordObject = dataModel.getValueAt(i, passwordIndex);
            password = passwordObject != null ? GeneralUtils.objectToString(passwordObject) : "";
        }
        TableDataUser user = null;
        if (StringUtils.isNotEmpty(userName)) {
            user = new TableDataUser(-1L, userName, password);
        }

        if (hasName) {
            Object realnameObject = dataModel.getValueAt(i, nameIndex);
            if (user != null) {
                String realname = realnameObject != null ? GeneralUtils.objectToString(realnameObject) : "";
                user.setName(realname);
            }
        }
        if (hasEmail) {
            Object emailObject = dataModel.getValueAt(i, emailIndex);
            if (user != null) {
                String email = emailObject != null ? GeneralUtils.objectToString(emailObject) : "";
                user.setEmail(email);
            }
        }
        if (hasMobile) {
            Object mobileObject = dataModel.getValueAt(i, mobileIndex);
            if (user != null) {
                String mobile = mobileObject != null ? GeneralUtils.objectToString(mobileObject) : "";
                user.setMobile(mobile);
            }
        }

        // A department/post pair is taken only when both columns are configured.
        if (hasDepartment && hasPost) {
            Object departmentObject = dataModel.getValueAt(i, departmentIndex);
            Object postObject = dataModel.getValueAt(i, postIndex);
            initCompanyRoleUser(i, tableData, dataModel, departmentObject, postObject, user);
        }

        if (hasRole) {
            Object roleObject = dataModel.getValueAt(i, roleIndex);
            initCustomRoleUser(roleObject, user);
        }

        if (user != null) {
            dealWithDuplicateUser(hasDepartment, hasRole, user);
        }
    }

    /**
     * The first row for a username is stored as is. Later rows only add their department/post
     * pairs and their custom role to it, so password, name, email and mobile always come from the
     * first row.
     */
    private void dealWithDuplicateUser(boolean hasDepartment, boolean hasRole, TableDataUser user) throws Exception {
        String userName = user.getUserName();
        if (tdUser_NameListMap.get(userName) == null) {
            tdUser_NameListMap.put(userName, user);
        } else {
            TableDataUser exist = tdUser_NameListMap.get(user.getUserName());
            if (hasDepartment) {
                for (Object obj : user.getCompanyRoleSet()) {
                    DepartmentNameAndPostName departmentNameAndPostName = (DepartmentNameAndPostName) obj;
                    exist.addCompanyRole(departmentNameAndPostName.getDepartmentName(), departmentNameAndPostName.getPostName());
                }
            }
            if (hasRole) {
                if (user.getRoleValue() != null) {
                    exist.addCustomRole(user.getRoleValue());
                }
            }
            tdUser_NameListMap.put(user.getUserName(), exist);
        }
    }

    private void initCompanyRoleUser(int i, TableData tableData, DataModel dataModel, Object departmentObject, Object postObject, TableDataUser user) throws Exception {
        // Set again on every row. Its value depends only on the table data type, so every row
        // gives the same result.
        isTreeTableDataCollection = tableData instanceof RecursionTableData;
        // A row with a null department or post cell adds no department, post or pair.
        if (departmentObject != null && postObject != null) {
            String departmentName = GeneralUtils.objectToString(departmentObject);
            String postName = GeneralUtils.objectToString(postObject);
            // The pid starts at -1. In tree mode it is replaced from the marks; in flat mode it
            // stays -1, so every flat key ends in "-1".
            Department department = new Department(departmentName, "", -1L);
            String markValue = departmentName;
            if (isTreeTableDataCollection) {// 递归表情况下特殊处理
                markValue = GeneralUtils.objectToString(dataModel.getValueAt(i, ((RecursionTableData) tableData).getMarkFieldIndex()));
                initRecursionTableDataDepartment(department, (RecursionDataModel) dataModel, i);
                // In tree mode each row puts its department again under its key, so the last row
                // for a key wins. It is also paired with the all-post entry.
                dp_nameMap.put(department.getName() + department.getPid(), department);
                dp_idMap.put(department.getId(), department);
                saveDepartmentPost(department, markValue, FSConstants.COMPANYROLE.POST_ALL_NAME, department.getPid());
            } else {
                // In flat mode the first department object seen for a name is reused for later
                // rows with that name.
                if (!dp_nameMap.containsKey(departmentName + department.getPid())) {
                    department.setParentName("");
                    dp_nameMap.put(departmentName + department.getPid(), department);
                    saveDepartmentPost(department, markValue, FSConstants.COMPANYROLE.POST_ALL_NAME, department.getPid());
                } else {
                    department = dp_nameMap.get(departmentName + department.getPid());
                }
            }

            // The first time a post name appears, it is also paired with the all-department entry.
            if (!postSet.contains(postName)) {
                postSet.add(postName);
                saveDepartmentPost(ALL_DEPARTMENT, FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, postName, ALL_DEPARTMENT.getPid());
            }
            saveDepartmentPost(department, markValue, postName, department.getPid());

            if (user != null) {
                user.setDepartmentValue(departmentName);
                user.setDepartmentPid(department.getPid());
                user.setPostValue(postName);
                // The pair is stored with the department name joined to its parent id, the same
                // form as the dp_nameMap keys.
                user.addCompanyRole(departmentName + department.getPid(), postName);
            }
        }
    }

    private void initCustomRoleUser(Object roleObject, TableDataUser user) throws Exception {
        if (roleObject != null) {
            // Blank role cells are ignored entirely.
            if (roleObject != null && StringUtils.isNotBlank(GeneralUtils.objectToString(roleObject))) {
                String role = GeneralUtils.objectToString(roleObject);
                CustomRole customRole = new CustomRole(role, null);
                if (!customRoleNameListMap.containsKey(role)) {
                    customRoleNameListMap.put(role, customRole);
                }
                if (user != null) {
                    // roleValue holds this row's role, which dealWithDuplicateUser copies onto a
                    // user seen in an earlier row.
                    user.setRoleValue(role);
                    user.addCustomRole(role);
                }
            }
        }
    }

    private void addDepartOrPostAll() {
        // Key is the all-department name followed by "-2", its pid.
        dp_nameMap.put(ALL_DEPARTMENT.getName() + ALL_DEPARTMENT.getPid(), ALL_DEPARTMENT);
        dp_idMap.put(ALL_DEPARTMENT.getId(), ALL_DEPARTMENT);
        postSet.add(FSConstants.COMPANYROLE.POST_ALL_NAME);
        saveDepartmentPost(ALL_DEPARTMENT, ALL_DEPARTMENT.getName(), FSConstants.COMPANYROLE.POST_ALL_NAME, ALL_DEPARTMENT.getPid());
    }

    private void saveDepartmentPost(Department department, String markValue, String postName, long pid) {
        // The new pair is checked against the collected values before it gets an id. Only a pair
        // with no equal entry takes the next comRoleId and is stored.
        TableDataJRole roleUser = new TableDataJRole(0L);
        roleUser.setDpName(department.getName());
        roleUser.setDpMarkValue(markValue);
        roleUser.setDpId(department.getId());
        roleUser.setPostName(postName);
        roleUser.setParentId(pid);
        if (companyRoleIDListMap.containsValue(roleUser)) {
            return;
        }
        roleUser.setId(comRoleId++);
        companyRoleIDListMap.put(roleUser.getId(), roleUser);
    }

    /**
     * 先调用prepareForTreeTableData，然后再用
     *
     * @param department
     * @param model
     * @param row
     * @throws Exception
     */
    public void initRecursionTableDataDepartment(Department department, RecursionDataModel model, int row) throws Exception {
        // Sets the department's id and pid from the tree marks. An empty parent mark becomes "-1",
        // with an empty parent name. Otherwise the parent name is the department name recorded for
        // the parent mark. Example: mark "12" with an empty parent gives id 12 and pid -1.
        int fieldIndex = model.getMarkField();
        int parentIndex = model.getParentMarkField();
        if (parentIndex < 0) {// 没有父结点标识列的情况
            String markValue = GeneralUtils.objectToString(model.getValueAt(row, fieldIndex));
            String parentMarkValue = model.getParentValue(row);
            if (StringUtils.isEmpty(parentMarkValue)) {
                parentMarkValue = DEFAULTPARENTIDSTRINGTYPE;
                department.setParentName("");
            } else {
                department.setParentName(markDepartment.get(parentMarkValue));
            }
            department.setId(genIdFromString(markValue));
            department.setPid(genIdFromString(parentMarkValue));
        } else {
            String markValue = GeneralUtils.objectToString(model.getValueAt(row, fieldIndex));
            Object obj = model.getValueAt(row, parentIndex);
            // A null parent cell goes straight to "-1" and does not take the empty-mark branch
            // below.
            String parentMarkValue = obj == null ? DEFAULTPARENTIDSTRINGTYPE : GeneralUtils.objectToString(obj);
            if (StringUtils.isEmpty(parentMarkValue)) {
                parentMarkValue = DEFAULTPARENTIDSTRINGTYPE;
                department.setParentName("");
            } else {
                department.setParentName(markDepartment.get(parentMarkValue));
            }
            department.setId(genIdFromString(markValue));
            department.setPid(genIdFromString(parentMarkValue));
        }
    }

    /**
     * 如果这个表示标识名称带了一个数字这把这个数字作为其真实id号，否则为其生成一个不会与下面带了真实id号的名称id号重复的id号
     *
     * @param value
     * @return 既参与树结构又是真实部门的id号 或者 不为存在的父部门建立的虚无的真实id
     */
    private long genIdFromString(String value) throws Exception {
        // A mark that parses as a long is used as its own id, including "-1" for roots. It is
        // recorded in departIdMap unless that id is already reserved.
        try {
            long id = Long.parseLong(value);
            if (!excludeId.contains(id)) {
                departIdMap.put(value, id);
            }
            return id;
        } catch (Exception e) {
        }

        // For a non-numeric mark, an existing store department with the same name and parent path
        // supplies the id, and that id is reserved.
        String departmentName = markDepartment.get(value);
        String parentName = getFullParentName(value);
        Department department = DepartmentControl.getInstance().findDepartmentByNameAndParentName(departmentName, parentName);

        if (department != null) {
            long id = department.getId();
            excludeId.add(id);
            departIdMap.put(value, id);
            return id;
        } else {
            // The same mark always gets back the id generated for it the first time.
            Long id = departIdMap.get(value);
            if (id != null) {
                return id;
            }
            // Candidates start at the map size plus one and step past ids already mapped or taken
            // by numeric marks. Example: departIdMap {"A"→1, "B"→3} and special {4} start at 3,
            // which is taken, so 4, which is in special, so 5, which is assigned.
            id = departIdMap.size() + 1L;
            while (true) {
                if (departIdMap.containsValue(id) || special.contains(id)) {
                    id++;
                    continue;
                } else {
                    excludeId.add(id);
                    departIdMap.put(value, id);
                    return id;
                }
            }
        }
    }

    /**
     * 获得部门的全名
     *
     * @param markValue
     * @return
     */
    private String getFullParentName(String markValue) {
        // Joins ancestor names from the nearest parent upward with no separator. With C→B→A, A
        // having no parent, B named "Sales" and A named "Head", the result for C is "SalesHead".
        // It returns "" when there is no parent and null when a mark repeats on the way up.
        String parentMarkValue = markDepAndParentDep.get(markValue);
        if (parentMarkValue == null || ComparatorUtils.equals("", parentMarkValue)) {
            return "";
        } else {
            Set<String> set = new HashSet<>();
            set.add(parentMarkValue);
            StringBuilder parentName = new StringBuilder();
            parentName.append(markDepartment.get(parentMarkValue));
            String parentParentMarkValue = markDepAndParentDep.get(parentMarkValue);
            while (parentParentMarkValue != null && !ComparatorUtils.equals("", parentParentMarkValue)) {
                String name = markDepartment.get(parentParentMarkValue);
                // Parent marks with no recorded name add nothing to the string, but the walk
                // continues past them.
                if (name != null) {
                    parentName.append(name);
                }
                if (set.contains(parentParentMarkValue)) {
                    return null;// 部门中出现环的现象
                } else {
                    set.add(parentParentMarkValue);
                }
                parentParentMarkValue = markDepAndParentDep.get(parentParentMarkValue);
            }
            return parentName.toString();
        }
    }
}
