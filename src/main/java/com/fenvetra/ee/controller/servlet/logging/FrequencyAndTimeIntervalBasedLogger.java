package com.fenvetra.ee.controller.servlet.logging;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * slf4j Logger over a java.util.logging.Logger that writes only some of the messages. Messages are
 * counted per marker name (messages without a marker share one counter): the first message and
 * then every skipFrequency-th message are written, and a counter starts again from zero once
 * resetIntervalSeconds have passed since it was started. Messages with one of the excluded markers
 * are always written. Messages below the base logger's level are neither written nor counted.
 */
public class FrequencyAndTimeIntervalBasedLogger implements Logger {

    private static final String NO_MARKER_KEY = "";

    private final java.util.logging.Logger baseLogger;
    private final Set<Marker> excludedMarkers;
    private final long skipFrequency;
    private final long resetIntervalMillis;
    private final ConcurrentMap<String, Counter> counters = new ConcurrentHashMap<String, Counter>();

    /**
     * A null set of excluded markers means that no marker is exempt.
     */
    public FrequencyAndTimeIntervalBasedLogger(java.util.logging.Logger baseLogger, Set<Marker> excludedMarkers,
                                               long skipFrequency, long resetIntervalSeconds) {
        this.baseLogger = baseLogger;
        this.excludedMarkers = excludedMarkers == null ? Collections.<Marker>emptySet() : excludedMarkers;
        this.skipFrequency = skipFrequency;
        this.resetIntervalMillis = TimeUnit.SECONDS.toMillis(resetIntervalSeconds);
    }

    /**
     * Counts the messages of one marker within the current interval.
     */
    private static final class Counter {
        private long intervalStart;
        private long count;

        Counter(long now) {
            this.intervalStart = now;
        }

        synchronized long next(long now, long resetIntervalMillis) {
            if (resetIntervalMillis > 0 && now - intervalStart >= resetIntervalMillis) {
                intervalStart = now;
                count = 0;
            }
            return count++;
        }
    }

    private boolean shouldLog(Marker marker) {
        if (marker != null && excludedMarkers.contains(marker)) {
            return true;
        }
        if (skipFrequency <= 1) {
            return true;
        }
        long now = System.currentTimeMillis();
        String key = marker == null ? NO_MARKER_KEY : marker.getName();
        Counter counter = counters.get(key);
        if (counter == null) {
            Counter created = new Counter(now);
            counter = counters.putIfAbsent(key, created);
            if (counter == null) {
                counter = created;
            }
        }
        return counter.next(now, resetIntervalMillis) % skipFrequency == 0;
    }

    private void log(Level level, Marker marker, String format, Object[] args, Throwable t) {
        if (!baseLogger.isLoggable(level) || !shouldLog(marker)) {
            return;
        }
        String message = format;
        Throwable throwable = t;
        if (args != null) {
            FormattingTuple tuple = MessageFormatter.arrayFormat(format, args);
            message = tuple.getMessage();
            if (throwable == null) {
                throwable = tuple.getThrowable();
            }
        }
        if (throwable != null) {
            baseLogger.log(level, message, throwable);
        } else {
            baseLogger.log(level, message);
        }
    }

    @Override
    public String getName() {
        return baseLogger.getName();
    }

    @Override
    public boolean isTraceEnabled() {
        return baseLogger.isLoggable(Level.FINEST);
    }

    @Override
    public void trace(String msg) {
        log(Level.FINEST, null, msg, null, null);
    }

    @Override
    public void trace(String format, Object arg) {
        log(Level.FINEST, null, format, new Object[] {arg}, null);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        log(Level.FINEST, null, format, new Object[] {arg1, arg2}, null);
    }

    @Override
    public void trace(String format, Object... arguments) {
        log(Level.FINEST, null, format, arguments, null);
    }

    @Override
    public void trace(String msg, Throwable t) {
        log(Level.FINEST, null, msg, null, t);
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        return baseLogger.isLoggable(Level.FINEST);
    }

