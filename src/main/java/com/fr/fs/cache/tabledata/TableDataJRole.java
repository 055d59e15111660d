/*
 * Carries one department-and-post role read from table data. The id is given at construction;
 * every other field is filled by setters. Equality ignores the mark value, the department id and
 * the description as well as the id, so a HashSet or HashMap merges roles that differ only in
 * those fields.
 */
package com.fr.fs.cache.tabledata;

import java.util.Objects;

/**
 * A company role that the table data gives: a department and a post. Two are the same when their
 * department name, parent id and post name are, whatever their ids.
 */
public class TableDataJRole {
    private long id;
    private String dpName;
    private String dpMarkValue;
    /**
     * Boxed, so it stays null until setDpId is called.
     */
    private Long dpId;
    private String postName;
    /**
     * Part of equality, so two roles with the same department and post names under different
     * parents stay distinct.
     */
    private long parentId;
    private String description;

    public TableDataJRole(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDpName() {
        return dpName;
    }

    public void setDpName(String dpName) {
        this.dpName = dpName;
    }

    public void setDpMarkValue(String dpMarkValue) {
        this.dpMarkValue = dpMarkValue;
    }

    public void setDpId(Long dpId) {
        this.dpId = dpId;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableDataJRole)) {
            return false;
        }
        TableDataJRole other = (TableDataJRole) o;
        // Example: Sales/Manager under parent 3 with id 7 equals Sales/Manager under parent 3 with
        // id 9, but not Sales/Manager under parent 4.
        return parentId == other.parentId && Objects.equals(dpName, other.dpName) && Objects.equals(postName, other.postName);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so roles merged by equals also share
        // a hash.
        return Objects.hash(dpName, parentId, postName);
    }
}
