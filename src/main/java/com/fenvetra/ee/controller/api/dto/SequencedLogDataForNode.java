package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

/**
 * Class to return sequenced log data for particular node.
 */

@AS3CodeGen(exclude = true)
@IgnoreProtoGen
@UiCodeGen
@TSCodeGen(exclude = true)
public class SequencedLogDataForNode {
    /**
     * Id of the node for which data is returned
     */
    private Long nodeId;

    /**
     * Next sequence number to use
     */
    private Long nextSeqId;

    /**
     * Logs for node
     */
    private String[] logMessages;

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * This is boxed and may be null. Unboxing it into a long throws NullPointerException.
     */
    public Long getNextSeqId() {
        return nextSeqId;
    }

    public void setNextSeqId(Long nextSeqId) {
        this.nextSeqId = nextSeqId;
    }

    /**
     * The array is returned by reference, so callers share it with this object.
     */
    public String[] getLogMessages() {
        return logMessages;
    }

    /**
     * The caller's array is stored as given, and null is accepted.
     */
    public void setLogMessages(String[] logMessages) {
        this.logMessages = logMessages;
    }
}
