package com.appdynamics.platform.services.config;

/**
 * Configuration values the platform services read from their host.
 */
public interface ConfigurationManager {

    long getEntityJournalRetentionTimeInMs();

    int getEntityJournalPurgeBatchSize();

    int getEntityJournalPurgeIntervalInHour();

    int getMaxEntityJournalPurgeTaskTimeInMin();
}
