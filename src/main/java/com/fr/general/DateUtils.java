/*
 * Parses a date, or a date and time to the second, in a fixed pattern and the default time zone.
 */
package com.fr.general;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static Date string2Date(String value, boolean withTime) throws ParseException {
        // Lenient: trailing text after a match is ignored and out-of-range fields roll over.
        return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(value);
    }
}
