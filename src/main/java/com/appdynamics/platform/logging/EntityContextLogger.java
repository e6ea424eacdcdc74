/*
 * Adapts SLF4J's Logger interface onto a java.util.logging logger, mapping trace, debug, info,
 * warn and error to FINEST, FINE, INFO, WARNING and SEVERE. Calls without a marker go straight to
 * the delegate JUL logger and obey only its level. Calls with a non-null marker first go through
 * isLoggable, where the injected EntityContextLoggerConfig may override the level decision. They
 * are then written by logMarker to a second JUL logger named after the delegate plus ".MARKED",
 * with the marker's entity context appended to the text. Format variants build their text with
 * SLF4J's MessageFormatter only after the level check passes.
 */
package com.appdynamics.platform.logging;

import com.appdynamics.alerting.logging.EntityContextMarker;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

public class EntityContextLogger implements Logger {

    public static final String LOGGER_NAME = "com.appdynamics.ENTITY.CONTEXT.LOGGER";
    /**
     * Internal diagnostic logger under LOGGER_NAME, used here only to report failures while
     * appending marker context; the factory gets a logger of the same name for its own tracing.
     */
    private static final java.util.logging.Logger eclfLogger = java.util.logging.Logger
            .getLogger(LOGGER_NAME);
    private static final String MARKED = ".MARKED";

    /**
     * Receives every unmarked call, and marked calls as well when the marker is null; its level is
     * the starting point of every enabled check.
     */
    private final java.util.logging.Logger logger;
    /**
     * Receives only calls with a non-null marker, after isLoggable has accepted them.
     */
    private final java.util.logging.Logger loggerWithMarker;

    /**
     * Consulted only for marked calls, where its reply can override the delegate's level.
     */
    private EntityContextLoggerConfig eclConfig;

    /**
     * DO NOT ALLOW OUTSIDE TO CREATE. USE FACTORY.
     */
    EntityContextLogger(java.util.logging.Logger logger, EntityContextLoggerConfig eclConfig) {
        this.logger = logger;
        // JUL returns the existing logger when one already has this name, so wrappers over the
        // same delegate write marked records through the same ".MARKED" logger. Its level is
        // forced to ALL because isLoggable has already decided, possibly accepting a record below
        // the delegate's level, and a level here would drop that record again.
        loggerWithMarker = java.util.logging.Logger.getLogger(logger.getName() + MARKED);
        loggerWithMarker.setLevel(java.util.logging.Level.ALL);
        this.eclConfig = eclConfig;
    }

    public java.util.logging.Logger getDelegateLogger() {
        return logger;
    }

    @Override
    public String getName() {
        return logger.getName();
    }

    @Override
    public boolean isTraceEnabled() {
        // The unmarked checks read only the delegate's level and never ask the config.
        return logger.isLoggable(java.util.logging.Level.FINEST);
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        // With a null marker this gives the same answer as isTraceEnabled(); with a marker, the
        // config's ACCEPT or DENY replaces the level result.
        return isLoggable(java.util.logging.Level.FINEST, Level.TRACE, marker);
    }

    @Override
    public void trace(String msg) {
        // Plain messages are passed as they are; JUL's log call applies the delegate's level
        // itself, so no check is needed here.
        logger.log(java.util.logging.Level.FINEST, msg);
    }

    @Override
    public void trace(String msg, Throwable t) {
        logger.log(java.util.logging.Level.FINEST, msg, t);
    }

    @Override
    public void trace(String format, Object arg) {
        logFormat(java.util.logging.Level.FINEST, format, arg);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        logFormat(java.util.logging.Level.FINEST, format, arg1, arg2);
    }

    @Override
    public void trace(String format, Object[] argArray) {
        logFormat(java.util.logging.Level.FINEST, format, argArray);
    }

