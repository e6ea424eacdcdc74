package com.appdynamics.dbmon.api.es;

/**
 * Field names for the Event Service Query Stat event type
 */
public interface QueryStatField {
    String TIMESTAMP = "eventTimestamp";
    String SERVER_ID = "server-id";
    String QUERY_ID = "query-id";
    String GROUP_ID = "group-id";
    /**
     * Each event carries one statistic as a stat-id and stat-value pair.
     */
    String STAT_ID = "stat-id";
    String STAT_VALUE = "stat-value";
}
