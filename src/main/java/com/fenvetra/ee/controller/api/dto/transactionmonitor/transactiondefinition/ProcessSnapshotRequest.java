/*
 * Asks for process snapshots on a set of nodes for one shared capture time in seconds; unlike the
 * per-node request it is not a persistent object.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A request to capture process snapshots on some nodes.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ProcessSnapshotRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored and returned without a copy; null until set, and nothing here rejects duplicates or
     * an empty array.
     */
    private long[] nodeIds;
    private int captureTimeInSeconds;

    public ProcessSnapshotRequest() {
    }

    public long[] getNodeIds() {
        return nodeIds;
    }

    public void setNodeIds(long[] nodeIds) {
        this.nodeIds = nodeIds;
    }

    public int getCaptureTimeInSeconds() {
        return captureTimeInSeconds;
    }

    public void setCaptureTimeInSeconds(int captureTimeInSeconds) {
        this.captureTimeInSeconds = captureTimeInSeconds;
    }

}
