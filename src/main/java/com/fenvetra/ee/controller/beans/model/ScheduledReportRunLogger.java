/*
 * Tags java.util.logging messages for one scheduled report run with a fixed prefix built from the
 * report id and a run UUID. It also records the clock time at construction as the run's start
 * time.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.UUID;
import java.util.logging.Logger;

public class ScheduledReportRunLogger {
    private static final Logger logger = Logger.getLogger(ScheduledReportRunLogger.class.getName());
    private final UUID guid;
    private final String logMessagePrefix;
    private final Long scheduledReportId;
    private final String scheduledReportIdPrefix;
    private final long runStartTime;

    public ScheduledReportRunLogger(Long scheduledReportId) {
        // A logger built without a UUID gets a fresh random one, so two runs of the same report
        // get different prefixes.
        this(scheduledReportId, UUID.randomUUID());
    }

    public ScheduledReportRunLogger(Long scheduledReportId, UUID runUUID) {
        this.scheduledReportId = scheduledReportId;
        this.scheduledReportIdPrefix = "ScheduledReportId:" + scheduledReportId;
        this.guid = runUUID;
        // Example: id 42 gives "ScheduledReportId:42, runUUID:<uuid>, " before each message. A
        // null id becomes "null" through string concatenation.
        this.logMessagePrefix = scheduledReportIdPrefix + ", runUUID:" + guid + ", ";
        // The start time is fixed when the logger is built, not when the first message is logged.
        this.runStartTime = ClockUtils.getCurrentTime();
    }

    public void info(String msg) {
        logger.info(logMessagePrefix + msg);
    }

    public void warning(String msg) {
        logger.warning(logMessagePrefix + msg);
    }

    public void severe(String msg) {
        logger.severe(logMessagePrefix + msg);
    }

    public UUID getRunUUID() {
        return guid;
    }

    public Long getScheduledReportId() {
        return scheduledReportId;
    }

    public String getLogMessagePrefix() {
        return logMessagePrefix;
    }

    public long getRunStartTime() {
        return runStartTime;
    }

}
