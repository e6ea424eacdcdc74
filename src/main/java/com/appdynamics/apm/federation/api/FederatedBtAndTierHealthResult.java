/*
 * Mutable holder that pairs tier health results with BT performance-state summaries, each keyed by
 * a Long id. Both maps stay null until set, and the setters store the given map without copying
 * it.
 */
package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import java.util.Map;

public class FederatedBtAndTierHealthResult {
    private Map<Long,FederatedTierHealthResult> tierHealthData;
    private Map<Long, PerformanceStateSummary> btStateSummary;

    public Map<Long,FederatedTierHealthResult> getTierHealthData() {
        return tierHealthData;
    }

    public void setTierHealthData(Map<Long,FederatedTierHealthResult> tierHealthData) {
        this.tierHealthData = tierHealthData;
    }

    public Map<Long, PerformanceStateSummary> getBtStateSummary() {
        return btStateSummary;
    }

    public void setBtStateSummary(Map<Long, PerformanceStateSummary> btStateSummary) {
        this.btStateSummary = btStateSummary;
    }
}
