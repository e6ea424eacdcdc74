/*
 * Holds a persistent request for process snapshots on a single node: the node id, how many seconds
 * to capture and a timestamp, all 0 until set.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * A request to capture process snapshots on one node.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ProcessSnapshotNodeRequest extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private long nodeId;
    private int captureTimeInSeconds;
    /**
     * The unit and clock of this value are left to callers; nothing in this class sets or checks
     * it.
     */
    private long timestamp;

    public ProcessSnapshotNodeRequest() {
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public int getCaptureTimeInSeconds() {
        return captureTimeInSeconds;
    }

    public void setCaptureTimeInSeconds(int captureTimeInSeconds) {
        this.captureTimeInSeconds = captureTimeInSeconds;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
