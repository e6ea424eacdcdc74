package com.appdynamics.dbmon.api.es;

/**
 * Event Service field names for the Bucket Stat event type
 */
public interface BucketStatField {
    String TIMESTAMP = "eventTimestamp";
    String SERVER_ID = "server-id";
    String BUCKET_ID = "bucket-id";
    String CONFIG_ID = "config-id";
    /**
     * Each event carries one statistic as a stat-id and stat-value pair.
     */
    String STAT_ID = "stat-id";
    String STAT_VALUE = "stat-value";
}
