/*
 * Lists the link-output rows that point at one file entry, reading only that id column into
 * ScheduleLinkOutput objects.
 */
package com.fr.fs.schedule;

import com.fr.record.DBRecordManager;

import java.util.List;

public class ScheduleLinkOutputDAO {

	private static final ScheduleLinkOutputDAO INSTANCE = new ScheduleLinkOutputDAO();

	public static ScheduleLinkOutputDAO getInstance() {
		return INSTANCE;
	}

	public List<ScheduleLinkOutput> findListByFileEntryId(long fileEntryId) throws Exception {
		// Gives an empty list, never null, when no output links the entry, and one element per row
		// when links repeat.
		return DBRecordManager.getDB().query("SELECT fileentryid FROM fr_schedule_linkoutput WHERE fileentryid = ?", rs -> {
			ScheduleLinkOutput output = new ScheduleLinkOutput();
			output.setFileEntryId(rs.getLong(1));
			return output;
		}, fileEntryId);
	}
}
