/*
 * Ties the component a call left from and the exit call that made it to the
 * ComponentSnapshotCallGraph of the called tier. Used in exit call and entry call arrays, it
 * alternates with ComponentSnapshotCallGraph to build a chain of tiers, and its callGraph is null
 * until a caller sets it.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * An exit call from one tier's snapshot to the snapshot it led to.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ComponentSnapshotLink implements Serializable {
    private static final long serialVersionUID = 1L;

    private long fromComponentId;
    private SnapshotExitCall triggerCall;
    private ComponentSnapshotCallGraph callGraph;

    public long getFromComponentId() {
        return fromComponentId;
    }

    public void setFromComponentId(long fromComponentId) {
        this.fromComponentId = fromComponentId;
    }

    public SnapshotExitCall getTriggerCall() {
        return triggerCall;
    }

    public void setTriggerCall(SnapshotExitCall triggerCall) {
        this.triggerCall = triggerCall;
    }

    public ComponentSnapshotCallGraph getCallGraph() {
        return callGraph;
    }

    public void setCallGraph(ComponentSnapshotCallGraph callGraph) {
        this.callGraph = callGraph;
    }

}
