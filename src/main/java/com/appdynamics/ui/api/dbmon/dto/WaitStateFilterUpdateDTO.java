/*
 * Carries a request to change the wait state filter of a database or cluster: the ids of the wait
 * states, and whether those states are to be excluded or included.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Request to include or exclude wait states of a database.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class WaitStateFilterUpdateDTO {

    private long dbServerId;
    private boolean cluster;
    /**
     * The array is kept by reference and is null until set.
     */
    private long[] waitStateIds;
    /**
     * True means the listed wait states are excluded and false that they are included; false is
     * the default.
     */
    private boolean exclude;

    public WaitStateFilterUpdateDTO() {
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

    public long[] getWaitStateIds() {
        return waitStateIds;
    }

    public void setWaitStateIds(long[] waitStateIds) {
        this.waitStateIds = waitStateIds;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }
}
