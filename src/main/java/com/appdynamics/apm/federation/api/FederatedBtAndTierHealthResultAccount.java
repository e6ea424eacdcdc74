/*
 * Mutable holder of health data keyed by application id. It holds a list of performance-state
 * summaries per application for tiers, and one summary per application for BTs. Both maps stay
 * null until set and are stored by reference.
 */
package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import java.util.List;
import java.util.Map;

public class FederatedBtAndTierHealthResultAccount {
    private Map<Long,List<PerformanceStateSummary>> appIdsToTierHealthData;
    private Map<Long,PerformanceStateSummary> appIdsToBtHealthData;

    public Map<Long,List<PerformanceStateSummary>> getAppIdsToTierHealthData() {
        return appIdsToTierHealthData;
    }

    public void setAppIdsToTierHealthData(Map<Long,List<PerformanceStateSummary>> appIdsToTierHealthData) {
        this.appIdsToTierHealthData = appIdsToTierHealthData;
    }

    public Map<Long,PerformanceStateSummary> getAppIdsToBtHealthData() {
        return appIdsToBtHealthData;
    }

    public void setAppIdsToBtHealthData(Map<Long,PerformanceStateSummary> appIdsToBtHealthData) {
        this.appIdsToBtHealthData = appIdsToBtHealthData;
    }
}
