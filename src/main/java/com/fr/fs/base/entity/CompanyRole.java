/*
 * Holds one company role: a department id and a post id paired together, with a description.
 * CompanyRoleControl fills every field from fr_companyrole rows; on insert it writes every field
 * except the id.
 */
package com.fr.fs.base.entity;

public class CompanyRole {
    private long id;
    private long departmentId;
    private long postId;
    private String description;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
