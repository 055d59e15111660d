/*
 * Checks the tree form of the table-data sync, where each source row carries a department mark and
 * its parent's mark, so departments form a hierarchy rather than a flat list. The tests check the
 * parents found and that numeric marks become department ids. They check that a second sync
 * changes nothing, that a cycle or a mark with two names leaves the data as it was with a logged
 * error, and that without a parent column parents are found by mark prefix.
 */
package com.fr.fs.cache.tabledata;

import com.fr.TestSupport;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static com.fr.TestSupport.rows;
import static com.fr.TestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TableDataSyncTreeTest {
    /**
     * Each department with its parent's name, leaving out the catch-all one (pid -2); a top-level
     * department shows null, as the left join finds no department for pid -1.
     */
    private static final String TREE = "SELECT d.name, p.name FROM fr_department d LEFT JOIN fr_department p ON d.pid = p.id WHERE d.pid <> -2 ORDER BY 1";
    private static final String LINKS = "SELECT u.username, d.name FROM fr_user_departmentpost l JOIN fr_user u ON l.userid = u.id "
            + "JOIN fr_department d ON l.departmentid = d.id ORDER BY 1";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        sql("CREATE TABLE src_tree (username VARCHAR, password VARCHAR, department VARCHAR, post VARCHAR, mark VARCHAR, parentmark VARCHAR)");
        // Data source tree reads from the rows query, and columns 4 and 5 hold the mark and the
        // parent mark.
        TestSupport.setSettings("usersource.tabledata", "true", "usersource.dsname", "tree", "tabledata.rows.sql", "SELECT * FROM src_tree",
                "tabledata.tree.source", "rows", "tabledata.tree.mark", "4", "tabledata.tree.parentmark", "5",
                "usersource.username", "0", "usersource.password", "1", "usersource.department", "2", "usersource.post", "3");
    }

    private void sync() {
        new TableDataSyncThread(new TableDataSyncAction()).run();
    }

    private List<String> snapshot() throws Exception {
        // Departments, users and links in id order, compared whole to prove that a sync changed
        // nothing.
        List<String> all = rows("SELECT * FROM fr_department ORDER BY id");
        all.addAll(rows("SELECT * FROM fr_user ORDER BY id"));
        all.addAll(rows("SELECT * FROM fr_user_departmentpost ORDER BY userid"));
        return all;
    }

    @Test
    public void storesTheTreeAndKeepsItsIds() throws Exception {
        // A null parent mark and an empty one both make a top-level department: HQ and Lab.
        sql("INSERT INTO src_tree VALUES ('ann', 'a', 'HQ', 'Boss', '1', NULL), ('ben', 'b', 'Sales', 'Clerk', 'S', '1'), "
                + "('cat', 'c', 'East', 'Clerk', 'E', 'S'), ('dan', 'd', 'IT', 'Engineer', '5', '1'), ('eve', 'e', 'Lab', 'Boss', 'L', '')");
        sync();
        assertEquals(Arrays.asList("East|Sales", "HQ|null", "IT|HQ", "Lab|null", "Sales|HQ"), rows(TREE));
        // The numeric marks 1 and 5 become the ids of HQ and IT.
        assertEquals(Arrays.asList("HQ|1", "IT|5"), rows("SELECT name, id FROM fr_department WHERE name IN ('HQ', 'IT') ORDER BY 1"));
        assertEquals(Arrays.asList("HQ", "Lab"), rows("SELECT name FROM fr_department WHERE pid = -1 ORDER BY 1"));
        assertEquals(Arrays.asList("ann|HQ", "ben|Sales", "cat|East", "dan|IT", "eve|Lab"), rows(LINKS));

        List<String> first = snapshot();
        sync();
        // The second sync over the same source must keep every id and row.
        assertEquals(first, snapshot());
    }

    @Test
    public void refusesACycleOrAMarkWithTwoNames() throws Exception {
        List<String> errors = new ArrayList<>();
        // Collects every message logged to com.fr, where FRLogger writes, so the reasons for
        // refusing can be checked.
        Logger.getLogger("com.fr").addHandler(new Handler() {
            public void publish(LogRecord record) {
                errors.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        sql("INSERT INTO src_tree VALUES ('ann', 'a', 'HQ', 'Boss', '1', NULL), ('ben', 'b', 'Sales', 'Clerk', 'S', '1')");
        sync();
        List<String> before = snapshot();

        sql("INSERT INTO src_tree VALUES ('cat', 'c', 'East', 'Clerk', 'E', 'S')");
        // HQ's parent becomes East, closing the loop HQ, Sales, East, HQ.
        sql("UPDATE src_tree SET parentmark = 'E' WHERE mark = '1'");
        sync();
        // The refused sync writes nothing, so the data still matches the earlier snapshot, and
        // exactly one error is logged.
        assertEquals(before, snapshot());
        assertEquals(Arrays.asList("Tree Table Data exists department circle"), errors);

        // Breaks the loop, then gives mark S a second name, Other, besides Sales.
        sql("UPDATE src_tree SET parentmark = NULL WHERE mark = '1'");
        sql("INSERT INTO src_tree VALUES ('fay', 'f', 'Other', 'Clerk', 'S', '1')");
        sync();
        assertEquals(before, snapshot());
        // The second message names the mark that carries two names.
        assertTrue(errors.get(1), errors.get(1).contains("Tree mark S consists of two department name"));
    }

    @Test
    public void findsParentsByMarkPrefixWithoutAParentColumn() throws Exception {
        // A parent-mark index of -1 means no parent column, so a parent is found through its mark
        // being a prefix of the child's: HSE gets Sales (HS) rather than HQ (H).
        System.setProperty("tabledata.tree.parentmark", "-1");
        sql("INSERT INTO src_tree (username, department, post, mark) VALUES ('ann', 'HQ', 'Boss', 'H'), ('ben', 'Sales', 'Clerk', 'HS'), "
                + "('cat', 'East', 'Clerk', 'HSE'), ('dan', 'IT', 'Engineer', 'HI')");
        sync();
        assertEquals(Arrays.asList("East|Sales", "HQ|null", "IT|HQ", "Sales|HQ"), rows(TREE));
    }
}
