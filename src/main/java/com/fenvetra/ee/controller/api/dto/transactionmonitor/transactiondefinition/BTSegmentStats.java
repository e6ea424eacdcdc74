/*
 * Pairs the id of a business transaction object with the performance stats of its call paths, as a
 * serializable holder with no logic.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Performance of the call paths of a business transaction object.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTSegmentStats implements Serializable {
    private static final long serialVersionUID = 1L;

    private long businessTransactionObjectId;
    /**
     * Stored and returned by reference with no copy; unlike the empty-array defaults of
     * BTThreadTaskCallGraphStats it stays null until set, so readers must check for null.
     */
    private BTCallPathPerformanceStats[] callPathPerformanceStats;

    public long getBusinessTransactionObjectId() {
        return businessTransactionObjectId;
    }

    public void setBusinessTransactionObjectId(long businessTransactionObjectId) {
        this.businessTransactionObjectId = businessTransactionObjectId;
    }

    public BTCallPathPerformanceStats[] getCallPathPerformanceStats() {
        return callPathPerformanceStats;
    }

    public void setCallPathPerformanceStats(BTCallPathPerformanceStats[] callPathPerformanceStats) {
        this.callPathPerformanceStats = callPathPerformanceStats;
    }

}
