/*
 * Loads one file entry row by id from the configured database into a FileEntry, copying its id,
 * name and path.
 */
package com.fr.fs.dao;

import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.record.DBRecordManager;

public class FileEntryDAO {

	private static final FileEntryDAO INSTANCE = new FileEntryDAO();

	public static FileEntryDAO getInstance() {
		return INSTANCE;
	}

	public FileEntry findByID(long id) throws Exception {
		// queryOne yields null when no row has this id, so callers must check for null.
		return DBRecordManager.getDB().queryOne("SELECT * FROM fr_fileentry WHERE id = ?", rs -> {
			FileEntry entry = new FileEntry();
			entry.setId(rs.getLong("id"));
			entry.setName(rs.getString("name"));
			entry.setPath(rs.getString("path"));
			return entry;
		}, id);
	}
}
