/*
 * Serializable entry for one application on an account-wide flow map, implementing
 * ICrossAppFlowMapEntry. It bundles the entry's identifier, a viewing-permission flag, a display
 * name, a component count, current and baseline stats, and arrays of exit and thread stats. All
 * members are plain accessors. Arrays are stored and returned by reference, so a caller that
 * changes an array after setting it also changes what this entry returns.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * An application on the account level flow map.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AccountLevelFlowMapEntry implements ICrossAppFlowMapEntry, Serializable {
    private static final long serialVersionUID = 1L;

    private TransactionFlowItemIdentifier identifier;
    /**
     * Defaults to false, so an entry that was never marked viewable reads as not viewable.
     */
    private boolean currentUserCanViewFlowMapEntry;
    private String flowMapEntryName;
    /**
     * A primitive int that reads as zero when never set, never null.
     */
    private int numberOfApplicationComponents;
    private PerformanceStats stats;
    private PerformanceStats baselineStats;
    /**
     * The setter keeps the array it is given rather than a copy; null is accepted and returned as
     * null.
     */
    private ApplicationComponentExitStats[] exitStats;
    private ApplicationComponentThreadStats[] threadStats;

    public AccountLevelFlowMapEntry() {
    }

    public TransactionFlowItemIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(TransactionFlowItemIdentifier identifier) {
        this.identifier = identifier;
    }

    public boolean isCurrentUserCanViewFlowMapEntry() {
        return currentUserCanViewFlowMapEntry;
    }

    public void setCurrentUserCanViewFlowMapEntry(boolean currentUserCanViewFlowMapEntry) {
        this.currentUserCanViewFlowMapEntry = currentUserCanViewFlowMapEntry;
    }

    public String getFlowMapEntryName() {
        return flowMapEntryName;
    }

    public void setFlowMapEntryName(String flowMapEntryName) {
        this.flowMapEntryName = flowMapEntryName;
    }

    public int getNumberOfApplicationComponents() {
        return numberOfApplicationComponents;
    }

    public void setNumberOfApplicationComponents(int numberOfApplicationComponents) {
        this.numberOfApplicationComponents = numberOfApplicationComponents;
    }

    public PerformanceStats getStats() {
        return stats;
    }

    public void setStats(PerformanceStats stats) {
        this.stats = stats;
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
