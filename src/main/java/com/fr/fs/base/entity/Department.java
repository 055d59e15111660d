/*
 * Holds a department's name, parent id and a parent name. The id is a boxed Long, so addDepartment
 * can tell that no id was given and assign one. Departments read by DepartmentControl carry an
 * empty parent name, because its row reader passes "".
 */
package com.fr.fs.base.entity;

public class Department {
    private Long id;
    private String name;
    private String parentName;
    private long pid;

    public Department(long id, String name, String parentName, long pid) {
        this(name, parentName, pid);
        this.id = id;
    }

    public Department(String name, String parentName, long pid) {
        this.name = name;
        this.parentName = parentName;
        this.pid = pid;
    }

    /**
     * Null until the department is stored, unless it was given one.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }
}
