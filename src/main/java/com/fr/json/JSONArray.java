/*
 * Platform subtype of org.json's array, created through a static factory.
 */
package com.fr.json;

public class JSONArray extends org.json.JSONArray {

    public static JSONArray create() {
        return new JSONArray();
    }
}
