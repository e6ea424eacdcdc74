/*
 * Call-graph node for one tier of a business transaction. It extends the shared node stats with a
 * managed flag and arrays of exit-call and thread-task graph stats. The arrays start as shared
 * empty constants and can be replaced from arrays or from collections.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Collection;

/**
 * Call graph stats of one tier of a business transaction.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTComponentCallGraphStats extends ATransactionFlowNodePerformanceStats {
    private boolean managed;
    /**
     * Starts as the shared empty constant rather than null, so a fresh object iterates over zero
     * exit calls; the setters can still store null.
     */
    private BTExitCallGraphStats[] exitCallStats = BTExitCallGraphStats.EMPTY_EXIT_CALL_GRAPH_STATS;
    private BTThreadTaskCallGraphStats[] threadTaskStats = BTThreadTaskCallGraphStats.EMPTY_THREAD_TASK_GRAPH_STATS;

    public BTComponentCallGraphStats() {
    }

    public boolean isManaged() {
        return managed;
    }

    public void setManaged(boolean managed) {
        this.managed = managed;
    }

    public BTExitCallGraphStats[] getExitCallStats() {
        return exitCallStats;
    }

    public void setExitCallStats(BTExitCallGraphStats[] exitCallStats) {
        this.exitCallStats = exitCallStats;
    }

    public BTThreadTaskCallGraphStats[] getThreadTaskStats() {
        return threadTaskStats;
    }

    public void setThreadTaskStats(BTThreadTaskCallGraphStats[] threadTaskStats) {
        this.threadTaskStats = threadTaskStats;
    }

    /**
     * Accepts a collection of any subtype. A null collection stores null rather than the empty
     * constant, and a collection of 2 items yields a new array of length 2.
     */
    public void setExitCallStats(Collection<? extends BTExitCallGraphStats> exitCallStats) {
        this.exitCallStats = exitCallStats == null ? null : exitCallStats.toArray(new BTExitCallGraphStats[exitCallStats.size()]);
    }

    /**
     * Same conversion for thread tasks: a null collection gives null, not the empty default.
     */
    public void setThreadTaskStats(Collection<? extends BTThreadTaskCallGraphStats> threadTaskStats) {
        this.threadTaskStats = threadTaskStats == null ? null : threadTaskStats.toArray(new BTThreadTaskCallGraphStats[threadTaskStats.size()]);
    }
}
