package com.fr.schedule.web;

import com.fr.TestSupport;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionServlet;
import org.junit.Test;

import java.util.Arrays;

import static com.fr.TestSupport.call;
import static com.fr.TestSupport.rows;
import static com.fr.TestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScheduleSetFileNameActionTest {

    @Test
    public void renamesOnlyALinkedEntry() throws Exception {
        TestSupport.resetDatabase();
        ActionServlet servlet = new ActionServlet();
        servlet.init();
        sql("INSERT INTO fr_fileentry VALUES (1, 'report', 'out/report.pdf'), (2, 'other', 'out/other.pdf')");
        sql("INSERT INTO fr_schedule_linkoutput (fileentryid) VALUES (1)");

        String answer = call(servlet, "admin", "cmd", "se_setfilename", "setScheduleFileName", "{\"id\":1,\"name\":\"monthly\"}");
        assertTrue(answer, new JSONObject("{id: 1, name: 'monthly'}").similar(new JSONObject(answer)));
        answer = call(servlet, "admin", "cmd", "se_setfilename", "setScheduleFileName", "{\"id\":2,\"name\":\"x\"}");
        assertEquals("{\"error\":\"can not find the output file, maybe has deleted by other user, please refresh the page\"}", answer);
        assertEquals(Arrays.asList("1|monthly|out/report.pdf", "2|other|out/other.pdf"), rows("SELECT * FROM fr_fileentry ORDER BY id"));
    }
}
