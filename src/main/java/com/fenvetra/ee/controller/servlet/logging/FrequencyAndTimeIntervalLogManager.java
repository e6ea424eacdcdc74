package com.fenvetra.ee.controller.servlet.logging;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Static factory for rate-limited loggers. Every getLogger overload builds a new
 * FrequencyAndTimeIntervalBasedLogger, and nothing is cached here.
 */
public class FrequencyAndTimeIntervalLogManager {

    /**
     * Private because the class only holds static factories and is never instantiated.
     */
    private FrequencyAndTimeIntervalLogManager(){

    }


    /**
     * Returns a new Logger for a given logger name, which logs based on a frequency & time interval condition
     * @param loggerName name of the underlying java.util.logging.Logger
     * @param skipFrequency frequency at which the logger logs
     * @param resetIntervalSeconds time interval at which the counter is reset for the marker
     * @return a new instance of FrequencyAndTimeIntervalBasedLogger, which satisfies the frequency & time interval criterion
     */
    public static Logger getLogger(String loggerName, long skipFrequency, long resetIntervalSeconds){
        // Passes a null marker set. FrequencyAndTimeIntervalBasedLogger's constructor decides how
        // null is handled.
        return getLogger(loggerName, null, skipFrequency, resetIntervalSeconds);
    }

    /**
     * Returns a new Logger for a given Logger, which logs based on a frequency & time interval condition
     * @param baseLogger java.util.logging.Logger
     * @param skipFrequency frequency at which the logger logs
     * @param resetIntervalSeconds time interval at which the counter is reset for the marker
     * @return a new instance of FrequencyAndTimeIntervalBasedLogger, which satisfies the frequency & time interval criterion
     */

    public static Logger getLogger(java.util.logging.Logger baseLogger, long skipFrequency, long resetIntervalSeconds){
        return getLogger(baseLogger, null, skipFrequency, resetIntervalSeconds);
    }

    /**
     * Returns a new Logger for a given Logger, with a set of markers which are exempt from the frequency and time interval criterion
     * which logs based on a frequency & time interval condition
     * @param baseLogger java.util.logging.Logger
     * @param excludedMarkers a set of markers which are exempt from the frequency and time interval criterion
     * @param skipFrequency frequency at which the logger logs
     * @param resetIntervalSeconds time interval at which the counter is reset for the marker
     * @return a new instance of FrequencyAndTimeIntervalBasedLogger, which satisfies the frequency & time interval criterion
     */
    public static Logger getLogger(java.util.logging.Logger baseLogger, Set<Marker> excludedMarkers, long skipFrequency, long resetIntervalSeconds) {
        return new FrequencyAndTimeIntervalBasedLogger(baseLogger, excludedMarkers, skipFrequency, resetIntervalSeconds);
    }

    /**
     * Returns a new Logger for a given logger name with a given set of markers which logs based on a frequency & time interval condition
     * @param loggerName name of the underlying java.util.logging.Logger
     * @param excludedMarkers a set of markers which are exempt from the frequency and time interval criterion
     * @param skipFrequency frequency at which the logger logs
     * @param resetIntervalSeconds time interval at which the counter is reset for the marker
     * @return a new instance of FrequencyAndTimeIntervalBasedLogger, which satisfies the frequency & time interval criterion
     */
    public static Logger getLogger(String loggerName, Set<Marker> excludedMarkers, long skipFrequency, long resetIntervalSeconds){
        // The JUL getLogger returns the existing logger of that name or creates one, so all
        // wrappers made for one name share its level and handlers.
        java.util.logging.Logger baseLogger = java.util.logging.Logger.getLogger(loggerName);
        return new FrequencyAndTimeIntervalBasedLogger(baseLogger, excludedMarkers, skipFrequency, resetIntervalSeconds);
    }



    /**
     * Returns a detached Marker for the given key
     * @param loggerKey name of the marker
     * @return a detached Marker supplied by MarkerFactory
     */
    public static Marker getMarker(String loggerKey){
        // Detached markers are not kept in the factory's registry, so each call returns a new
        // Marker object rather than a shared one.
        return MarkerFactory.getDetachedMarker(loggerKey);
    }
}
