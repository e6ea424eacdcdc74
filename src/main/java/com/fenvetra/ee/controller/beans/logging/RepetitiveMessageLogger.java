/*
 * Adapts the SLF4J Logger interface onto a java.util.logging Logger, mapping trace to FINER, debug
 * to FINE, info to INFO, warn to WARNING and error to SEVERE. Each call wraps its message in a
 * supplier and passes it to the private log method. That method checks the level first, and then,
 * only for a marker that has a registered rate throttler, asks that throttler whether to drop the
 * message, pass it, or pass it after a summary of how many were skipped. The marker-to-throttler
 * map is filled in the constructor and by the register methods. A runtime flag can turn throttling
 * off so that every loggable message goes through. Formatting runs only when a message is actually
 * written.
 */
package com.fenvetra.ee.controller.beans.logging;

import com.fenvetra.ee.util.concurrent.IRateThrottler;
import com.fenvetra.ee.util.concurrent.IRateThrottlerResponse;
import com.fenvetra.ee.util.concurrent.RateThrottler;

import java.text.MessageFormat;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * A repetitive message logger that suppresses repetitive log entries.
 * It does so by registering markers and specifying for them a maximum entry
 * rate beyond which repetitive messages are skipped.
 *
 * Methods which use marker arguments will use those markers to obtain
 * the configured log entry rate and thus to take actions.
 *
 */
@Deprecated
public class RepetitiveMessageLogger implements Logger {

    /**
     * Every line this class writes, including the skipped-count summary, goes to this logger, and
     * its level alone decides whether each call is enabled.
     */
    private final java.util.logging.Logger baseLogger;

    /**
     * The single placeholder receives the throttler's skipped count; for example, a count of 3
     * yields "Messages for this marker have been skipped 3 time(s)". MessageFormat applies locale
     * number formatting, so large counts may show grouping separators.
     */
    private static final MessageFormat FLOODING_MESSAGE_FORMAT = new MessageFormat("Messages for this marker have been skipped {0} time(s)");

    /**
     * Read on every marked log call; when false, registered markers are ignored and each loggable
     * message is written.
     */
    private boolean rateThrottlingEnabled;

    /* marker to rate throttler mapping */
    private final ConcurrentHashMap<Marker, IRateThrottler> markerThrottlerMap;

    /**
     * Replaces any throttler already mapped to this marker, so its counting starts afresh with the
     * new limits. ConcurrentHashMap rejects a null marker with a NullPointerException.
     */
    public void registerMarker(Marker marker, long maxMessages, long interval) {
        IRateThrottler throttler = new RateThrottler(maxMessages, interval);

        markerThrottlerMap.put(marker, throttler);
    }

    /**
     * A null array registers nothing. Each marker gets its own RateThrottler, so markers in the
     * same array never share a count.
     */
    public void registerMarkers(Marker[] markers, long maxMessages, long interval) {
        if(markers != null) {
            for (Marker marker : markers) {
                IRateThrottler throttler = new RateThrottler(maxMessages, interval);
                markerThrottlerMap.put(marker, throttler);
            }
        }
    }

    public boolean isRateThrottlingEnabled() {
        return rateThrottlingEnabled;
    }

    /**
     * Returns null both for a null marker and for a marker that was never registered.
     */
    public IRateThrottler getRateThrottler(Marker marker) {
        if(markerThrottlerMap != null && marker != null) {
            return markerThrottlerMap.get(marker);
        } else {
            return null;
        }
    }

    /**
     * Takes effect on the next log call; turning it off leaves the registered throttlers in place
     * for later use.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setRateThrottlingEnabled(boolean rateThrottlingEnabled) {
        this.rateThrottlingEnabled = rateThrottlingEnabled;
    }
    
    /* constructors */

    RepetitiveMessageLogger(java.util.logging.Logger baseLogger, Marker[] markers, long maxMessages, long interval) {
        // Throttling starts enabled, so the markers registered below take effect immediately after
        // construction.
        this.baseLogger = baseLogger;

        /* enable rate throttling by default */
        this.rateThrottlingEnabled = true;

        /* initialize registered markers */
        this.markerThrottlerMap = new ConcurrentHashMap<Marker, IRateThrottler>();
        // Every marker passed in gets the same maxMessages and interval; the manager supplies a
        // marker named after the logger when the caller gives none.
        registerMarkers(markers, maxMessages, interval);
    }

    /* private methods */

