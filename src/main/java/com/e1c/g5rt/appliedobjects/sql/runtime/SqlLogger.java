package com.e1c.g5rt.appliedobjects.sql.runtime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The module's logger; actions and the scripts they run are traced.
 */
final class SqlLogger {

    static final Logger LOGGER = LoggerFactory.getLogger(SqlLogger.class.getPackageName());

    private SqlLogger() {
    }
}
