/*
 * Immutable criteria for reading one snapshot summary, created through the nested Builder. Unlike
 * PotentialProblemsFilter, the archived flag is final and set on the builder. backendId picks the
 * database to query, guid, appId and btId name the snapshot, the start and end times bound the
 * search, and timeOut limits the query. A value that is not set on the builder stays null, zero or
 * false.
 */
package com.appdynamics.dis.snapshots.read.api.filter;

/**
 * Identifies one snapshot summary: its guid within an application and business transaction, in a
 * time range (epoch milliseconds).
 */
public class SnapshotSummaryFilter {

    private final String backendId;
    private final String guid;
    private final long appId;
    private final long btId;
    private final long startTime;
    private final long endTime;
    private final int timeOut;
    /**
     * Final here, so the archived choice is fixed when the filter is built.
     */
    private final boolean archived;

    /**
     * Copies every builder value, so reusing the builder afterwards does not affect this filter.
     */
    private SnapshotSummaryFilter(Builder builder) {
        this.backendId = builder.backendId;
        this.guid = builder.guid;
        this.appId = builder.appId;
        this.btId = builder.btId;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.timeOut = builder.timeOut;
        this.archived = builder.archived;
    }

    public String getBackendId() {
        return backendId;
    }

    public String getGuid() {
        return guid;
    }

    public long getAppId() {
        return appId;
    }

    public long getBtId() {
        return btId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Query timeout in seconds. */
    public int getTimeOut() {
        return timeOut;
    }

    public boolean isArchived() {
        return archived;
    }

    /**
     * Setters return the builder for chaining.
     */
    public static class Builder {
        private String backendId;
        private String guid;
        private long appId;
        private long btId;
        private long startTime;
        private long endTime;
        private int timeOut;
        private boolean archived;

        public Builder setBackendId(String backendId) {
            this.backendId = backendId;
            return this;
        }

        public Builder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setAppId(long appId) {
            this.appId = appId;
            return this;
        }

        public Builder setBtId(long btId) {
            this.btId = btId;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder setArchived(boolean archived) {
            this.archived = archived;
            return this;
        }

        /**
         * Each call returns a new, independent filter holding the builder's current values.
         */
        public SnapshotSummaryFilter build() {
            return new SnapshotSummaryFilter(this);
        }
    }
}