    private void log(Level level, Supplier<FormattingTuple> formattingTupleSupplier) {
        /* log without marker */
        log(null, level, formattingTupleSupplier);
    }

    /**
     * The level is checked before the throttler is consulted, so messages below the base logger's
     * level never use up a marker's allowance and are never formatted. A null or unregistered
     * marker skips throttling entirely.
     */
    private void log(Marker marker, Level level, Supplier<FormattingTuple> formattingTupleSupplier) {
        // apply marker-based rate throttling
        if (baseLogger.isLoggable(level)) {
            // ConcurrentHashMap cannot hold null values, so a key found here normally maps to a
            // throttler; the null check below still logs the message unthrottled if it does not.
            if (isRateThrottlingEnabled() && marker != null && markerThrottlerMap.containsKey(marker) ) {
                IRateThrottler rateThrottler = markerThrottlerMap.get(marker);
                if (rateThrottler == null) {
                    logToBaseLogger(level, formattingTupleSupplier);
                    return;
                }
                // decide is called once for each message that gets this far, and its answer covers
                // only this one message.
                IRateThrottlerResponse resp = rateThrottler.decide();
                // With no response there is nothing to go on, so the message is written as if
                // allowed.
                if (resp == null) {
                    logToBaseLogger(level, formattingTupleSupplier);
                    return;
                }

                switch(resp.getAction()) {
                    // The supplier is never invoked, so a dropped message costs no formatting
                    // work.
                    case THROTTLE:
                        /* message skipped due to flood marker */
                        break;
                    // The summary is written at the caller's level, directly to the base logger,
                    // before the current message. For example, with a skipped count of 5 the log
                    // receives the five-skips summary and then this message.
                    case FLUSH:
                        /* also show a message indicating flooding */
                        Object[] msgArgs = {resp.getThrottledCount()};
                        // Logged at the same level as the message, so the summary is visible
                        // wherever the message would be.
                        baseLogger.log(level, FLOODING_MESSAGE_FORMAT.format(msgArgs));
                        /* FALLTHROUGH */
                    case ALLOW:
                        // FLUSH reaches this line by falling through, so both FLUSH and ALLOW
                        // write the caller's message.
                        logToBaseLogger(level, formattingTupleSupplier);
                        break;
                    // Any other action value writes the message rather than losing it.
                    default:
                        logToBaseLogger(level, formattingTupleSupplier);
                }
            } else{
                // No throttling applies here: the flag is off, the marker is null, or the marker
                // is not registered.
                logToBaseLogger(level, formattingTupleSupplier);
            }
        }
    }

    /**
     * The formatting cost is paid here, after every filter has passed. The throwable comes from
     * the tuple and may be null when none was given.
     */
    private void logToBaseLogger(Level level, Supplier<FormattingTuple> formattingTupleSupplier) {
        FormattingTuple ft = formattingTupleSupplier.get();
        baseLogger.log(level, ft.getMessage(), ft.getThrowable());
    }


    /* overriding methods */

    @Override
    public String getName() {
        // The name is the one the base logger was obtained under, which the manager also uses to
        // name the default marker.
        return baseLogger.getName();
    }

    @Override
    public boolean isTraceEnabled() {
        return baseLogger.isLoggable(Level.FINEST);
    }

    /**
     * There is no level guard before this call because this supplier does no formatting; log still
     * checks FINER before writing.
     */
    @Override
    public void trace(String msg) {
        log(Level.FINER, new MsgOnlyFormattingTupleSupplier(msg));
    }

    @Override
    public void trace(String format, Object arg) {
        // The guard skips allocating the supplier when FINER is off; log repeats the level check,
        // so dropping this guard would not change what is written.
        if (baseLogger.isLoggable(Level.FINER)) {
            log(Level.FINER, new OneArgFormattingTupleSupplier(format, arg));
        }
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        if (baseLogger.isLoggable(Level.FINER)) {
            log(Level.FINER, new TwoArgFormattingTupleSupplier(format, arg1, arg2));
        }
    }

    @Override
    public void trace(String format, Object[] argArray) {
        if (baseLogger.isLoggable(Level.FINER)) {
            log(Level.FINER, new ArgArrayFormattingTupleSupplier(format, argArray));
        }
    }

    @Override
    public void trace(String msg, Throwable throwable) {
        log(Level.FINER, new SimpleFormattingTupleSupplier(msg, throwable));
    }
    /**
     * The marker does not affect the answer: it reports only whether FINER is loggable, even if
     * that marker's messages are currently being throttled.
     */
    @Override
    public boolean isTraceEnabled(Marker marker) {
        return baseLogger.isLoggable(Level.FINER);
    }

