/*
 * Holds one user's fields as UserControl reads them from fr_user and writes them back. addUser
 * does not write the id, and update takes the id as a separate argument, so the id set on a new
 * User has no effect on insert.
 */
package com.fr.fs.base.entity;

public class User {
    private long id;
    private String username;
    private String password;
    private String realname;
    private String mobile;
    private String email;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
