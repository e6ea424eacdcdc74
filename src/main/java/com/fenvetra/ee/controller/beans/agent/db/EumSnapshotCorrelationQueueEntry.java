/*
 * Holds one correlation record in the queue: the application id that pollAll groups by, the cguid,
 * the deep-dive flag ("full", "partial" or null), the error flag ("true" or null) and the creation
 * time.
 */
package com.fenvetra.ee.controller.beans.agent.db;

public class EumSnapshotCorrelationQueueEntry {
    private final long appId;
    private final String cguid;
    private final String serverSnapshotCg;
    private final String serverSnapshotError;
    /**
     * addFromRSD fills this from the caller's current time. tryAddAll rejects an entry once this
     * time is at or below its age threshold.
     */
    private final long timeCreatedInMs;

    public EumSnapshotCorrelationQueueEntry(long appId, String cguid, String serverSnapshotCg, String serverSnapshotError, long timeCreatedInMs) {
        this.appId = appId;
        this.cguid = cguid;
        this.serverSnapshotCg = serverSnapshotCg;
        this.serverSnapshotError = serverSnapshotError;
        this.timeCreatedInMs = timeCreatedInMs;
    }

    public long getAppId() {
        return appId;
    }

    public String getCguid() {
        return cguid;
    }

    public String getServerSnapshotCg() {
        return serverSnapshotCg;
    }

    public String getServerSnapshotError() {
        return serverSnapshotError;
    }

    public long getTimeCreatedInMs() {
        return timeCreatedInMs;
    }
}
