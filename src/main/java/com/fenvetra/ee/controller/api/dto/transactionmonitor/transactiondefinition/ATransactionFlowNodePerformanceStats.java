/*
 * Abstract serializable holder for one flow-map node's measurements: an identifier, current stats,
 * baseline stats for comparison, a path string, and a self-time figure with its flag. Subclasses
 * add their own child arrays. Every field here is set and read through plain accessors with no
 * checks, so any field may be null or zero until a caller fills it.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Performance stats of one node of a transaction flow, with its baseline.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class ATransactionFlowNodePerformanceStats implements Serializable {
    private static final long serialVersionUID = 1L;

    private TransactionFlowItemIdentifier identifier;
    private PerformanceStats stats;
    /**
     * Kept beside stats so current and baseline figures travel together; it stays null when no
     * baseline was set.
     */
    private PerformanceStats baselineStats;
    private String path;
    /**
     * Stored independently of considerSelfTime; setting the flag does not change this value, and
     * setting this value does not change the flag.
     */
    private float selfTimeTaken;
    private boolean considerSelfTime;

    public TransactionFlowItemIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(TransactionFlowItemIdentifier identifier) {
        this.identifier = identifier;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getSelfTimeTaken() {
        return selfTimeTaken;
    }

    public void setSelfTimeTaken(float selfTimeTaken) {
        this.selfTimeTaken = selfTimeTaken;
    }

    public boolean isConsiderSelfTime() {
        return considerSelfTime;
    }

    public void setConsiderSelfTime(boolean considerSelfTime) {
        this.considerSelfTime = considerSelfTime;
    }

}
