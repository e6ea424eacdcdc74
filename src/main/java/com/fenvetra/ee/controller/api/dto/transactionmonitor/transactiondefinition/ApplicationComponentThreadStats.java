/*
 * Stats for one thread task, with nested arrays of the exit calls and the further thread tasks it
 * started, so a chain of tasks forms a tree of these objects.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Performance of a thread task of a tier, with the exits and thread tasks it started.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationComponentThreadStats extends ATransactionFlowNodePerformanceStats {
    private ApplicationComponentExitStats[] exitStats;
    private ApplicationComponentThreadStats[] threadStats;

    public ApplicationComponentThreadStats() {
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

    /**
     * Sets only the identifier; stats, path and both child arrays stay null.
     */
    public ApplicationComponentThreadStats(TransactionFlowItemIdentifier identifier) {
        setIdentifier(identifier);
    }
}
