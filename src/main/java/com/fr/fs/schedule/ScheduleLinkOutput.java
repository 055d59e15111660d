/*
 * Holds one link-output row; only the linked file entry id is read.
 */
package com.fr.fs.schedule;

public class ScheduleLinkOutput {

	private long fileEntryId;

	public long getFileEntryId() {
		return fileEntryId;
	}

	public void setFileEntryId(long fileEntryId) {
		this.fileEntryId = fileEntryId;
	}
}
