/*
 * Logging frameworks: Log4j, Logback and java.util.logging.
 */
package com.fenvetra.ee.controller.api.constants;

public enum LogFrameworks
{
    LOG4J,
    LOGBACK,
    JAVA_UTIL_LOGGING
}