    /**
     * Marked calls are subject to the marker's throttler when one is registered; unmarked calls
     * never are.
     */
    @Override
    public void trace(Marker marker, String msg) {
        log(marker, Level.FINER, new MsgOnlyFormattingTupleSupplier(msg));
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        if (baseLogger.isLoggable(Level.FINER)) {
            log(marker, Level.FINER, new OneArgFormattingTupleSupplier(format, arg));
        }
    }

    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        if (baseLogger.isLoggable(Level.FINER)) {
            log(marker, Level.FINER, new TwoArgFormattingTupleSupplier(format, arg1, arg2));
        }
    }

    @Override
    public void trace(Marker marker, String format, Object[] argArray) {
        if (baseLogger.isLoggable(Level.FINER)) {
            log(marker, Level.FINER, new ArgArrayFormattingTupleSupplier(format, argArray));
        }
    }

    @Override
    public void trace(Marker marker, String msg, Throwable throwable) {
        log(marker, Level.FINER, new SimpleFormattingTupleSupplier(msg, throwable));
    }

    /**
     * Debug calls map to Level.FINE, so this reports whether FINE messages would pass the base
     * logger.
     */
    @Override
    public boolean isDebugEnabled() {
        return baseLogger.isLoggable(Level.FINE);
    }

    @Override
    public void debug(String msg) {
        // As with trace(String), no guard is needed here because the message needs no formatting.
        log(Level.FINE, new MsgOnlyFormattingTupleSupplier(msg));

    }

    @Override
    public void debug(String format, Object arg) {
        if (baseLogger.isLoggable(Level.FINE)) {
            log(Level.FINE, new OneArgFormattingTupleSupplier(format, arg));
        }
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        if (baseLogger.isLoggable(Level.FINE)) {
            log(Level.FINE, new TwoArgFormattingTupleSupplier(format, arg1, arg2));
        }
    }

    @Override
    public void debug(String format, Object[] argArray) {
        if (baseLogger.isLoggable(Level.FINE)) {
            log(Level.FINE, new ArgArrayFormattingTupleSupplier(format, argArray));
        }
    }

    @Override
    public void debug(String msg, Throwable throwable) {
        log(Level.FINE, new SimpleFormattingTupleSupplier(msg, throwable));
    }

    /**
     * The marker is ignored here; only the FINE level decides the answer.
     */
    @Override
    public boolean isDebugEnabled(Marker marker) {
        return baseLogger.isLoggable(Level.FINE);
    }

    @Override
    public void debug(Marker marker, String msg) {
        log(marker, Level.FINE, new MsgOnlyFormattingTupleSupplier(msg));
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        if (baseLogger.isLoggable(Level.FINE)) {
            log(marker, Level.FINE, new OneArgFormattingTupleSupplier(format, arg));
        }
    }

    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        if (baseLogger.isLoggable(Level.FINE)) {
            log(marker, Level.FINE, new TwoArgFormattingTupleSupplier(format, arg1, arg2));
        }
    }

    @Override
    public void debug(Marker marker, String format, Object[] argArray) {
        if (baseLogger.isLoggable(Level.FINE)) {
            log(marker, Level.FINE, new ArgArrayFormattingTupleSupplier(format, argArray));
        }
    }

    @Override
    public void debug(Marker marker, String msg, Throwable throwable) {
        log(marker, Level.FINE, new SimpleFormattingTupleSupplier(msg, throwable));
    }

    /**
     * Info calls map to Level.INFO on the base logger.
     */
    @Override
    public boolean isInfoEnabled() {
        return baseLogger.isLoggable(Level.INFO);
    }

    @Override
    public void info(String msg) {
        log(Level.INFO, new MsgOnlyFormattingTupleSupplier(msg));
    }

    @Override
    public void info(String format, Object arg) {
        if (baseLogger.isLoggable(Level.INFO)) {
            log(Level.INFO, new OneArgFormattingTupleSupplier(format, arg));
        }
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        if (baseLogger.isLoggable(Level.INFO)) {
            log(Level.INFO, new TwoArgFormattingTupleSupplier(format, arg1, arg2));
        }
    }

    @Override
    public void info(String format, Object[] argArray) {
        if (baseLogger.isLoggable(Level.INFO)) {
            log(Level.INFO, new ArgArrayFormattingTupleSupplier(format, argArray));
        }
    }

    @Override
    public void info(String msg, Throwable throwable) {
        log(Level.INFO, new SimpleFormattingTupleSupplier(msg, throwable));
    }

    /**
     * The marker plays no part in the answer; throttling is decided later, per message, inside
     * log.
     */
    @Override
    public boolean isInfoEnabled(Marker marker) {
        return baseLogger.isLoggable(Level.INFO);
    }

    @Override
    public void info(Marker marker, String msg) {
        log(marker, Level.INFO, new MsgOnlyFormattingTupleSupplier(msg));
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        if (baseLogger.isLoggable(Level.INFO)) {
            log(marker, Level.INFO, new OneArgFormattingTupleSupplier(format, arg));
        }
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        if (baseLogger.isLoggable(Level.INFO)) {
            log(marker, Level.INFO, new TwoArgFormattingTupleSupplier(format, arg1, arg2));
        }
    }

    @Override
    public void info(Marker marker, String format, Object[] argArray) {
        if (baseLogger.isLoggable(Level.INFO)) {
            log(marker, Level.INFO, new ArgArrayFormattingTupleSupplier(format, argArray));
        }
    }

    @Override
    public void info(Marker marker, String msg, Throwable throwable) {
        log(marker, Level.INFO, new SimpleFormattingTupleSupplier(msg, throwable));
    }

    /**
     * Warn calls map to Level.WARNING on the base logger.
     */
    @Override
    public boolean isWarnEnabled() {
        return baseLogger.isLoggable(Level.WARNING);
    }

    @Override
    public void warn(String msg) {
        log(Level.WARNING, new MsgOnlyFormattingTupleSupplier(msg));
    }

    @Override
    public void warn(String format, Object arg) {
        if (baseLogger.isLoggable(Level.WARNING)) {
            log(Level.WARNING, new OneArgFormattingTupleSupplier(format, arg));
        }
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        if (baseLogger.isLoggable(Level.WARNING)) {
            log(Level.WARNING, new TwoArgFormattingTupleSupplier(format, arg1, arg2));
        }
    }

    @Override
    public void warn(String format, Object[] argArray) {
        if (baseLogger.isLoggable(Level.WARNING)) {
            log(Level.WARNING, new ArgArrayFormattingTupleSupplier(format, argArray));
        }
    }

    @Override
    public void warn(String msg, Throwable throwable) {
        // The throwable travels inside the supplier and reaches the base logger alongside the
        // message.
        log(Level.WARNING, new SimpleFormattingTupleSupplier(msg, throwable));
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return baseLogger.isLoggable(Level.WARNING);
    }

    @Override
    public void warn(Marker marker, String msg) {
        log(marker, Level.WARNING, new MsgOnlyFormattingTupleSupplier(msg));
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        if (baseLogger.isLoggable(Level.WARNING)) {
            log(marker, Level.WARNING, new OneArgFormattingTupleSupplier(format, arg));
        }
    }

    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        if (baseLogger.isLoggable(Level.WARNING)) {
            log(marker, Level.WARNING, new TwoArgFormattingTupleSupplier(format, arg1, arg2));
        }
    }

    @Override
    public void warn(Marker marker, String format, Object[] argArray) {
        if (baseLogger.isLoggable(Level.WARNING)) {
            log(marker, Level.WARNING, new ArgArrayFormattingTupleSupplier(format, argArray));
        }
    }

    @Override
    public void warn(Marker marker, String msg, Throwable throwable) {
        log(marker, Level.WARNING, new SimpleFormattingTupleSupplier(msg, throwable));
    }

    /**
     * Error calls map to Level.SEVERE, the highest standard java.util.logging level.
     */
    @Override
    public boolean isErrorEnabled() {
        return baseLogger.isLoggable(Level.SEVERE);
    }

    @Override
    public void error(String msg) {
        log(Level.SEVERE, new MsgOnlyFormattingTupleSupplier(msg));
    }

    @Override
    public void error(String format, Object arg) {
        if (baseLogger.isLoggable(Level.SEVERE)) {
            log(Level.SEVERE, new OneArgFormattingTupleSupplier(format, arg));
        }
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        if (baseLogger.isLoggable(Level.SEVERE)) {
            log(Level.SEVERE, new TwoArgFormattingTupleSupplier(format, arg1, arg2));
        }
    }

    @Override
    public void error(String format, Object[] argArray) {
        if (baseLogger.isLoggable(Level.SEVERE)) {
            log(Level.SEVERE, new ArgArrayFormattingTupleSupplier(format, argArray));
        }
    }

    @Override
    public void error(String msg, Throwable throwable) {
        // A message with a throwable is throttled like any other once it carries a registered
        // marker; an unmarked one like this is never throttled.
        log(Level.SEVERE, new SimpleFormattingTupleSupplier(msg, throwable));
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return baseLogger.isLoggable(Level.SEVERE);
    }

    @Override
    public void error(Marker marker, String msg) {
        log(marker, Level.SEVERE, new MsgOnlyFormattingTupleSupplier(msg));
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        if (baseLogger.isLoggable(Level.SEVERE)) {
            log(marker, Level.SEVERE, new OneArgFormattingTupleSupplier(format, arg));
        }
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        if (baseLogger.isLoggable(Level.SEVERE)) {
            log(marker, Level.SEVERE, new TwoArgFormattingTupleSupplier(format, arg1, arg2));
        }
    }

    @Override
    public void error(Marker marker, String format, Object[] argArray) {
        if (baseLogger.isLoggable(Level.SEVERE)) {
            log(marker, Level.SEVERE, new ArgArrayFormattingTupleSupplier(format, argArray));
        }
    }

    @Override
    public void error(Marker marker, String msg, Throwable throwable) {
        // A suppressed error is dropped along with its throwable; a later FLUSH reports only the
        // count of skipped messages.
        log(marker, Level.SEVERE, new SimpleFormattingTupleSupplier(msg, throwable));
    }

    /* suppliers that defer message formatting until the message is actually logged */

    private static final class MsgOnlyFormattingTupleSupplier extends FormattingTuple implements Supplier<FormattingTuple> {
        /**
         * The tuple is its own supplier: it carries the message with no arguments or throwable,
         * and get returns this instance without formatting anything.
         */
        public MsgOnlyFormattingTupleSupplier(String message) {
            super(message, null, null);
        }

        @Override
        public final FormattingTuple get() {
            return this;
        }
    }

    /**
     * The parent constructor receives null for the throwable, so the throwable is kept here and
     * returned by the getThrowable override, which logToBaseLogger reads.
     */
    private static final class SimpleFormattingTupleSupplier extends FormattingTuple implements Supplier<FormattingTuple> {
        private final Throwable throwable;

        public SimpleFormattingTupleSupplier(String message, Throwable throwable) {
            super(message, null, null);
            this.throwable = throwable;
        }

        @Override
        public final Throwable getThrowable() {
            return throwable;
        }

        @Override
        public final FormattingTuple get() {
            return this;
        }
    }

    /**
     * The pattern and argument are stored until get, so "user {} failed" with "bob" becomes "user
     * bob failed" only when the message is written.
     */
    private static final class OneArgFormattingTupleSupplier implements Supplier<FormattingTuple> {
        private final String messagePattern;
        private final Object arg;

        public OneArgFormattingTupleSupplier(String messagePattern, Object arg) {
            this.messagePattern = messagePattern;
            this.arg = arg;
        }

        @Override
        public final FormattingTuple get() {
            return MessageFormatter.format(messagePattern, arg);
        }
    }

    /**
     * Same deferral as the one-argument supplier: the first two {} placeholders receive arg1 and
     * arg2, in that order.
     */
    private static final class TwoArgFormattingTupleSupplier implements Supplier<FormattingTuple> {
        private final String messagePattern;
        private final Object arg1;
        private final Object arg2;

        public TwoArgFormattingTupleSupplier(String messagePattern, Object arg1, Object arg2) {
            this.messagePattern = messagePattern;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }

        @Override
        public final FormattingTuple get() {
            return MessageFormatter.format(messagePattern, arg1, arg2);
        }
    }

    /**
     * arrayFormat fills placeholders in order; for example "{} of {}" with [3, 5] becomes "3 of
     * 5". Extra arguments are ignored, and placeholders without a matching argument stay as "{}".
     */
    private static final class ArgArrayFormattingTupleSupplier implements Supplier<FormattingTuple> {
        private final String messagePattern;
        private final Object[] argArray;

        public ArgArrayFormattingTupleSupplier(String messagePattern, Object[] argArray) {
            this.messagePattern = messagePattern;
            this.argArray = argArray;
        }

        @Override
        public final FormattingTuple get() {
            return MessageFormatter.arrayFormat(messagePattern, argArray);
        }
    }
}
