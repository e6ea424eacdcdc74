/*
 * Turns request segment data into correlation entries and buffers them in a loosely bounded
 * concurrent queue until pollAll drains them and groups them by application id. Only a segment
 * that is first in its chain and has an "EUM Request GUID" property becomes an entry. tryAddAll
 * offers entries again, rejects those older than the configured time limit or refused by a full
 * queue, and hands the rejects back to the caller. Log messages are throttled per cause, so each
 * cause gets at most one INFO line per minute and the rest go to FINER.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.dis.snapshots.utils.PropertiesConverter;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class EumSnapshotCorrelationQueue {
    private static final Logger logger = Logger.getLogger(EumSnapshotCorrelationQueue.class.getName());

    private final long infoLogIntervalMillis = TimeUnit.SECONDS.toMillis(60);

    /**
     * Each format is filled by String.format with arguments in the order shown, so a placeholder
     * change must match the call that uses it.
     */
    public enum LoggingCause {
        REPORT_QUEUE_SIZE("Polled EumSnapshotCorrelationQueue size is %d."),
        REJECT_OLD_ENTRY("Reject %s due to it is too old, current time is %s."),
        REJECT_ENTRY_QUEUE_FULL("Reject %s due to queue is full, current queue size is %d, counter is %d.");

        private final String format;

        LoggingCause(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }

    private final LooselyBoundedConcurrentLinkedQueue<EumSnapshotCorrelationQueueEntry> queue;

    /**
     * Records the time of the last INFO line for each cause. Every cause is seeded with 0 because
     * getLogLevel unboxes the stored value, and a missing key would throw a NullPointerException.
     */
    private final Map<LoggingCause, Long> loggedInfoFormatAndTime;

    public EumSnapshotCorrelationQueue(int capacity) {
        queue = new LooselyBoundedConcurrentLinkedQueue<>(capacity);
        loggedInfoFormatAndTime = new ConcurrentHashMap<>();
        loggedInfoFormatAndTime.put(LoggingCause.REPORT_QUEUE_SIZE, 0L);
        loggedInfoFormatAndTime.put(LoggingCause.REJECT_OLD_ENTRY, 0L);
        loggedInfoFormatAndTime.put(LoggingCause.REJECT_ENTRY_QUEUE_FULL, 0L);
    }

    public boolean addFromRSD(RequestSegmentData rsd, long currentTimeInMs) {
        if (!rsd.isFirstInChain()) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, String.format("Skipping. RSD %s was not first in chain", rsd));
            }

            return false;
        }

        String cguid = null;
        // The loop does not break, so if the property appears more than once, the last value wins.
        for (NameValuePair property : rsd.getTransactionProperties()) {
            if (property.getName().equals("EUM Request GUID")) {
                cguid = property.getValue();
            }
        }

        if (cguid == null) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, String.format("Skipping. RSD %s does not have cguid", rsd));
            }

            return false;
        }

        String currCG = null;
        // The flag is "partial" for a delayed deep dive and "full" otherwise. It stays null when
        // there is no snapshot or no deep-dive data.
        if (rsd.getSnapshotData() != null && rsd.isHasDeepDiveData()) {
            currCG = rsd.isDelayedDeepDive() ? "partial" : "full";
        }

    	String currError = rsd.isErrorOccured() ? "true" : null;

        // The caller's time becomes the entry's creation time, and tryAddAll later checks its age
        // against that time.
        return add(new EumSnapshotCorrelationQueueEntry(rsd.getApplicationId(), cguid, currCG, currError, currentTimeInMs), currentTimeInMs);
    }

    /**
     * Does the same as the overload above for the message form of the segment data. Its properties
     * go through PropertiesConverter.map first, and a snapshot is detected with hasSnapshotData
     * rather than a null check.
     */
    public boolean addFromRSD(com.appdynamics.dis.snapshots.messages.RequestSegmentData rsd, long currentTimeInMs) {
        if (!rsd.getFirstInChain()) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, String.format("Skipping. RSD %s was not first in chain", rsd));
            }

            return false;
        }

        String cguid = null;
        for (NameValuePair property : PropertiesConverter.map(rsd.getTransactionProperties())) {
            if (property.getName().equals("EUM Request GUID")) {
                cguid = property.getValue();
            }
        }

        if (cguid == null) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, String.format("Skipping. RSD %s does not have cguid", rsd));
            }

            return false;
        }

        String currCG = null;
        if (rsd.hasSnapshotData() && rsd.getHasDeepDiveData()) {
            currCG = rsd.getDelayedDeepDive() ? "partial" : "full";
        }

        String currError = rsd.getErrorOccured() ? "true" : null;

        return add(new EumSnapshotCorrelationQueueEntry(rsd.getApplicationId(), cguid, currCG, currError, currentTimeInMs), currentTimeInMs);
    }

    /**
     * Uses the wall clock, not a time from the caller. For example, with a 30 s limit and now =
     * 100000, the threshold is 70000: an entry made at 70000 is rejected and one made at 70001 is
     * offered. The returned list holds both too-old and queue-full rejects in input order.
     */
    public List<EumSnapshotCorrelationQueueEntry> tryAddAll(List<EumSnapshotCorrelationQueueEntry> entries){
        final long currentTime = System.currentTimeMillis();
        final int timeLimitInSeconds = ControllerFlags.getInstance().getEumBTSnapshotCorrelationQueueTimeLimitInSeconds();
        final long timeThresholdToKeepBT = currentTime - 1000L * timeLimitInSeconds;

        List<EumSnapshotCorrelationQueueEntry> rejectedEntries = new ArrayList<>();

        for (EumSnapshotCorrelationQueueEntry entry : entries){
            if (entry.getTimeCreatedInMs() > timeThresholdToKeepBT){
                if (!add(entry, currentTime)){
                    rejectedEntries.add(entry);
                }
            } else {
                logDropOldEntry(entry, currentTime);
                rejectedEntries.add(entry);
            }
        }

        return rejectedEntries;
    }

    private boolean add(EumSnapshotCorrelationQueueEntry entry, final long currentTimeMS) {
        // A false result means the queue refused the entry at its capacity; the entry is then
        // logged and dropped.
        final boolean added = queue.add(entry);

        if (! added) {
            logRejectEntryQueueFull(entry, currentTimeMS);
        }


        return added;
    }

    /**
     * Drains everything queued at the moment of the call. An empty queue gives an empty map and no
     * log line. Each list keeps the order in which the entries were drained.
     */
    public Map<Long, List<EumSnapshotCorrelationQueueEntry>> pollAll() {
        final List<EumSnapshotCorrelationQueueEntry> entries = queue.pollAll();

        if (entries.size() > 0) {
            final Level logLevel = getLogLevel(LoggingCause.REPORT_QUEUE_SIZE, System.currentTimeMillis());
            logger.log(logLevel, String.format(LoggingCause.REPORT_QUEUE_SIZE.getFormat(), entries.size()));
        }

        return entries.stream()
                .collect(Collectors.groupingBy(EumSnapshotCorrelationQueueEntry::getAppId));
    }

    private void logDropOldEntry(EumSnapshotCorrelationQueueEntry entry, final long currentTimeMS) {
        final Level logLevel = getLogLevel(LoggingCause.REJECT_OLD_ENTRY, currentTimeMS);
        if (logger.isLoggable(logLevel)) {
            logger.log(logLevel, String.format(LoggingCause.REJECT_OLD_ENTRY.getFormat(), entry, currentTimeMS));
        }
    }

    private void logRejectEntryQueueFull(EumSnapshotCorrelationQueueEntry entry, final long currentTimsMS) {
        final Level logLevel = getLogLevel(LoggingCause.REJECT_ENTRY_QUEUE_FULL, currentTimsMS);
        if (logger.isLoggable(logLevel)) {
            logger.log(logLevel, String.format(LoggingCause.REJECT_ENTRY_QUEUE_FULL.getFormat(), entry, queue.size(), queue.getCounter()));
        }
    }

    /**
     * Returns INFO and stores the current time only when more than 60000 ms have passed since the
     * last INFO for that cause; otherwise it returns FINER. For example, after an INFO at 1000000,
     * a call at 1050000 gets FINER and a call at 1060001 gets INFO.
     */
    public Level getLogLevel(LoggingCause loggingCause, final long currentTimeMS) {
        final long lastLoggedTimeOfFormat = loggedInfoFormatAndTime.get(loggingCause);
        if ((currentTimeMS - lastLoggedTimeOfFormat) > infoLogIntervalMillis){
            loggedInfoFormatAndTime.put(loggingCause, currentTimeMS);

            return Level.INFO;
        }

        return Level.FINER;
    }
}
