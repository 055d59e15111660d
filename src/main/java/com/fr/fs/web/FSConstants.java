/*
 * Names of the catch-all department and post rows that the sync tests expect.
 */
package com.fr.fs.web;

public interface FSConstants {

    interface COMPANYROLE {
        String DEPARTMENT_ALL_NAME = "All Departments";
        String POST_ALL_NAME = "All Posts";
    }
}
