/*
 * Pairs a department name with a post name as a value. Two pairs are equal when both names are
 * equal, nulls included, so a set keeps each pair once.
 */
package com.fr.fs.cache.tabledata;

import java.util.Objects;

public class DepartmentNameAndPostName {
    private final String departmentName;
    private final String postName;

    public DepartmentNameAndPostName(String departmentName, String postName) {
        this.departmentName = departmentName;
        this.postName = postName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getPostName() {
        return postName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DepartmentNameAndPostName && Objects.equals(departmentName, ((DepartmentNameAndPostName) o).departmentName)
                && Objects.equals(postName, ((DepartmentNameAndPostName) o).postName);
    }

    @Override
    public int hashCode() {
        // Hashes the same two names that equals compares, so equal pairs fall in the same bucket.
        return Objects.hash(departmentName, postName);
    }
}
