/*
 * Forms one node of a tree of per tier snapshots: it names a component, holds that tier's request
 * segment, and points down two ways. Exit calls are links that each hold the callee's graph, while
 * thread tasks hold nested graphs of this same type directly, so walking the tree means following
 * both arrays recursively until they are null or empty.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Snapshot of one tier in a snapshot chain with the calls it made.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ComponentSnapshotCallGraph implements Serializable {
    private static final long serialVersionUID = 1L;

    private long componentId;
    private RequestSegmentData requestSegmentData;
    private ComponentSnapshotLink[] exitCalls;
    private ComponentSnapshotCallGraph[] threadTasks;

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public RequestSegmentData getRequestSegmentData() {
        return requestSegmentData;
    }

    public void setRequestSegmentData(RequestSegmentData requestSegmentData) {
        this.requestSegmentData = requestSegmentData;
    }

    public ComponentSnapshotLink[] getExitCalls() {
        return exitCalls;
    }

    public void setExitCalls(ComponentSnapshotLink[] exitCalls) {
        this.exitCalls = exitCalls;
    }

    public ComponentSnapshotCallGraph[] getThreadTasks() {
        return threadTasks;
    }

    public void setThreadTasks(ComponentSnapshotCallGraph[] threadTasks) {
        this.threadTasks = threadTasks;
    }

}
