/*
 * Holds a post's id and name as PostControl reads them from fr_post; addPost writes only the name.
 */
package com.fr.fs.base.entity;

public class Post {
    private long id;
    private String postname;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
    }
}
