/*
 * Null-tolerant emptiness checks: empty means null or zero length, and blank also covers strings
 * whose every char is a space or control char, which trim strips.
 */
package com.fr.stable;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }
}
