/*
 * Keeps one process-wide map from entry id to entry. A ConcurrentHashMap lets threads cache at
 * once. Caching an entry whose id is already present replaces the earlier entry.
 */
package com.fr.fs.cache;

import com.fr.fs.web.platform.entry.FileEntry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The entries the platform serves, by id.
 */
public class EntryCacheImpl {

	private static final EntryCacheImpl INSTANCE = new EntryCacheImpl();

	private final Map<Long, FileEntry> entries = new ConcurrentHashMap<Long, FileEntry>();

	public static EntryCacheImpl getInstance() {
		return INSTANCE;
	}

	public void cache(FileEntry entry) {
		entries.put(entry.getId(), entry);
	}
}
