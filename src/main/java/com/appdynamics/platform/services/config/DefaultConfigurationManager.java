/*
 * Fixed defaults for the entity journal settings; each getter returns its public constant, so a
 * host configuration can reuse these values.
 */
package com.appdynamics.platform.services.config;

import java.util.concurrent.TimeUnit;

/**
 * Configuration with the built-in default values, used when no host configuration is bound.
 */
public class DefaultConfigurationManager implements ConfigurationManager {

    /**
     * Seven days, which is 7 × 86,400,000 = 604,800,000 ms.
     */
    public static final long DEFAULT_ENTITY_JOURNAL_RETENTION_TIME_MS = TimeUnit.DAYS.toMillis(7);
    public static final int DEFAULT_ENTITY_JOURNAL_PURGE_BATCH_SIZE = 1000;
    public static final int DEFAULT_ENTITY_JOURNAL_PURGE_INTERVAL_HOURS = 1;
    /**
     * Upper bound, in minutes, for one run of the journal purge task.
     */
    public static final int DEFAULT_MAX_ENTITY_JOURNAL_PURGE_TASK_TIME_MIN = 10;

    @Override
    public long getEntityJournalRetentionTimeInMs() {
        return DEFAULT_ENTITY_JOURNAL_RETENTION_TIME_MS;
    }

    @Override
    public int getEntityJournalPurgeBatchSize() {
        return DEFAULT_ENTITY_JOURNAL_PURGE_BATCH_SIZE;
    }

    @Override
    public int getEntityJournalPurgeIntervalInHour() {
        return DEFAULT_ENTITY_JOURNAL_PURGE_INTERVAL_HOURS;
    }

    @Override
    public int getMaxEntityJournalPurgeTaskTimeInMin() {
        return DEFAULT_MAX_ENTITY_JOURNAL_PURGE_TASK_TIME_MIN;
    }
}
