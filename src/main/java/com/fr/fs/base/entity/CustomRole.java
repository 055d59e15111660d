/*
 * Holds a custom role's name and description, both fixed at construction. CustomRoleControl sets
 * the id after reading a row or before inserting a new role.
 */
package com.fr.fs.base.entity;

public class CustomRole {
    private long id;
    private String rolename;
    private String description;

    public CustomRole(String rolename, String description) {
        this.rolename = rolename;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRolename() {
        return rolename;
    }

    public String getDescription() {
        return description;
    }
}
