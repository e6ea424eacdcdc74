/*
 * A serializable bean for one transaction snapshot: the request GUID, the node and business
 * transaction ids, the start time, the milliseconds taken, the snapshot data and the exit calls.
 * It has only the implicit no-argument constructor, so every value is set through setters, and the
 * data object and the array are held by reference.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A transaction snapshot as uploaded by an agent.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransactionSnapshot implements Serializable {
    private static final long serialVersionUID = 1L;

    private String requestGUID;
    private long applicationNodeId;
    private long businessTransactionId;
    private long startTime;
    private int timeTakenInMilliSecs;
    private TransactionSnapshotData snapshotData;
    /**
     * Stored and returned as given, so changes made to its elements through the getter show in
     * this snapshot; null and empty stay distinct.
     */
    private SnapshotExitCall[] snapshotExitCalls;

    public String getRequestGUID() {
        return requestGUID;
    }

    public void setRequestGUID(String requestGUID) {
        this.requestGUID = requestGUID;
    }

    public long getApplicationNodeId() {
        return applicationNodeId;
    }

    public void setApplicationNodeId(long applicationNodeId) {
        this.applicationNodeId = applicationNodeId;
    }

    public long getBusinessTransactionId() {
        return businessTransactionId;
    }

    public void setBusinessTransactionId(long businessTransactionId) {
        this.businessTransactionId = businessTransactionId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getTimeTakenInMilliSecs() {
        return timeTakenInMilliSecs;
    }

    public void setTimeTakenInMilliSecs(int timeTakenInMilliSecs) {
        this.timeTakenInMilliSecs = timeTakenInMilliSecs;
    }

    public TransactionSnapshotData getSnapshotData() {
        return snapshotData;
    }

    public void setSnapshotData(TransactionSnapshotData snapshotData) {
        this.snapshotData = snapshotData;
    }

    public SnapshotExitCall[] getSnapshotExitCalls() {
        return snapshotExitCalls;
    }

    public void setSnapshotExitCalls(SnapshotExitCall[] snapshotExitCalls) {
        this.snapshotExitCalls = snapshotExitCalls;
    }

}
