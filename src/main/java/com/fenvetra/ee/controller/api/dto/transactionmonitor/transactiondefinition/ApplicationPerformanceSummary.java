/*
 * Serializable summary of one application, keyed by its numeric id. It holds overall performance
 * stats with an availability flag, a component count, state summaries for node health and for
 * transactions, and an incident severity summary. It does not share the flow-map base types, so it
 * has no baseline stats or identifier object. Every member is a plain accessor with no validation.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;

import java.io.Serializable;

/**
 * Performance and health summary of an application.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationPerformanceSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long that reads as zero when never set.
     */
    private long applicationId;
    private PerformanceStats stats;
    /**
     * Stored apart from stats, and nothing here ties the two together: stats may be non-null while
     * this is false, or the reverse.
     */
    private boolean statsAvailable;
    private int numberOfApplicationComponents;
    /**
     * There are two separate PerformanceStateSummary values, one for node health and one for
     * transactions; setting one leaves the other untouched.
     */
    private PerformanceStateSummary nodesHealthStateSummary;
    private PerformanceStateSummary transactionsStateSummary;
    /**
     * Uses the shared SeveritySummary type from the parent dto package and is null until set.
     */
    private SeveritySummary incidentSeveritySummary;

    public ApplicationPerformanceSummary() {
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public PerformanceStats getStats() {
        return stats;
    }

    public void setStats(PerformanceStats stats) {
        this.stats = stats;
    }

    public boolean isStatsAvailable() {
        return statsAvailable;
    }

    public void setStatsAvailable(boolean statsAvailable) {
        this.statsAvailable = statsAvailable;
    }

    public int getNumberOfApplicationComponents() {
        return numberOfApplicationComponents;
    }

    public void setNumberOfApplicationComponents(int numberOfApplicationComponents) {
        this.numberOfApplicationComponents = numberOfApplicationComponents;
    }

    public PerformanceStateSummary getNodesHealthStateSummary() {
        return nodesHealthStateSummary;
    }

    public void setNodesHealthStateSummary(PerformanceStateSummary nodesHealthStateSummary) {
        this.nodesHealthStateSummary = nodesHealthStateSummary;
    }

    public PerformanceStateSummary getTransactionsStateSummary() {
        return transactionsStateSummary;
    }

    public void setTransactionsStateSummary(PerformanceStateSummary transactionsStateSummary) {
        this.transactionsStateSummary = transactionsStateSummary;
    }

    public SeveritySummary getIncidentSeveritySummary() {
        return incidentSeveritySummary;
    }

    public void setIncidentSeveritySummary(SeveritySummary incidentSeveritySummary) {
        this.incidentSeveritySummary = incidentSeveritySummary;
    }

}
