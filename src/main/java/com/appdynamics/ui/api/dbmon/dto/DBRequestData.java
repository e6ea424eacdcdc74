/*
 * Holds the shared parameters of a database monitoring list request: the server or cluster, the
 * time window given both as a range string and as start and end times, the list size, and whether
 * queries are grouped. The copy constructor copies all seven fields one by one, so any new field
 * must be added there too, or copies will silently drop it.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Common part of the database monitoring list requests: the database or cluster, the time range and
 * the size of the list.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBRequestData {

    private long dbServerId;
    private boolean cluster;
    /**
     * The range string and the explicit start and end times are both carried; nothing here checks
     * that they agree or that start comes before end.
     */
    private String timeRange;
    private long startTime;
    private long endTime;
    /**
     * Stays 0 when not set; no bound is enforced here.
     */
    private int size;
    private boolean groupQueries;

    public DBRequestData() {
    }

    /**
     * Copy constructor. A null argument throws.
     */
    public DBRequestData(DBRequestData request) {
        this.dbServerId = request.dbServerId;
        this.cluster = request.cluster;
        // Only the string reference is copied, and that is enough because strings are immutable.
        this.timeRange = request.timeRange;
        this.startTime = request.startTime;
        this.endTime = request.endTime;
        this.size = request.size;
        this.groupQueries = request.groupQueries;
    }

    public long getDbServerId() {
        return dbServerId;
    }

    public void setDbServerId(long dbServerId) {
        this.dbServerId = dbServerId;
    }

    public boolean isCluster() {
        return cluster;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isGroupQueries() {
        return groupQueries;
    }

    public void setGroupQueries(boolean groupQueries) {
        this.groupQueries = groupQueries;
    }
}
