/*
 * Tells whether a character is an ASCII digit from 0 to 9; other Unicode digits are rejected.
 */
package com.fr.stable;

public class StableUtils {

    public static boolean isNum(char c) {
        return c >= '0' && c <= '9';
    }
}
