/*
 * Turns a value into text, mapping null to an empty string rather than "null".
 */
package com.fr.general;

public class GeneralUtils {

    public static String objectToString(Object value) {
        return value == null ? "" : value.toString();
    }
}
