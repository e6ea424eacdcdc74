/*
 * Serializable record of a business transaction's calls into one tier. It holds the tier
 * identifier, whether this is the starting tier, separate synchronous and asynchronous transaction
 * stats, the exit point stats for calls leaving the tier, and a response-time distribution
 * percentage. Exit point stats can be set from an array or from a collection.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;
import java.util.Collection;

/**
 * Calls of a business transaction into one tier, with the tier's exit calls.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTComponentStats implements Serializable {
    private static final long serialVersionUID = 1L;

    private TransactionFlowItemIdentifier identifier;
    /**
     * Defaults to false; only a tier explicitly marked here reads as the starting tier.
     */
    private boolean startComponent;
    /**
     * Synchronous and asynchronous stats are held apart and never combined in this class.
     */
    private TransactionStats synchStats;
    private TransactionStats asynchStats;
    private BTExitPointStats[] exitPointStats;
    /**
     * Stored as a long with no range check, so values outside 0 to 100 are kept as given.
     */
    private long percentResponseTimeDistribution;

    public BTComponentStats() {
    }

    public TransactionFlowItemIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(TransactionFlowItemIdentifier identifier) {
        this.identifier = identifier;
    }

    public boolean isStartComponent() {
        return startComponent;
    }

    public void setStartComponent(boolean startComponent) {
        this.startComponent = startComponent;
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

    public BTExitPointStats[] getExitPointStats() {
        return exitPointStats;
    }

    public void setExitPointStats(BTExitPointStats[] exitPointStats) {
        this.exitPointStats = exitPointStats;
    }

    public long getPercentResponseTimeDistribution() {
        return percentResponseTimeDistribution;
    }

    public void setPercentResponseTimeDistribution(long percentResponseTimeDistribution) {
        this.percentResponseTimeDistribution = percentResponseTimeDistribution;
    }

    public void setExitPointStats(Collection<BTExitPointStats> exitPointStats) {
        // A null collection stores null. Otherwise a new array of the collection's size is filled
        // in iteration order, so 4 entries give an array of length 4.
        this.exitPointStats = exitPointStats == null ? null : exitPointStats.toArray(new BTExitPointStats[exitPointStats.size()]);
    }
}
