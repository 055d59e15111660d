/*
 * Checks the se_setfilename command, which renames a file entry from the JSON in
 * setScheduleFileName only when a schedule link output points at it, and answers with the entry's
 * id and new name. It also checks the errors for an unlinked entry and for a user without the
 * module.
 */
package com.fr.schedule.web;

import com.fr.TestSupport;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionServlet;
import org.junit.Test;

import javax.servlet.ServletException;
import java.util.Arrays;

import static com.fr.TestSupport.call;
import static com.fr.TestSupport.rows;
import static com.fr.TestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ScheduleSetFileNameActionTest {

    @Test
    public void renamesOnlyALinkedEntry() throws Exception {
        TestSupport.resetDatabase();
        ActionServlet servlet = new ActionServlet();
        servlet.init();
        sql("INSERT INTO fr_fileentry VALUES (1, 'report', 'out/report.pdf'), (2, 'other', 'out/other.pdf')");
        sql("INSERT INTO fr_schedule_linkoutput (fileentryid) VALUES (1)");

        // Entry 1 is linked, so it is renamed and the answer holds its id and new name.
        String answer = call(servlet, "admin", "cmd", "se_setfilename", "setScheduleFileName", "{\"id\":1,\"name\":\"monthly\"}");
        assertTrue(answer, new JSONObject("{id: 1, name: 'monthly'}").similar(new JSONObject(answer)));
        // Entry 2 exists but has no link, so the answer is an error and the entry stays as it was.
        answer = call(servlet, "admin", "cmd", "se_setfilename", "setScheduleFileName", "{\"id\":2,\"name\":\"x\"}");
        assertEquals("{\"error\":\"can not find the output file, maybe has deleted by other user, please refresh the page\"}", answer);
        sql("INSERT INTO fr_user (id, username) VALUES (7, 'joe')");
        try {
            // joe lacks the module, so the call fails before writing.
            call(servlet, "joe", "cmd", "se_setfilename", "setScheduleFileName", "{\"id\":1,\"name\":\"joes\"}");
            fail("joe holds no module");
        } catch (ServletException e) {
            assertTrue(e.getCause() instanceof NoPrivilegeException);
        }
        // Only entry 1 changed, to the admin's name; joe's attempt left nothing and no path
        // changed.
        assertEquals(Arrays.asList("1|monthly|out/report.pdf", "2|other|out/other.pdf"), rows("SELECT * FROM fr_fileentry ORDER BY id"));
    }
}
