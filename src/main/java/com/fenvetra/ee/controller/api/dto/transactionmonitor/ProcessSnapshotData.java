/*
 * Bundles a process snapshot: a summary, the business transaction calls, transaction properties
 * and compressed call and allocation graph data. validate checks the summary before storage, and
 * the two count methods report array sizes, treating a null array as empty.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.io.Serializable;

/**
 * A process snapshot: its summary, the business transactions seen and the compressed graphs.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ProcessSnapshotData implements Serializable {
    private static final long serialVersionUID = 1L;

    private ProcessSnapshotDataSummary processSnapshotDataSummary;
    private ProcessSnapshotBTCalls[] btCalls;
    private NameValuePair[] transactionProperties;
    private ProcessCallGraphData snapshotData;
    private ProcessAllocationGraphData allocationData;

    public ProcessSnapshotData() {
    }

    public ProcessSnapshotDataSummary getProcessSnapshotDataSummary() {
        return processSnapshotDataSummary;
    }

    public void setProcessSnapshotDataSummary(ProcessSnapshotDataSummary processSnapshotDataSummary) {
        this.processSnapshotDataSummary = processSnapshotDataSummary;
    }

    public ProcessSnapshotBTCalls[] getBtCalls() {
        return btCalls;
    }

    public void setBtCalls(ProcessSnapshotBTCalls[] btCalls) {
        this.btCalls = btCalls;
    }

    public NameValuePair[] getTransactionProperties() {
        return transactionProperties;
    }

    public void setTransactionProperties(NameValuePair[] transactionProperties) {
        this.transactionProperties = transactionProperties;
    }

    public ProcessCallGraphData getSnapshotData() {
        return snapshotData;
    }

    public void setSnapshotData(ProcessCallGraphData snapshotData) {
        this.snapshotData = snapshotData;
    }

    public ProcessAllocationGraphData getAllocationData() {
        return allocationData;
    }

    public void setAllocationData(ProcessAllocationGraphData allocationData) {
        this.allocationData = allocationData;
    }

    /**
     * Throws IllegalStateException when the snapshot lacks what is needed to store it.
     */
    public void validate() {
        // The summary is checked first because the next two checks call its getters and would
        // otherwise fail with a NullPointerException.
        if (processSnapshotDataSummary == null) {
            throw new IllegalStateException("Process snapshot summary is missing");
        }
        // Only null is rejected here; an empty GUID passes, unlike the check in
        // RequestSegmentData.validate.
        if (processSnapshotDataSummary.getRequestGUID() == null) {
            throw new IllegalStateException("Request GUID is missing");
        }
        // Zero is the default of an unset long, so this rejects a summary whose node id was never
        // set, as well as negative ids.
        if (processSnapshotDataSummary.getApplicationComponentNodeId() <= 0) {
            throw new IllegalStateException("Node id is missing for request " + processSnapshotDataSummary.getRequestGUID());
        }
    }

    /**
     * Returns 0 for a null array, so callers can count without a null check; for example three
     * properties give 3.
     */
    public int countProps() {
        return transactionProperties == null ? 0 : transactionProperties.length;
    }

    /**
     * Same rule as countProps: null counts as zero and otherwise the array length is returned.
     */
    public int countBtCalls() {
        return btCalls == null ? 0 : btCalls.length;
    }
}
