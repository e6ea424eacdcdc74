/*
 * Summarizes the performance of one business transaction object, identified by
 * businessTransactionObjectId: overall stats, slow, extremely slow and stalled request counts,
 * extra request stats, an incident severity summary and an overall performance state. It is a
 * serializable holder with no logic, and every reference field stays null until set.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.ExtraRequestStats;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;

import java.io.Serializable;

/**
 * Performance summary of a business transaction or group.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BusinessTransactionObjectPerformanceSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A primitive id that reads 0 when unset; it is the only field tying the summary to its
     * business transaction or group.
     */
    private long businessTransactionObjectId;
    private PerformanceStats stats;
    /**
     * CaptureRequestStats.createEmptyStats can supply a non-null value with all three counts
     * filled.
     */
    private CaptureRequestStats captureRequestStats;
    private ExtraRequestStats extraRequestStats;
    private SeveritySummary incidentSeveritySummary;
    /**
     * Held separately from stats; nothing here derives it from the other fields, so callers must
     * set it to match them.
     */
    private PerformanceState overallPerformanceState;

    public BusinessTransactionObjectPerformanceSummary() {
    }

    public long getBusinessTransactionObjectId() {
        return businessTransactionObjectId;
    }

    public void setBusinessTransactionObjectId(long businessTransactionObjectId) {
        this.businessTransactionObjectId = businessTransactionObjectId;
    }

    public PerformanceStats getStats() {
        return stats;
    }

    public void setStats(PerformanceStats stats) {
        this.stats = stats;
    }

    public CaptureRequestStats getCaptureRequestStats() {
        return captureRequestStats;
    }

    public void setCaptureRequestStats(CaptureRequestStats captureRequestStats) {
        this.captureRequestStats = captureRequestStats;
    }

    public ExtraRequestStats getExtraRequestStats() {
        return extraRequestStats;
    }

    public void setExtraRequestStats(ExtraRequestStats extraRequestStats) {
        this.extraRequestStats = extraRequestStats;
    }

    public SeveritySummary getIncidentSeveritySummary() {
        return incidentSeveritySummary;
    }

    public void setIncidentSeveritySummary(SeveritySummary incidentSeveritySummary) {
        this.incidentSeveritySummary = incidentSeveritySummary;
    }

    public PerformanceState getOverallPerformanceState() {
        return overallPerformanceState;
    }

    public void setOverallPerformanceState(PerformanceState overallPerformanceState) {
        this.overallPerformanceState = overallPerformanceState;
    }

}
