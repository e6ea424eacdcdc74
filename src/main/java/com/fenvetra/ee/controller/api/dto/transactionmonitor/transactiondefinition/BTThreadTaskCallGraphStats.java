/*
 * Builds one node of a thread-task call graph: on top of the inherited flow-node stats it holds
 * exit-call stats and child thread-task stats of the same type, so instances nest into a tree.
 * Each child list can be set as an array or as a Collection, and the static getStats finds a node
 * by identifier in a flat collection.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Collection;
import java.util.Objects;

/**
 * Call graph stats of a thread task of a business transaction.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTThreadTaskCallGraphStats extends ATransactionFlowNodePerformanceStats {
    /**
     * Both arrays start as shared zero-length arrays, so the getters return non-null until a
     * setter stores null.
     */
    private BTExitCallGraphStats[] exitCallStats = BTExitCallGraphStats.EMPTY_EXIT_CALL_GRAPH_STATS;
    private BTThreadTaskCallGraphStats[] threadTaskStats = BTThreadTaskCallGraphStats.EMPTY_THREAD_TASK_GRAPH_STATS;

    public BTThreadTaskCallGraphStats() {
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
     * A null collection stores null and replaces the empty default; otherwise the items are copied
     * into a new array in the collection's iteration order. A bare null argument to either setter
     * name does not compile without a cast, since the array and Collection overloads both accept
     * it.
     */
    public void setExitCallStats(Collection<? extends BTExitCallGraphStats> exitCallStats) {
        this.exitCallStats = exitCallStats == null ? null : exitCallStats.toArray(new BTExitCallGraphStats[exitCallStats.size()]);
    }

    public void setThreadTaskStats(Collection<? extends BTThreadTaskCallGraphStats> threadTaskStats) {
        this.threadTaskStats = threadTaskStats == null ? null : threadTaskStats.toArray(new BTThreadTaskCallGraphStats[threadTaskStats.size()]);
    }

    /**
     * Zero-length, so sharing one instance among all objects is possible: no element can ever be
     * written into it.
     */
    public static final BTThreadTaskCallGraphStats[] EMPTY_THREAD_TASK_GRAPH_STATS = new BTThreadTaskCallGraphStats[0];

    /**
     * The first stats with the given identifier, or null.
     */
    public static BTThreadTaskCallGraphStats getStats(TransactionFlowItemIdentifier identifier, Collection<BTThreadTaskCallGraphStats> stats) {
        // A null collection gives null, the same result as no match.
        if (stats == null) {
            return null;
        }
        // Linear scan returning the first match, so with duplicate identifiers later entries are
        // never returned; Objects.equals lets a null identifier match a stat whose identifier is
        // also null.
        for (BTThreadTaskCallGraphStats stat : stats) {
            if (Objects.equals(stat.getIdentifier(), identifier)) {
                return stat;
            }
        }
        return null;
    }
}
