/*
 * Reads settings from the fs.properties resource once, when the class loads, and answers lookups
 * on them. A system property of the same key overrides the file. Values come back trimmed, and the
 * int form falls back to a default. It also hands out the shared logger.
 */
package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings come from fs.properties on the class path; a system property of the same key
 * takes its place.
 */
public class FRContext {
    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = FRContext.class.getResourceAsStream("/fs.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            // A failed load makes class initialisation fail, so every later use of FRContext fails
            // too.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }

    public static String getSetting(String key) {
        String value = System.getProperty(key, SETTINGS.getProperty(key));
        return value == null ? null : value.trim();
    }

    public static int getSetting(String key, int defaultValue) {
        String value = getSetting(key);
        // A missing or blank value gives the default. For example, "  " trims to empty and yields
        // defaultValue.
        return StringUtils.isBlank(value) ? defaultValue : Integer.parseInt(value);
    }
}
