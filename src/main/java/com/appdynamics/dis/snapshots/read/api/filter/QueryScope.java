/*
 * Mutable time range and row limit for a list query. SnapshotListDao turns startTime and endTime
 * into the search's time range and maxRows into its row limit; all three are zero until set.
 */
package com.appdynamics.dis.snapshots.read.api.filter;

/**
 * Time range (epoch milliseconds) and row limit of a snapshot query.
 */
public class QueryScope {
    private long startTime;
    private long endTime;
    private int maxRows;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }
}
