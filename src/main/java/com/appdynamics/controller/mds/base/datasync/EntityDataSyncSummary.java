/*
 * Per-type tally, fixed at construction: the type name as a String and the counts of entities
 * synced and failed.
 */
package com.appdynamics.controller.mds.base.datasync;

/**
 * Outcome of synchronising the entities of one type into the metadata service.
 */
public class EntityDataSyncSummary {
    private final String entityType;
    private final int syncedCount;
    private final int failedCount;

    /**
     * Values are stored as given, with no range checks.
     */
    public EntityDataSyncSummary(String entityType, int syncedCount, int failedCount) {
        this.entityType = entityType;
        this.syncedCount = syncedCount;
        this.failedCount = failedCount;
    }

    public String getEntityType() {
        return entityType;
    }

    public int getSyncedCount() {
        return syncedCount;
    }

    public int getFailedCount() {
        return failedCount;
    }
}
