package com.appdynamics.dbmon.api.es;

/**
 * Event service type names to be used for the different types of event DB collector pushes to the Event Service
 */
public enum DBMonEventType {
    WAIT_TIME_EVENT_TYPE("dbmon-wait-time"),
    QUERY_STAT_EVENT_TYPE("dbmon-query-stat"),
    BUCKET_STAT_EVENT_TYPE("dbmon-bucket-stat"),
    BLOCK_STATE_EVENT_TYPE("dbmon-block-state"),
    EXPLAIN_PLAN_DETAILS_EVENT_TYPE("dbmon-execution-plan-details"),
    SNAPSHOT_QUERY_EVENT_TYPE("dbmon-snapshot-queries");

    /**
     * This is the name sent to the Event Service. Renaming a constant keeps the wire name;
     * changing this string addresses a different event type.
     */
    private final String eventTypeName;

    DBMonEventType(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }

    public String getEventTypeName() {
        return eventTypeName;
    }
}
