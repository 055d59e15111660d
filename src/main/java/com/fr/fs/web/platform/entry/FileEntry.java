/*
 * Holds a file entry's id, name and path, and moves them between setters, JSON and shallow copies.
 */
package com.fr.fs.web.platform.entry;

import com.fr.json.JSONObject;

public class FileEntry implements Cloneable {

	private long id;

	private String name;

	private String path;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void parseJSON(JSONObject json) {
		// optLong gives 0 for a missing id, and the null defaults keep a missing name or path null
		// rather than empty.
		id = json.optLong("id");
		name = json.optString("name", null);
		path = json.optString("path", null);
	}

	public JSONObject createJSONConfig() {
		JSONObject json = new JSONObject();
		// In org.json, putting a null value removes the key, so a null name or path is left out of
		// the JSON.
		json.put("id", id);
		json.put("name", name);
		json.put("path", path);
		return json;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy; it shares the name and path strings, which are immutable.
		return super.clone();
	}
}
