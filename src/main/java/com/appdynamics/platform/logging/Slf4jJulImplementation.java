/*
 * Adapts the SLF4J logger API to one java.util.logging logger. Every level method maps to its JUL
 * level and passes the format, an argument array or null, and a throwable or null to the private
 * log method. log returns early when the level is off; otherwise it formats the message, builds a
 * LogRecord, stamps the caller found by walking the stack, and hands the record to the JUL logger.
 */
package com.appdynamics.platform.logging;

import java.util.logging.LogRecord;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * Plain SLF4J logger on top of a java.util.logging logger, used when no entity context logging is
 * configured. Levels map as TRACE to FINEST, DEBUG to FINE, INFO to INFO, WARN to WARNING and ERROR
 * to SEVERE; markers are ignored. Messages are formatted with SLF4J's {@code {}} placeholders only
 * when the level is enabled, and a trailing Throwable argument is logged as the exception. The
 * log record names the class and method that called the logger, as JUL loggers do.
 */
public class Slf4jJulImplementation extends MarkerIgnoringBase {

    private static final long serialVersionUID = 1L;
    /**
     * Class name that fillCaller matches against stack frames to recognise frames of this adapter.
     */
    private static final String SELF = Slf4jJulImplementation.class.getName();

    /**
     * Transient, so it is left out when the object is serialized.
     */
    private final transient java.util.logging.Logger logger;

    public Slf4jJulImplementation(java.util.logging.Logger logger) {
        // Rejected at once, so no later call needs a null check on the delegate.
        if (logger == null) {
            throw new IllegalArgumentException("null logger");
        }
        this.logger = logger;
        // The inherited SLF4J name takes the JUL logger's name, so both report the same name.
        this.name = logger.getName();
    }

    public java.util.logging.Logger getDelegateLogger() {
        return logger;
    }

    @Override
    public boolean isTraceEnabled() {
        return logger.isLoggable(java.util.logging.Level.FINEST);
    }

    @Override
    public void trace(String msg) {
        // Message-only forms pass no arguments, so no formatting happens and braces stay literal:
        // trace("a {}") logs a {}.
        log(java.util.logging.Level.FINEST, msg, null, null);
    }

    @Override
    public void trace(String format, Object arg) {
        // Single and double arguments are wrapped in an array so that all forms share one
        // formatting path.
        log(java.util.logging.Level.FINEST, format, new Object[]{arg}, null);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        log(java.util.logging.Level.FINEST, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void trace(String format, Object... arguments) {
        log(java.util.logging.Level.FINEST, format, arguments, null);
    }

    @Override
    public void trace(String msg, Throwable t) {
        // The throwable is attached directly, and the message is not formatted.
        log(java.util.logging.Level.FINEST, msg, null, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isLoggable(java.util.logging.Level.FINE);
    }

    @Override
    public void debug(String msg) {
        log(java.util.logging.Level.FINE, msg, null, null);
    }

    @Override
    public void debug(String format, Object arg) {
        log(java.util.logging.Level.FINE, format, new Object[]{arg}, null);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        log(java.util.logging.Level.FINE, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void debug(String format, Object... arguments) {
        log(java.util.logging.Level.FINE, format, arguments, null);
    }

    @Override
    public void debug(String msg, Throwable t) {
        log(java.util.logging.Level.FINE, msg, null, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isLoggable(java.util.logging.Level.INFO);
    }

    @Override
    public void info(String msg) {
        log(java.util.logging.Level.INFO, msg, null, null);
    }

    @Override
    public void info(String format, Object arg) {
        log(java.util.logging.Level.INFO, format, new Object[]{arg}, null);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        log(java.util.logging.Level.INFO, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void info(String format, Object... arguments) {
        log(java.util.logging.Level.INFO, format, arguments, null);
    }

    @Override
    public void info(String msg, Throwable t) {
        log(java.util.logging.Level.INFO, msg, null, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return logger.isLoggable(java.util.logging.Level.WARNING);
    }

    @Override
    public void warn(String msg) {
        log(java.util.logging.Level.WARNING, msg, null, null);
    }

    @Override
    public void warn(String format, Object arg) {
        log(java.util.logging.Level.WARNING, format, new Object[]{arg}, null);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        log(java.util.logging.Level.WARNING, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void warn(String format, Object... arguments) {
        log(java.util.logging.Level.WARNING, format, arguments, null);
    }

    @Override
    public void warn(String msg, Throwable t) {
        log(java.util.logging.Level.WARNING, msg, null, t);
    }

    @Override
    public boolean isErrorEnabled() {
        return logger.isLoggable(java.util.logging.Level.SEVERE);
    }

    @Override
    public void error(String msg) {
        log(java.util.logging.Level.SEVERE, msg, null, null);
    }

    @Override
    public void error(String format, Object arg) {
        log(java.util.logging.Level.SEVERE, format, new Object[]{arg}, null);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        log(java.util.logging.Level.SEVERE, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void error(String format, Object... arguments) {
        log(java.util.logging.Level.SEVERE, format, arguments, null);
    }

    @Override
    public void error(String msg, Throwable t) {
        log(java.util.logging.Level.SEVERE, msg, null, t);
    }

    private void log(java.util.logging.Level level, String format, Object[] arguments, Throwable t) {
        // Checked first, so a disabled level costs no formatting, no record and no stack walk.
        if (!logger.isLoggable(level)) {
            return;
        }
        String message = format;
        Throwable thrown = t;
        if (arguments != null) {
            // Example: format "x={} y={}" with arguments 1 and 2 gives "x=1 y=2".
            FormattingTuple tuple = MessageFormatter.arrayFormat(format, arguments);
            message = tuple.getMessage();
            // An explicit throwable takes precedence over one taken from the arguments. The level
            // methods above never pass both, so in practice it comes from the arguments here.
            if (thrown == null) {
                thrown = tuple.getThrowable();
            }
        }
        LogRecord record = new LogRecord(level, message);
        // Handlers and filters read the logger name from the record, so it is set to match the
        // delegate.
        record.setLoggerName(logger.getName());
        record.setThrown(thrown);
        // Set explicitly so that the record names the code that called the adapter rather than the
        // adapter's own methods.
        fillCaller(record);
        logger.log(record);
    }

    /**
     * Sets the source class and method of the record to the first stack frame outside this class.
     */
    private static void fillCaller(LogRecord record) {
        // For info("m") the stack starts with fillCaller, log and info, then the caller. The first
        // three are frames of this class, so the caller's class and method are taken.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        boolean seenSelf = false;
        for (StackTraceElement element : stack) {
            boolean self = SELF.equals(element.getClassName());
            if (self) {
                // Frames before the first frame of this class are never taken; if no outside frame
                // follows, the source fields stay unset.
                seenSelf = true;
            } else if (seenSelf) {
                record.setSourceClassName(element.getClassName());
                record.setSourceMethodName(element.getMethodName());
                return;
            }
        }
    }
}
