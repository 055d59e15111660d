package com.fr.fs.control;

import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.record.DBRecordManager;

public class EntryControl {

	private static final EntryControl INSTANCE = new EntryControl();

	public static EntryControl getInstance() {
		return INSTANCE;
	}

	/**
	 * Updates the stored entry of that id, or inserts it when none is stored.
	 */
	public void saveOrUpdateEntry(FileEntry entry) throws Exception {
		// Matches on id alone, and the stored name and path are replaced.
		DBRecordManager.getDB().update("MERGE INTO fr_fileentry (id, name, path) KEY (id) VALUES (?, ?, ?)",
				entry.getId(), entry.getName(), entry.getPath());
	}
}
