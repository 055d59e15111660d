/*
 * Checks that a table-data sync copies a flat user table into the platform's user, department,
 * post, company-role and custom-role tables, and that a later sync follows the source's changes.
 * The settings map source columns 0 to 5 onto user fields and name a data source backed by a query
 * over src_users. sync runs the thread's body on the calling thread, so the database can be
 * checked as soon as it returns.
 */
package com.fr.fs.cache.tabledata;

import com.fr.TestSupport;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static com.fr.TestSupport.rows;
import static com.fr.TestSupport.sql;
import static org.junit.Assert.assertEquals;

public class TableDataSyncActionTest {
    /**
     * Each user's department and post pair, joined by name and sorted so the ids assigned do not
     * matter.
     */
    private static final String LINKS = "SELECT u.username, d.name, p.postname FROM fr_user_departmentpost l JOIN fr_user u ON l.userid = u.id "
            + "JOIN fr_department d ON l.departmentid = d.id JOIN fr_post p ON l.postid = p.id ORDER BY 1, 2, 3";
    private static final String ROLES = "SELECT u.username, r.rolename FROM fr_user_customrole l JOIN fr_user u ON l.userid = u.id "
            + "JOIN fr_customrole r ON l.customroleid = r.id ORDER BY 1, 2";
    /**
     * Department and post names of every company role, catch-all entries included.
     */
    private static final String COMPANY_ROLES = "SELECT d.name, p.postname FROM fr_companyrole c JOIN fr_department d ON c.departmentid = d.id "
            + "JOIN fr_post p ON c.postid = p.id ORDER BY 1, 2";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        sql("CREATE TABLE src_users (username VARCHAR, password VARCHAR, realname VARCHAR, department VARCHAR, post VARCHAR, role VARCHAR)");
        // Data source users resolves through tabledata.users.sql, and each index is a column
        // position counted from 0 in that query's result, here the src_users columns in order.
        TestSupport.setSettings("usersource.tabledata", "true", "usersource.dsname", "users", "tabledata.users.sql", "SELECT * FROM src_users",
                "usersource.username", "0", "usersource.password", "1", "usersource.name", "2", "usersource.department", "3",
                "usersource.post", "4", "usersource.role", "5");
    }

    private void sync() {
        // run, not start, so the sync is done before the assertions.
        new TableDataSyncThread(new TableDataSyncAction()).run();
    }

    @Test
    public void storesTheTableAndFollowsItsChanges() throws Exception {
        // alice appears twice with different posts and roles, and the last row has an empty user
        // name.
        sql("INSERT INTO src_users VALUES ('alice', 'a1', 'Alice', 'Sales', 'Manager', 'A'), ('alice', 'a1', 'Alice', 'Sales', 'Clerk', 'C'), "
                + "('bob', 'b1', 'Bob', 'Sales', 'Clerk', 'A'), ('carol', 'c1', 'Carol', 'IT', 'Engineer', 'B'), ('', '', '', 'IT', 'Tester', NULL)");
        sync();
        // Users merge by name, so alice appears once, and the row with the empty name makes no
        // user.
        assertEquals(Arrays.asList("alice|a1|Alice", "bob|b1|Bob", "carol|c1|Carol"), rows("SELECT username, password, realname FROM fr_user ORDER BY 1"));
        // In a flat source every real department has pid -1, and the catch-all has -2.
        assertEquals(Arrays.asList("All Departments|-2", "IT|-1", "Sales|-1"), rows("SELECT name, pid FROM fr_department ORDER BY 1"));
        // Each department gets an All Posts role, and All Departments pairs with every post seen,
        // Tester from the nameless row included; posts are not paired across departments, so IT
        // gets no Clerk.
        assertEquals(Arrays.asList("All Departments|All Posts", "All Departments|Clerk", "All Departments|Engineer", "All Departments|Manager",
                "All Departments|Tester", "IT|All Posts", "IT|Engineer", "IT|Tester", "Sales|All Posts", "Sales|Clerk", "Sales|Manager"), rows(COMPANY_ROLES));
        // The nameless row adds no link, though its department and post still count above.
        assertEquals(Arrays.asList("alice|Sales|Clerk", "alice|Sales|Manager", "bob|Sales|Clerk", "carol|IT|Engineer"), rows(LINKS));
        assertEquals(Arrays.asList("alice|A", "alice|C", "bob|A", "carol|B"), rows(ROLES));
        // One id per distinct role name, counting down from -1000.
        assertEquals(Arrays.asList("-1002", "-1001", "-1000"), rows("SELECT id FROM fr_customrole ORDER BY 1"));

        // Replacing the whole source shows the second sync removes what is gone.
        sql("DELETE FROM src_users");
        // alice now has one post and two roles over two rows and a new password; carol, IT and
        // every post but Manager drop out.
        sql("INSERT INTO src_users VALUES ('alice', 'a2', 'Alice', 'Sales', 'Manager', 'C'), ('alice', 'a2', 'Alice', 'Sales', 'Manager', 'B'), "
                + "('bob', 'b1', 'Bob', 'Sales', 'Manager', 'B')");
        sync();
        // The new password replaces the old one and carol's user is removed.
        assertEquals(Arrays.asList("alice|a2|Alice", "bob|b1|Bob"), rows("SELECT username, password, realname FROM fr_user ORDER BY 1"));
        assertEquals(Arrays.asList("All Departments", "Sales"), rows("SELECT name FROM fr_department ORDER BY 1"));
        assertEquals(Arrays.asList("All Posts", "Manager"), rows("SELECT postname FROM fr_post ORDER BY 1"));
        // Company roles of removed departments and posts go too.
        assertEquals(Arrays.asList("All Departments|All Posts", "All Departments|Manager", "Sales|All Posts", "Sales|Manager"), rows(COMPANY_ROLES));
        assertEquals(Arrays.asList("alice|Sales|Manager", "bob|Sales|Manager"), rows(LINKS));
        // alice keeps both roles from her two rows, and A, now used by no one, leaves
        // fr_customrole.
        assertEquals(Arrays.asList("alice|B", "alice|C", "bob|B"), rows(ROLES));
        assertEquals(Arrays.asList("B", "C"), rows("SELECT rolename FROM fr_customrole ORDER BY 1"));
    }

    @Test
    public void keepsTheRootManagerAndRolesAboveTheSyncRange() throws Exception {
        // This admin row must come through both syncs unchanged, password x and no real name,
        // though the source gives it other values.
        sql("INSERT INTO fr_user (username, password) VALUES ('admin', 'x')");
        // Id -5 lies above the range the sync hands out, which counts down from -1000, so it must
        // survive though no source row names it.
        sql("INSERT INTO fr_customrole (id, rolename) VALUES (-5, 'Legacy')");
        sql("INSERT INTO src_users VALUES ('admin', 'y', 'Root', 'Sales', 'Clerk', 'A'), ('dave', 'd1', 'Dave', 'Sales', 'Clerk', 'A')");
        // With usersource.tabledata false the sync must write nothing, though the data source name
        // is still set.
        System.setProperty("usersource.tabledata", "false");
        sync();
        assertEquals(Collections.singletonList("admin|x|null"), rows("SELECT username, password, realname FROM fr_user ORDER BY 1"));
        // Not even the catch-all department is created.
        assertEquals(Collections.emptyList(), rows("SELECT name FROM fr_department"));

        System.setProperty("usersource.tabledata", "true");
        sync();
        // Switched back on, the sync adds dave and still leaves admin's row as it was.
        assertEquals(Arrays.asList("admin|x|null", "dave|d1|Dave"), rows("SELECT username, password, realname FROM fr_user ORDER BY 1"));
        // Role A takes -1000, the top of the range.
        assertEquals(Arrays.asList("-1000|A", "-5|Legacy"), rows("SELECT id, rolename FROM fr_customrole ORDER BY 1"));
    }
}
