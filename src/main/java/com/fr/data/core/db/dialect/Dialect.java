package com.fr.data.core.db.dialect;

/**
 * What a database needs beyond plain SQL; the statements built here are plain SQL for all.
 */
public class Dialect {
}
