/*
 * Sets up on init and then dispatches by command name. init must complete before any request: it
 * builds the tables, fills the command map, which service afterwards only reads, and only then
 * starts the sync.
 */
package com.fr.web.core;

import com.fr.fs.cache.tabledata.TableDataSyncAction;
import com.fr.fs.cache.tabledata.TableDataSyncThread;
import com.fr.record.DBRecordManager;
import com.fr.schedule.web.ScheduleGetTaskRecordsAction;
import com.fr.schedule.web.ScheduleSetFileNameAction;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Creates the missing tables, starts the table-data user sync and hands each request to the
 * command named by its cmd parameter.
 */
public class ActionServlet extends HttpServlet {
    /**
     * Keyed by getCMD; two commands with the same name would leave only the one registered later.
     */
    private final Map<String, ActionNoSessionCMD> actions = new HashMap<>();

    @Override
    public void init() throws ServletException {
        try {
            // A schema failure ends init with a ServletException before any command is registered
            // or the sync starts.
            DBRecordManager.getDB().createTables();
        } catch (Exception e) {
            throw new ServletException(e);
        }
        for (ActionNoSessionCMD action : new ActionNoSessionCMD[]{new ScheduleGetTaskRecordsAction(), new ScheduleSetFileNameAction()}) {
            actions.put(action.getCMD(), action);
        }
        // start, not run, so init does not wait for the sync; the tests call run to sync on their
        // own thread.
        new TableDataSyncThread(new TableDataSyncAction()).start();
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // A missing cmd parameter gives a null key, which HashMap accepts and finds nothing for,
        // so it also gets 404.
        ActionNoSessionCMD action = actions.get(req.getParameter("cmd"));
        if (action == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "unknown cmd");
            return;
        }
        try {
            action.actionCMD(req, res);
        } catch (IOException | ServletException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
}
