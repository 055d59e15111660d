/*
 * Reads, adds and deletes posts in fr_post through DBRecordManager, building each Post from its id
 * and postname with one shared row reader. Lookups by id or name yield null when no row matches.
 * addPost writes only the name and leaves the id to the table.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.Post;
import com.fr.record.DBRecordManager;

import java.util.List;

public class PostControl {
    private static final PostControl INSTANCE = new PostControl();
    private static final DBRecordManager.RowReader<Post> ROW = rs -> {
        Post post = new Post();
        post.setId(rs.getLong("id"));
        post.setPostname(rs.getString("postname"));
        return post;
    };

    public static PostControl getInstance() {
        return INSTANCE;
    }

    public List<Post> getAllPost() throws Exception {
        return DBRecordManager.getDB().query("SELECT * FROM fr_post ORDER BY id", ROW);
    }

    public String getPostName(long id) throws Exception {
        Post post = DBRecordManager.getDB().queryOne("SELECT * FROM fr_post WHERE id = ?", ROW, id);
        // A missing post gives null rather than throwing.
        return post == null ? null : post.getPostname();
    }

    public Post getPostByName(String postname) throws Exception {
        // No ORDER BY is given, so if several posts share a name, the one returned is not fixed by
        // this SQL.
        return DBRecordManager.getDB().queryOne("SELECT * FROM fr_post WHERE postname = ?", ROW, postname);
    }

    public void addPost(Post post) throws Exception {
        // The Post's id is not written and is not updated after the insert.
        DBRecordManager.getDB().update("INSERT INTO fr_post (postname) VALUES (?)", post.getPostname());
    }

    public void deletePost(long id) throws Exception {
        DBRecordManager.getDB().update("DELETE FROM fr_post WHERE id = ?", id);
    }
}
