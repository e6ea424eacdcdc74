/*
 * Serializable holder for one node's detail view. Callers fill it through setters with its id,
 * baseline id, error summary and three nested V1 status objects, and only the baseline id has a
 * getter.
 */
package com.appdynamics.mobileapp.dto.v1;

import java.io.Serializable;

public class NodeDetailV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long baselineId;
    /**
     * Nested objects are kept by reference and stay null until set, so readers after
     * deserialization must allow for any of the four being absent.
     */
    private ErrorSummaryV1 errorSummary;
    private DashboardGraphDataV1 dashboardGraphData;
    private EventCountsV1 eventCounts;
    private PerformanceRequestStatsV1 performanceRequestStats;

    public void setId(long id) {
        this.id = id;
    }

    public long getBaselineId() {
        return baselineId;
    }

    public void setBaselineId(long baselineId) {
        this.baselineId = baselineId;
    }

    public void setErrorSummary(ErrorSummaryV1 errorSummary) {
        this.errorSummary = errorSummary;
    }

    public void setDashboardGraphData(DashboardGraphDataV1 dashboardGraphData) {
        this.dashboardGraphData = dashboardGraphData;
    }

    public void setEventCounts(EventCountsV1 eventCounts) {
        this.eventCounts = eventCounts;
    }

    public void setPerformanceRequestStats(PerformanceRequestStatsV1 performanceRequestStats) {
        this.performanceRequestStats = performanceRequestStats;
    }
}
