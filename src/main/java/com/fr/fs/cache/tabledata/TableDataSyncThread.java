/*
 * Runs a given action once, on a thread named TableDataSync; start the thread to run the action
 * off the caller's thread.
 */
package com.fr.fs.cache.tabledata;

public class TableDataSyncThread extends Thread {
    private final Action action;

    public interface Action {
        void work();
    }

    public TableDataSyncThread(Action action) {
        super("TableDataSync");
        this.action = action;
    }

    @Override
    public void run() {
        action.work();
    }
}
