/*
 * Thin request and response helpers: reads a raw parameter, null when absent, and opens a writer
 * for UTF-8 JSON.
 */
package com.fr.web.utils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebUtils {

    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }

    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        // Must be set before getWriter, or the charset does not apply to the writer.
        res.setContentType("application/json;charset=UTF-8");
        return res.getWriter();
    }
}
