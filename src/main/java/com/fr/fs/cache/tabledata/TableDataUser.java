/*
 * Builds up one user from table data. The id, user name and password come at construction, and the
 * profile fields through setters. Each department-and-post pair and each custom role name is added
 * to a set, so a pair or a name seen on several rows is kept once. The single-value department,
 * post and role fields sit beside the sets and are set separately.
 */
package com.fr.fs.cache.tabledata;

import java.util.HashSet;
import java.util.Set;

/**
 * A user as the table data gives it, with the department-and-post pairs (the department by its
 * name-plus-parent-id key) and the custom role names of all its rows.
 */
public class TableDataUser {
    private long id;
    private String userName;
    private String password;
    private String name;
    private String email;
    private String mobile;
    private String departmentValue;
    private long departmentPid;
    private String postValue;
    private String roleValue;
    /**
     * Elements are compared by both names through DepartmentNameAndPostName, so ("Sales",
     * "Manager") added twice is one element; insertion order is not kept.
     */
    private final Set<DepartmentNameAndPostName> companyRoleSet = new HashSet<>();
    /**
     * Role names compare as exact strings, so "Admin" and "admin" are two entries.
     */
    private final Set<String> customRoleSet = new HashSet<>();

    public TableDataUser(long id, String userName, String password) {
        this.id = id;
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setDepartmentValue(String departmentValue) {
        this.departmentValue = departmentValue;
    }

    public void setDepartmentPid(long departmentPid) {
        this.departmentPid = departmentPid;
    }

    public void setPostValue(String postValue) {
        this.postValue = postValue;
    }

    public String getRoleValue() {
        return roleValue;
    }

    public void setRoleValue(String roleValue) {
        this.roleValue = roleValue;
    }

    /**
     * Returns the live set, not a copy, so anything the caller adds or removes shows here.
     */
    public Set<DepartmentNameAndPostName> getCompanyRoleSet() {
        return companyRoleSet;
    }

    public void addCompanyRole(String departmentName, String postName) {
        // Wraps the two names in a new pair each time; adding a pair already present leaves the
        // set unchanged.
        companyRoleSet.add(new DepartmentNameAndPostName(departmentName, postName));
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<String> getCustomRoleSet() {
        return customRoleSet;
    }

    public void addCustomRole(String roleName) {
        customRoleSet.add(roleName);
    }
}
