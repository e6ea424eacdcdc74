/*
 * Describes one node for the mobile API: its id, its tier id and name, a baseline id, and the
 * node's error summary, graph data, event counts and request statistics. Values are set one by
 * one; only the baseline id can be read back through a getter.
 */
package com.appdynamics.mobileapp.dto.v5;

import com.appdynamics.mobileapp.dto.v1.DashboardGraphDataV1;
import com.appdynamics.mobileapp.dto.v1.ErrorSummaryV1;
import com.appdynamics.mobileapp.dto.v1.EventCountsV1;
import com.appdynamics.mobileapp.dto.v1.PerformanceRequestStatsV1;
import java.io.Serializable;

public class NodeDetailV5 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long tierId;
    private String tierName;
    private long id;
    /**
     * Starts at zero, so a caller reading it before setBaselineId runs sees zero and cannot tell
     * it apart from a zero that was set.
     */
    private long baselineId;
    private ErrorSummaryV1 errorSummary;
    private DashboardGraphDataV1 dashboardGraphData;
    private EventCountsV1 eventCounts;
    private PerformanceRequestStatsV1 performanceRequestStats;

    public void setTierId(long tierId) {
        this.tierId = tierId;
    }

    public void setTierName(String tierName) {
        this.tierName = tierName;
    }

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
