/*
 * Serializable stats for a single node, keyed by a numeric node id. It holds current and baseline
 * performance plus arrays of exit-call and thread-task stats, the same array types a tier uses. It
 * does not extend the shared node-stats base, so it has no identifier object, path or self-time
 * field.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Performance of one node with its exit calls and thread tasks.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationComponentNodeStats implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so an unset id reads as zero rather than null.
     */
    private long nodeId;
    private PerformanceStats perfStats;
    private PerformanceStats baselineStats;
    /**
     * Both arrays are kept by reference and stay null when not set.
     */
    private ApplicationComponentExitStats[] exitStats;
    private ApplicationComponentThreadStats[] threadStats;

    public ApplicationComponentNodeStats() {
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public PerformanceStats getPerfStats() {
        return perfStats;
    }

    public void setPerfStats(PerformanceStats perfStats) {
        this.perfStats = perfStats;
    }

    public PerformanceStats getBaselineStats() {
        return baselineStats;
    }

    public void setBaselineStats(PerformanceStats baselineStats) {
        this.baselineStats = baselineStats;
    }

    public ApplicationComponentExitStats[] getExitStats() {
        return exitStats;
    }

    public void setExitStats(ApplicationComponentExitStats[] exitStats) {
        this.exitStats = exitStats;
    }

    public ApplicationComponentThreadStats[] getThreadStats() {
        return threadStats;
    }

    public void setThreadStats(ApplicationComponentThreadStats[] threadStats) {
        this.threadStats = threadStats;
    }

}
