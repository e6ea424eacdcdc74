package com.appdynamics.metric.query.db;

import com.google.common.annotations.VisibleForTesting;

/**
 * Enumeration and tracker for metric data periodic rollup jobs. Every enum value is associated with it's corresponding
 * metric rollup job, such as one minute rollup of a node's metrics. As rollup jobs complete, they must update
 * their associated enum value with the latest completed time stamp minute.
 *
 */
public enum MetricDataProgressTracker {
    ROLLUP_ONE_MIN_NODE,
    ROLLUP_ONE_MIN_TIER,
    ROLLUP_ONE_MIN_APP,
    ROLLUP_TEN_MIN_NODE,
    ROLLUP_TEN_MIN_TIER,
    ROLLUP_TEN_MIN_APP,
    ROLLUP_SIXTY_MIN_NODE,
    ROLLUP_SIXTY_MIN_TIER,
    ROLLUP_SIXTY_MIN_APP,
    ;

    /**
     * Each constant is a single JVM-wide instance. This field is guarded by that constant's own
     * monitor.
     */
    private int latestCompleteTsMin = 0;

    /**
     * Resets the state of all existing {{MetricDataProgressTracker}} instances.
     *
     * Must only be called during unit tests to prevent state from bleeding across tests.
     */
    @VisibleForTesting
    public static void resetLatestCompleteTsMins() {
        for (MetricDataProgressTracker toReset : values()) {
            synchronized (toReset) {
                toReset.latestCompleteTsMin = 0;
            }
        }
    }

    /**
     * Only the nine minute, ten-minute and hour tables are mapped. Any other table throws.
     */
    public static MetricDataProgressTracker getProgressTrackerForMetricTable(MetricTable metricTable) {
        switch (metricTable) {
            case METRICDATA_MIN: {
                return ROLLUP_ONE_MIN_NODE;
            }
            case METRICDATA_MIN_AGG: {
                return ROLLUP_ONE_MIN_TIER;
            }
            case METRICDATA_MIN_AGG_APP: {
                return ROLLUP_ONE_MIN_APP;
            }
            case METRICDATA_TEN_MIN: {
                return ROLLUP_TEN_MIN_NODE;
            }
            case METRICDATA_TEN_MIN_AGG: {
                return ROLLUP_TEN_MIN_TIER;
            }
            case METRICDATA_TEN_MIN_AGG_APP: {
                return ROLLUP_TEN_MIN_APP;
            }
            case METRICDATA_HOUR: {
                return ROLLUP_SIXTY_MIN_NODE;
            }
            case METRICDATA_HOUR_AGG: {
                return ROLLUP_SIXTY_MIN_TIER;
            }
            case METRICDATA_HOUR_AGG_APP: {
                return ROLLUP_SIXTY_MIN_APP;
            }
            default: {
                throw new IllegalArgumentException(metricTable + " not supported.");
            }
        }
    }

    /**
     * @return the time stamp minute of the most recent successful rollup job.
     */
    public synchronized int getLatestCompleteTsMin() {
        return latestCompleteTsMin;
    }

    /**
     * Update the latest complete time stamp in a synchronized manner and notify any listeners blocked on an update.
     */
    public synchronized void updateLatestCompleteTsMinAndNotifyListeners(int updatedLatestCompleteTsMin) {
        // Progress only moves forward. Equal or smaller values are ignored and do not wake any
        // waiters.
        if (latestCompleteTsMin < updatedLatestCompleteTsMin) {
            latestCompleteTsMin = updatedLatestCompleteTsMin;
            notifyAll();
        }
    }

    /**
     * Waits in a synchronized manner for the latest complete time stamp to be updated to a higher value.
     *
     * @param targetTsMin the latest complete time stamp expected.
     * @param listener checked for shutdown while waiting
     * @return latest completed time stamp
     */
    public synchronized int awaitLatestCompleteTsMinUpdate(int targetTsMin, LatestCompleteTsMinUpdateListener listener) {
        // The loop rechecks after every wake because notifyAll wakes every waiter, whatever its
        // target. isShutdown is only re-read after a wake-up, which only an update causes.
        // Interrupts are swallowed and the interrupt flag is cleared.
        while (latestCompleteTsMin < targetTsMin && !listener.isShutdown()) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Ignore interruption and keep going.
            }
        }
        // This can be below targetTsMin when the loop exited because of shutdown.
        return latestCompleteTsMin;
    }

    public interface LatestCompleteTsMinUpdateListener {
        /**
         * @return true if the listener has been shutdown.
         */
        boolean isShutdown();
    }
}