    @Override
    public void trace(Marker marker, String msg) {
        logMarker(java.util.logging.Level.FINEST, Level.TRACE, marker, msg);
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        // The Throwable variants check isLoggable here and call the four-argument logMarker
        // directly, because the level-taking logMarker overload has no Throwable parameter.
        if (isLoggable(java.util.logging.Level.FINEST, Level.TRACE, marker)) {
            logMarker(java.util.logging.Level.FINEST, marker, msg, t);
        }
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        logFormatMarker(java.util.logging.Level.FINEST, Level.TRACE, marker, format, arg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        logFormatMarker(java.util.logging.Level.FINEST, Level.TRACE, marker, format, arg1, arg2);
    }

    @Override
    public void trace(Marker marker, String format, Object[] argArray) {
        logFormatMarker(java.util.logging.Level.FINEST, Level.TRACE, marker, format, argArray);
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isLoggable(java.util.logging.Level.FINE);
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return isLoggable(java.util.logging.Level.FINE, Level.DEBUG, marker);
    }

    @Override
    public void debug(String msg) {
        logger.log(java.util.logging.Level.FINE, msg);
    }

    @Override
    public void debug(String msg, Throwable t) {
        logger.log(java.util.logging.Level.FINE, msg, t);
    }

    @Override
    public void debug(String format, Object arg) {
        logFormat(java.util.logging.Level.FINE, format, arg);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        logFormat(java.util.logging.Level.FINE, format, arg1, arg2);
    }

    @Override
    public void debug(String format, Object[] argArray) {
        logFormat(java.util.logging.Level.FINE, format, argArray);
    }

    @Override
    public void debug(Marker marker, String msg) {
        logMarker(java.util.logging.Level.FINE, Level.DEBUG, marker, msg);
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        if (isLoggable(java.util.logging.Level.FINE, Level.DEBUG, marker)) {
            logMarker(java.util.logging.Level.FINE, marker, msg, t);
        }
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        logFormatMarker(java.util.logging.Level.FINE, Level.DEBUG, marker, format, arg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        logFormatMarker(java.util.logging.Level.FINE, Level.DEBUG, marker, format, arg1, arg2);
    }

    @Override
    public void debug(Marker marker, String format, Object[] argArray) {
        logFormatMarker(java.util.logging.Level.FINE, Level.DEBUG, marker, format, argArray);
    }

    @Override
    public boolean isErrorEnabled() {
        return logger.isLoggable(java.util.logging.Level.SEVERE);
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return isLoggable(java.util.logging.Level.SEVERE, Level.ERROR, marker);
    }

    @Override
    public void error(String msg) {
        logger.log(java.util.logging.Level.SEVERE, msg);
    }

    @Override
    public void error(String msg, Throwable t) {
        logger.log(java.util.logging.Level.SEVERE, msg, t);
    }

    @Override
    public void error(String format, Object arg) {
        logFormat(java.util.logging.Level.SEVERE, format, arg);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        logFormat(java.util.logging.Level.SEVERE, format, arg1, arg2);
    }

    @Override
    public void error(String format, Object[] argArray) {
        logFormat(java.util.logging.Level.SEVERE, format, argArray);
    }

    @Override
    public void error(Marker marker, String msg) {
        logMarker(java.util.logging.Level.SEVERE, Level.ERROR, marker, msg);
    }

    @Override
    public void error(Marker marker, String msg, Throwable t) {
        if (isLoggable(java.util.logging.Level.SEVERE, Level.ERROR, marker)) {
            logMarker(java.util.logging.Level.SEVERE, marker, msg, t);
        }
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        logFormatMarker(java.util.logging.Level.SEVERE, Level.ERROR, marker, format, arg);
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        logFormatMarker(java.util.logging.Level.SEVERE, Level.ERROR, marker, format, arg1, arg2);
    }

    @Override
    public void error(Marker marker, String format, Object[] argArray) {
        logFormatMarker(java.util.logging.Level.SEVERE, Level.ERROR, marker, format, argArray);
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isLoggable(java.util.logging.Level.INFO);
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return isLoggable(java.util.logging.Level.INFO, Level.INFO, marker);
    }

    @Override
    public void info(String msg) {
        logger.log(java.util.logging.Level.INFO, msg);
    }

    @Override
    public void info(String msg, Throwable t) {
        logger.log(java.util.logging.Level.INFO, msg, t);
    }

    @Override
    public void info(String format, Object arg) {
        logFormat(java.util.logging.Level.INFO, format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        logFormat(java.util.logging.Level.INFO, format, arg1, arg2);
    }

    @Override
    public void info(String format, Object[] argArray) {
        logFormat(java.util.logging.Level.INFO, format, argArray);
    }

    @Override
    public void info(Marker marker, String msg) {
        logMarker(java.util.logging.Level.INFO, Level.INFO, marker, msg);
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        if (isLoggable(java.util.logging.Level.INFO, Level.INFO, marker)) {
            logMarker(java.util.logging.Level.INFO, marker, msg, t);
        }
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        logFormatMarker(java.util.logging.Level.INFO, Level.INFO, marker, format, arg);
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        logFormatMarker(java.util.logging.Level.INFO, Level.INFO, marker, format, arg1, arg2);
    }

    @Override
    public void info(Marker marker, String format, Object[] argArray) {
        logFormatMarker(java.util.logging.Level.INFO, Level.INFO, marker, format, argArray);
    }

    @Override
    public boolean isWarnEnabled() {
        return logger.isLoggable(java.util.logging.Level.WARNING);
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return isLoggable(java.util.logging.Level.WARNING, Level.WARN, marker);
    }

    @Override
    public void warn(String msg) {
        logger.log(java.util.logging.Level.WARNING, msg);
    }

    @Override
    public void warn(String msg, Throwable t) {
        logger.log(java.util.logging.Level.WARNING, msg, t);
    }

    @Override
    public void warn(String format, Object arg) {
        logFormat(java.util.logging.Level.WARNING, format, arg);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        logFormat(java.util.logging.Level.WARNING, format, arg1, arg2);
    }

    @Override
    public void warn(String format, Object[] argArray) {
        logFormat(java.util.logging.Level.WARNING, format, argArray);
    }

    @Override
    public void warn(Marker marker, String msg) {
        logMarker(java.util.logging.Level.WARNING, Level.WARN, marker, msg);
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        if (isLoggable(java.util.logging.Level.WARNING, Level.WARN, marker)) {
            logMarker(java.util.logging.Level.WARNING, marker, msg, t);
        }
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        logFormatMarker(java.util.logging.Level.WARNING, Level.WARN, marker, format, arg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        logFormatMarker(java.util.logging.Level.WARNING, Level.WARN, marker, format, arg1, arg2);
    }

    @Override
    public void warn(Marker marker, String format, Object[] argArray) {
        logFormatMarker(java.util.logging.Level.WARNING, Level.WARN, marker, format, argArray);
    }

    /**
     * Checks the delegate's level before formatting, so disabled calls skip MessageFormatter
     * entirely. The formatter substitutes '{}' placeholders and returns any Throwable it picks out
     * of the arguments, which JUL receives as the record's thrown value (null when there is none).
     */
    private void logFormat(java.util.logging.Level level, String format, Object arg) {
        if (logger.isLoggable(level)) {
            FormattingTuple ft = MessageFormatter.format(format, arg);
            logger.log(level, ft.getMessage(), ft.getThrowable());
        }
    }

    private void logFormat(java.util.logging.Level level, String format, Object arg1, Object arg2) {
        if (logger.isLoggable(level)) {
            FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
            logger.log(level, ft.getMessage(), ft.getThrowable());
        }
    }

    private void logFormat(java.util.logging.Level level, String format, Object[] argArray) {
        if (logger.isLoggable(level)) {
            FormattingTuple ft = MessageFormatter.arrayFormat(format, argArray);
            logger.log(level, ft.getMessage(), ft.getThrowable());
        }
    }

    /**
     * Gate for marked calls without a Throwable; the record is built only if isLoggable accepts
     * it.
     */
    private void logMarker(java.util.logging.Level julLevel, Level level, Marker marker, String msg) {
        if (isLoggable(julLevel, level, marker)) {
            logMarker(julLevel, marker, msg, null);
        }
    }

    /**
     * Routes a record whose loggability is already decided. A marked call gets its entity context
     * appended and goes to loggerWithMarker, and anything else goes unchanged to the delegate.
     * Callers must run isLoggable first, because neither branch asks the config.
     */
    private void logMarker(java.util.logging.Level level, Marker marker, String msg,
            Throwable throwable) {
        if (isLoggerMarked(marker)) {
            String msgWithCtx = getLogMessageWithContext(marker, msg);
            loggerWithMarker.log(level, msgWithCtx, throwable);
        } else {
            logger.log(level, msg, throwable);
        }
    }

    /**
     * Like logFormat, but gated by isLoggable, so the config can let formatting and output happen
     * below the delegate's level. The formatted text and the extracted Throwable then go through
     * logMarker.
     */
    private void logFormatMarker(java.util.logging.Level julLevel, Level level, Marker marker,
            String format, Object arg) {
        if (isLoggable(julLevel, level, marker)) {
            FormattingTuple ft = MessageFormatter.format(format, arg);
            logMarker(julLevel, marker, ft.getMessage(), ft.getThrowable());
        }
    }

    private void logFormatMarker(java.util.logging.Level julLevel, Level level, Marker marker,
            String format, Object arg1, Object arg2) {
        if (isLoggable(julLevel, level, marker)) {
            FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
            logMarker(julLevel, marker, ft.getMessage(), ft.getThrowable());
        }
    }

    private void logFormatMarker(java.util.logging.Level julLevel, Level level, Marker marker,
            String format, Object[] argArray) {
        if (isLoggable(julLevel, level, marker)) {
            FormattingTuple ft = MessageFormatter.arrayFormat(format, argArray);
            logMarker(julLevel, marker, ft.getMessage(), ft.getThrowable());
        }
    }

    /**
     * Example: with the delegate at INFO, debug(marker, msg) starts from false because FINE is
     * below INFO. A config reply of ACCEPT turns that into true and the record is written, DENY
     * keeps it false, and NEUTRAL leaves the level result. A DENY likewise silences a marked error
     * call. Only the marker and the SLF4J level reach decide; the logger, format, params and
     * throwable are passed as null.
     */
    private boolean isLoggable(java.util.logging.Level julLevel, Level level, Marker marker) {
        boolean isLoggable = logger.isLoggable(julLevel);

        if (isLoggerMarked(marker)) {
            FilterReply result = eclConfig.decide(marker, null, level, null, null, null);
            if (!result.equals(FilterReply.NEUTRAL)) {
                isLoggable = result.equals(FilterReply.ACCEPT);
            }
        }

        return isLoggable;
    }

    /**
     * Any non-null marker counts as marked, whatever its type. A null marker makes every marker
     * method behave like the matching unmarked call.
     */
    private boolean isLoggerMarked(Marker marker) {
        if (marker == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns the message (an empty string when null) followed by a space and the string form of
     * the marker's marked entities. The marker is cast to EntityContextMarker, so a Marker of any
     * other type throws here. That exception, like any other, is caught and logged at FINE on the
     * diagnostic logger, and the message is returned without context, so a bad marker does not
     * stop the record from being written.
     */
    private String getLogMessageWithContext(Marker marker, String msg) {
        StringBuilder sb = new StringBuilder((msg == null) ? "" : msg);

        try {
            // get the entity context for which logging is happening and append
            // in log message
            String markedEntitiesStr = ((EntityContextMarker) marker).getMarkedEntities()
                    .toString();
            sb.append(" ").append(markedEntitiesStr);
        } catch (Exception e) {
            eclfLogger.log(java.util.logging.Level.FINE,
                "Exception occurred while adding Marker context to log message. "
                + e.getMessage(), e);
        }

        return sb.toString();
    }
}
