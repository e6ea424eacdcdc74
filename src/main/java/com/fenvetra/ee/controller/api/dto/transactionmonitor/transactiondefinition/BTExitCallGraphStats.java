/*
 * Holds call graph stats for one exit call from a flow item: the exit point call, whether the call
 * is incoming, and the stats of the component it links to. The static getStats overloads search an
 * array or collection of these for the entry whose identifier and exit point call both match. The
 * identifier and stats themselves come from the parent class.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Collection;

/**
 * Contains performance statistics for exit points exposed to a call graph view on the source of the exit point call.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTExitCallGraphStats extends ATransactionFlowNodePerformanceStats {

    /**
     * Shared zero-length array; being empty it cannot be altered, so one instance serves every
     * caller.
     */
    public static final BTExitCallGraphStats[] EMPTY_EXIT_CALL_GRAPH_STATS = new BTExitCallGraphStats[0];

    /**
     * The exit point call.
     */
    private TransactionExitPointCall exitPointCall;

    /**
     * False unless set; the setter's parameter calls this a reverse exit call.
     */
    private boolean incomingExitCall = false;

    private BTComponentCallGraphStats componentStats;

    /**
     * Get the exit point call.
     * @return the exit point call made to this stats object to the call destination.
     */
    public TransactionExitPointCall getExitPointCall(){
        return exitPointCall;
    }

    public void setExitPointCall(TransactionExitPointCall exitPointCall) {
        this.exitPointCall = exitPointCall;
    }

    public void setExitPointCall(String type) {
        // Wraps the bare type string in a new TransactionExitPointCall, replacing any earlier
        // call.
        setExitPointCall(new TransactionExitPointCall(type));
    }

    public BTComponentCallGraphStats getComponentStats() {
        return componentStats;
    }

    public void setComponentStats(BTComponentCallGraphStats componentStats) {
        this.componentStats = componentStats;
    }

    public static BTExitCallGraphStats getStats(TransactionFlowItemIdentifier identifier, TransactionExitPointCall exitPoint,
                                                BTExitCallGraphStats... exitStats) {
        // Linear scan returning the first match or null; every element needs a non-null identifier
        // and exit point call, since equals is called on them.
        for (BTExitCallGraphStats exitStat : exitStats) {
            if (exitStat.getIdentifier().equals(identifier) && exitStat.exitPointCall.equals(exitPoint)) {
                return exitStat;
            }
        }
        return null;
    }

    public void setIncomingExitCall(boolean isReverseExitCall) {
        this.incomingExitCall = isReverseExitCall;
    }

    public boolean isIncomingExitCall() {
        return incomingExitCall;
    }

    public static BTExitCallGraphStats getStats(TransactionFlowItemIdentifier identifier,
                                                TransactionExitPointCall exitPoint, Collection<BTExitCallGraphStats> exitStats) {
        return getStats(identifier, exitPoint, exitStats.toArray(new BTExitCallGraphStats[exitStats.size()]));
    }

    public String toString() {
        return "[id:" + getIdentifier() + ", Type:" + exitPointCall + ", " + getStats() + "]";
    }

}
