package com.fenvetra.ee.controller.beans.logging;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Manages loggers that suppress repetitive messages in order to avoid log
 * flooding by the caller.
 */
public abstract class RepetitiveMessageLogManager {

    /* system properties */

    public static final String PROP_SUFFIX_SUPPRESS_MAX_ENTRIES = ".suppress.max.entries";
    /**
     * Keys are the logger name plus a suffix. For example, the name "a.b" reads
     * "a.b.suppress.max.entries" and "a.b.suppress.interval.millis".
     */
    public static final String PROP_SUFFIX_SUPPRESS_INTERVAL_MILLIS = ".suppress.interval.millis";

    /* default values */

    public static String DEFAULT_SUPPRESS_MAX_ENTRIES = String.valueOf(1);
    /**
     * The defaults are kept as strings so they can serve as System.getProperty fallbacks. With
     * them each throttler gets 1 as maxMessages and 60000 ms, one minute, as interval.
     */
    public static String DEFAULT_SUPPRESS_INTERVAL_MILLIS = String.valueOf(60000);

    /* constructors */

    /**
     * Private constructor to prevent instantiation
     */
    private RepetitiveMessageLogManager() {
    }

    /* API */

    /**
     * Provides a repetitive log for a given name where message repetition
     * parameters are obtained from a location that depends on the name
     * given. The system property ___name___ + PROP_SUFFIX_SUPPRESS_MAX_ENTRIES
     * specifies the number of repeated messages that shall be logged before
     * suppressing further messages while the property ___name___ +
     * PROP_SUFFIX_SUPPRESS_INTERVAL_MILLIS specifies a time interval after
     * which messages are sent to the log again even if the number of repeated
     * messages exceeds the maximum number.
     * <p/>
     * If the properties are not set in the System properties, then
     * DEFAULT_SUPPRESS_MAX_ENTRIES and DEFAULT_SUPPRESS_INTERVAL_MILLIS are used.
     *
     * @param name    Name of the logger
     * @param markers Markers used for marking the log entries
     * @return RepetitiveMessageLogger for the given name
     */
    public static Logger getLogger(String name, Marker... markers) {
        String maxRepetitiveEntriesAsString =
                System.getProperty(name + PROP_SUFFIX_SUPPRESS_MAX_ENTRIES, DEFAULT_SUPPRESS_MAX_ENTRIES);
        // The property is read on every call, so each new logger sees its current value. A
        // non-numeric value makes parseInt throw NumberFormatException out of getLogger.
        final int maxRepetitiveEntries = Integer.parseInt(maxRepetitiveEntriesAsString);

        String maxRepetitiveEntriesIntervalAsString =
                System.getProperty(name + PROP_SUFFIX_SUPPRESS_INTERVAL_MILLIS, DEFAULT_SUPPRESS_INTERVAL_MILLIS);
        final long maxRepetitiveEntriesInterval = Long.parseLong(maxRepetitiveEntriesIntervalAsString);

        return getLogger(name, maxRepetitiveEntries, maxRepetitiveEntriesInterval, markers);
    }


    /**
     * Provides a repetitive log that suppresses repetitive messages and which has
     * a given name and markers. The maximum number of repetitive log entries and
     * the maximum interval for sending the suppressed log messages again are specified.
     *
     * @param name                    Name of the logger
     * @param maxRepetitiveEntries    Maximum number of repetitive entries
     * @param maxRepetitiveInterval   Maximum repetitive interval in milliseconds
     * @param markers                 Markers used for marking log entries
     * @return RepetitiveMessageLogger for the given name
     */
    public static Logger getLogger(String name, int maxRepetitiveEntries, long maxRepetitiveInterval, Marker... markers) {
        return getRepetitiveLogger(name, maxRepetitiveEntries, maxRepetitiveInterval, markers);
    }


    public static RepetitiveMessageLogger getRepetitiveLogger(String name, int maxRepetitiveEntries,
                                                             long maxRepetitiveInterval, Marker... markers) {
        // A null or empty marker list is replaced by one marker named after the logger, so a
        // logger built here always has a throttled marker. Calls that pass no marker are still
        // never throttled.
        markers = (markers == null) || (markers.length == 0) ? new Marker[]{MarkerFactory.getMarker(name)} : markers;
        // The java.util.logging logger is shared per name, but every call builds a new wrapper
        // with fresh throttlers. Two loggers obtained for one name therefore throttle separately.
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(name);
        RepetitiveMessageLogger repetitiveMessageLogger =
                new RepetitiveMessageLogger(logger, markers, maxRepetitiveEntries, maxRepetitiveInterval);
        return repetitiveMessageLogger;
    }
}
