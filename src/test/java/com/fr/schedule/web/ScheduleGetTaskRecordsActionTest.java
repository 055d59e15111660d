/*
 * Checks the get_task_log command, which answers with JSON holding a total and a page of schedule
 * records in a date range, newest first. Requests go through a real ActionServlet on the in-memory
 * database with mocked requests. The tests cover the type and task-name filters, paging, the
 * default range, the module privilege check and two different queries answered at the same time.
 */
package com.fr.schedule.web;

import com.fr.TestSupport;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionServlet;
import org.junit.Before;
import org.junit.Test;

import javax.servlet.ServletException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static com.fr.TestSupport.call;
import static com.fr.TestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ScheduleGetTaskRecordsActionTest {
    private final ActionServlet servlet = new ActionServlet();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        servlet.init();
        // Columns are trace, task name, type, message, detail and log time, as the expected JSON
        // shows; first and last sit just inside the two-day range, before and after just outside,
        // and sap (type 9) and other (type 3) fall inside it.
        sql("INSERT INTO fr_schedulerecord VALUES ('before', 'daily', 7, 'm', 'd', TIMESTAMP '2026-11-30 23:59:59'), "
                + "('first', 'daily', 7, 'm', 'd', TIMESTAMP '2026-12-01 00:00:00'), "
                + "('last', 'weekly', 8, 'failed', 'trace', TIMESTAMP '2026-12-02 23:59:59'), "
                + "('after', 'daily', 7, 'm', 'd', TIMESTAMP '2026-12-03 00:00:00'), "
                + "('sap', 'sap', 9, 'm', 'd', TIMESTAMP '2026-12-02 12:00:00'), "
                + "('other', 'daily', 3, 'm', 'd', TIMESTAMP '2026-12-02 12:00:00')");
    }

    private String traces(String answer) {
        StringBuilder traces = new StringBuilder();
        JSONObject result = new JSONObject(answer);
        // The records hold org.json objects, so each is cast to the base type.
        for (Object record : result.getJSONArray("records")) {
            traces.append(((org.json.JSONObject) record).getString("trace")).append(' ');
        }
        // Gives "total: traces", for example "2: last first" for two matches listed newest first.
        return result.getInt("total") + ": " + traces.toString().trim();
    }

    private String records(String... parameters) throws Exception {
        String[] all = new String[parameters.length + 6];
        // Prepends the command and a fixed two-day range; a repeated startdate among the extra
        // parameters is stubbed later and so wins.
        System.arraycopy(new String[]{"cmd", "get_task_log", "startdate", "2026-12-01", "enddate", "2026-12-02"}, 0, all, 0, 6);
        System.arraycopy(parameters, 0, all, 6, parameters.length);
        // admin passes the privilege check, as the passing tests show.
        return call(servlet, "admin", all);
    }

    @Test
    public void listsTheDaysRecordsNewestFirst() throws Exception {
        String answer = records("start", "0", "count", "10");
        // The end date covers its whole day, down to the last second; sap and other are in range
        // yet left out by type, and before and after by time.
        assertEquals("2: last first", traces(answer));
        org.json.JSONObject last = new JSONObject(answer).getJSONArray("records").getJSONObject(0);
        // logtime comes back formatted to the second.
        assertTrue(last.toString(), new JSONObject("{msg: 'failed', trace: 'last', detailmsg: 'trace', taskname: 'weekly', type: 8, "
                + "logtime: '2026-12-02 23:59:59'}").similar(last));
    }

    @Test
    public void choosesTypesNamesAndPage() throws Exception {
        // issapsyn switches the query to the type-9 records alone.
        assertEquals("1: sap", traces(records("start", "0", "count", "10", "issapsyn", "true")));
        // taskname takes a comma-separated list; daily matches first, and last, a weekly task not
        // listed, drops out.
        assertEquals("1: first", traces(records("start", "0", "count", "10", "taskname", "daily,monthly")));
        // start 1 skips the newest record while the total still counts both.
        assertEquals("2: first", traces(records("start", "1", "count", "5")));
    }

    @Test
    public void defaultRangeEndsAfterToday() throws Exception {
        sql("INSERT INTO fr_schedulerecord VALUES ('today', 'daily', 7, 'm', 'd', CURRENT_TIMESTAMP)");
        // Without startdate or enddate the range reaches at least to now, so the record stamped
        // now counts, and count 1 returns it alone out of 5 type-7 and type-8 records.
        String answer = call(servlet, "admin", "cmd", "get_task_log", "start", "0", "count", "1");
        assertEquals("5: today", traces(answer));
    }

    @Test
    public void refusesUserWithoutTheModule() throws Exception {
        // joe has a platform user but no role, so the command fails with a NoPrivilegeException as
        // the cause of the ServletException.
        sql("INSERT INTO fr_user (id, username) VALUES (7, 'joe')");
        try {
            call(servlet, "joe", "cmd", "get_task_log", "start", "0", "count", "10");
            fail("joe holds no module");
        } catch (ServletException e) {
            assertTrue(e.getCause() instanceof NoPrivilegeException);
        }
        sql("INSERT INTO fr_customrole (id, rolename) VALUES (1, 'schedulers')");
        sql("INSERT INTO fr_user_customrole VALUES (7, 1)");
        // Module 16, granted through custom role 1, is enough for joe to see the same two records.
        sql("INSERT INTO fr_customrole_module VALUES (1, 16)");
        assertEquals("2: last first", traces(records("start", "0", "count", "10")));
    }

    @Test
    public void answersTwoRangesAtOnce() throws Exception {
        // Adds 3000 type-7 records a second apart, named r1 to r3000, all earlier than the fixed
        // rows.
        sql("INSERT INTO fr_schedulerecord SELECT 'r' || x, 'daily', 7, 'm', 'd', DATEADD(SECOND, x, TIMESTAMP '2026-11-01 00:00:00') FROM SYSTEM_RANGE(1, 3000)");
        ExecutorService pool = Executors.newFixedThreadPool(2);
        List<Future<String>> answers = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Two threads run a paged query and a wide one alternately, so requests overlap and
            // must keep their answers apart.
            answers.add(pool.submit(() -> traces(records("start", "0", "count", "10"))));
            answers.add(pool.submit(() -> traces(records("startdate", "2026-11-01"))));
        }
        for (int i = 0; i < answers.size(); i += 2) {
            assertEquals("2: last first", answers.get(i).get());
            // The wide range holds the 3000 added records plus before, first and last, 3003 in
            // all, and with no start or count its page is empty.
            assertEquals("3003: ", answers.get(i + 1).get());
        }
        pool.shutdown();
    }
}
