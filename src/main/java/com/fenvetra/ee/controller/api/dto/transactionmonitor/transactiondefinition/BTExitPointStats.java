/*
 * Serializable stats for exit calls of one kind from a business transaction to a called flow item.
 * The stats are split into synchronous and asynchronous transaction stats, with two flags. A
 * static helper finds the entry for a given called item and exit point call in a collection,
 * comparing both keys with Objects.equals.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

/**
 * Exit calls of one kind made within a business transaction to a called flow item.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTExitPointStats implements Serializable {
    private static final long serialVersionUID = 1L;

    private TransactionFlowItemIdentifier calledItemIdentifier;
    private TransactionExitPointCall exitPointCall;
    private TransactionStats synchStats;
    private TransactionStats asynchStats;
    /**
     * Both flags default to false, and setting them changes none of the stats held here.
     */
    private boolean cummulative;
    private boolean incomingExitCall;

    public BTExitPointStats() {
    }

    public TransactionFlowItemIdentifier getCalledItemIdentifier() {
        return calledItemIdentifier;
    }

    public void setCalledItemIdentifier(TransactionFlowItemIdentifier calledItemIdentifier) {
        this.calledItemIdentifier = calledItemIdentifier;
    }

    public TransactionExitPointCall getExitPointCall() {
        return exitPointCall;
    }

    public void setExitPointCall(TransactionExitPointCall exitPointCall) {
        this.exitPointCall = exitPointCall;
    }

    public TransactionStats getSynchStats() {
        return synchStats;
    }

    public void setSynchStats(TransactionStats synchStats) {
        this.synchStats = synchStats;
    }

    public TransactionStats getAsynchStats() {
        return asynchStats;
    }

    public void setAsynchStats(TransactionStats asynchStats) {
        this.asynchStats = asynchStats;
    }

    public boolean isCummulative() {
        return cummulative;
    }

    public void setCummulative(boolean cummulative) {
        this.cummulative = cummulative;
    }

    public boolean isIncomingExitCall() {
        return incomingExitCall;
    }

    public void setIncomingExitCall(boolean incomingExitCall) {
        this.incomingExitCall = incomingExitCall;
    }

    /**
     * The first stats with the given called item and exit point call, or null.
     */
    public static BTExitPointStats getStats(TransactionFlowItemIdentifier calledItem, TransactionExitPointCall exitPointCall,
                                            Collection<BTExitPointStats> exitStats) {
        // A null collection returns null rather than throwing, the same result as finding no
        // match.
        if (exitStats == null) {
            return null;
        }
        for (BTExitPointStats stats : exitStats) {
            // Objects.equals lets either key be null, so a null calledItem matches stats whose
            // called item is null. When duplicates exist, iteration order decides the result: with
            // two matches in a list, the first one is returned.
            if (Objects.equals(stats.getCalledItemIdentifier(), calledItem) && Objects.equals(stats.getExitPointCall(), exitPointCall)) {
                return stats;
            }
        }
        // No entry matched both keys; an empty collection also ends here.
        return null;
    }
}
