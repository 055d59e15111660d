/*
 * Platform subtype of org.json's object; the string constructor parses JSON text and throws on
 * malformed input.
 */
package com.fr.json;

public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
    }

    public JSONObject(String source) {
        super(source);
    }
}
