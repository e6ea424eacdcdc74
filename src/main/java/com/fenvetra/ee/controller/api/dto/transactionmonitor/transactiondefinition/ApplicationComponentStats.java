/*
 * Tier-level stats that extend the shared node stats with arrays of exit-call stats, thread-task
 * stats and per-node stats. Node stats can be set either as varargs or from a collection.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Collection;

/**
 * Performance of one tier with its exit calls, thread tasks and nodes.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationComponentStats extends ATransactionFlowNodePerformanceStats {
    private ApplicationComponentExitStats[] exitStats;
    private ApplicationComponentThreadStats[] threadStats;

    public ApplicationComponentStats() {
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

    private ApplicationComponentNodeStats[] nodesStats;

    public ApplicationComponentNodeStats[] getNodesStats() {
        return nodesStats;
    }

    /**
     * Varargs keeps the given array itself. Calling with no arguments stores an empty array, while
     * passing a null array stores null.
     */
    public void setNodesStats(ApplicationComponentNodeStats... nodesStats) {
        this.nodesStats = nodesStats;
    }

    public void setNodesStats(Collection<ApplicationComponentNodeStats> nodesStats) {
        // Converts the collection into a new array of its size; a null collection stores null
        // instead of throwing. For example, a list of 3 node stats becomes an array of length 3 in
        // iteration order.
        this.nodesStats = nodesStats == null ? null : nodesStats.toArray(new ApplicationComponentNodeStats[nodesStats.size()]);
    }
}