    @Override
    public void trace(Marker marker, String msg) {
        log(Level.FINEST, marker, msg, null, null);
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        log(Level.FINEST, marker, format, new Object[] {arg}, null);
    }

    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        log(Level.FINEST, marker, format, new Object[] {arg1, arg2}, null);
    }

    @Override
    public void trace(Marker marker, String format, Object... arguments) {
        log(Level.FINEST, marker, format, arguments, null);
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        log(Level.FINEST, marker, msg, null, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return baseLogger.isLoggable(Level.FINE);
    }

    @Override
    public void debug(String msg) {
        log(Level.FINE, null, msg, null, null);
    }

    @Override
    public void debug(String format, Object arg) {
        log(Level.FINE, null, format, new Object[] {arg}, null);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        log(Level.FINE, null, format, new Object[] {arg1, arg2}, null);
    }

    @Override
    public void debug(String format, Object... arguments) {
        log(Level.FINE, null, format, arguments, null);
    }

    @Override
    public void debug(String msg, Throwable t) {
        log(Level.FINE, null, msg, null, t);
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return baseLogger.isLoggable(Level.FINE);
    }

    @Override
    public void debug(Marker marker, String msg) {
        log(Level.FINE, marker, msg, null, null);
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        log(Level.FINE, marker, format, new Object[] {arg}, null);
    }

    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        log(Level.FINE, marker, format, new Object[] {arg1, arg2}, null);
    }

    @Override
    public void debug(Marker marker, String format, Object... arguments) {
        log(Level.FINE, marker, format, arguments, null);
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        log(Level.FINE, marker, msg, null, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return baseLogger.isLoggable(Level.INFO);
    }

    @Override
    public void info(String msg) {
        log(Level.INFO, null, msg, null, null);
    }

    @Override
    public void info(String format, Object arg) {
        log(Level.INFO, null, format, new Object[] {arg}, null);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        log(Level.INFO, null, format, new Object[] {arg1, arg2}, null);
    }

    @Override
    public void info(String format, Object... arguments) {
        log(Level.INFO, null, format, arguments, null);
    }

    @Override
    public void info(String msg, Throwable t) {
        log(Level.INFO, null, msg, null, t);
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return baseLogger.isLoggable(Level.INFO);
    }

    @Override
    public void info(Marker marker, String msg) {
        log(Level.INFO, marker, msg, null, null);
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        log(Level.INFO, marker, format, new Object[] {arg}, null);
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        log(Level.INFO, marker, format, new Object[] {arg1, arg2}, null);
    }

    @Override
    public void info(Marker marker, String format, Object... arguments) {
        log(Level.INFO, marker, format, arguments, null);
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        log(Level.INFO, marker, msg, null, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return baseLogger.isLoggable(Level.WARNING);
    }

    @Override
    public void warn(String msg) {
        log(Level.WARNING, null, msg, null, null);
    }

    @Override
    public void warn(String format, Object arg) {
        log(Level.WARNING, null, format, new Object[] {arg}, null);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        log(Level.WARNING, null, format, new Object[] {arg1, arg2}, null);
    }

    @Override
    public void warn(String format, Object... arguments) {
        log(Level.WARNING, null, format, arguments, null);
    }

    @Override
    public void warn(String msg, Throwable t) {
        log(Level.WARNING, null, msg, null, t);
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return baseLogger.isLoggable(Level.WARNING);
    }

    @Override
    public void warn(Marker marker, String msg) {
        log(Level.WARNING, marker, msg, null, null);
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        log(Level.WARNING, marker, format, new Object[] {arg}, null);
    }

    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        log(Level.WARNING, marker, format, new Object[] {arg1, arg2}, null);
    }

    @Override
    public void warn(Marker marker, String format, Object... arguments) {
        log(Level.WARNING, marker, format, arguments, null);
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        log(Level.WARNING, marker, msg, null, t);
    }

    @Override
    public boolean isErrorEnabled() {
        return baseLogger.isLoggable(Level.SEVERE);
    }

    @Override
    public void error(String msg) {
        log(Level.SEVERE, null, msg, null, null);
    }

    @Override
    public void error(String format, Object arg) {
        log(Level.SEVERE, null, format, new Object[] {arg}, null);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        log(Level.SEVERE, null, format, new Object[] {arg1, arg2}, null);
    }

    @Override
    public void error(String format, Object... arguments) {
        log(Level.SEVERE, null, format, arguments, null);
    }

    @Override
    public void error(String msg, Throwable t) {
        log(Level.SEVERE, null, msg, null, t);
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return baseLogger.isLoggable(Level.SEVERE);
    }

    @Override
    public void error(Marker marker, String msg) {
        log(Level.SEVERE, marker, msg, null, null);
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        log(Level.SEVERE, marker, format, new Object[] {arg}, null);
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        log(Level.SEVERE, marker, format, new Object[] {arg1, arg2}, null);
    }

    @Override
    public void error(Marker marker, String format, Object... arguments) {
        log(Level.SEVERE, marker, format, arguments, null);
    }

    @Override
    public void error(Marker marker, String msg, Throwable t) {
        log(Level.SEVERE, marker, msg, null, t);
    }
}
