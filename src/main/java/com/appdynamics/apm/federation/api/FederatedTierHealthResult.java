/*
 * Pairs a local application id with tier health statistics; the empty constructor leaves them at 0
 * and null.
 */
package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.dto.HealthMetricStats;

public class FederatedTierHealthResult {
    private long localAppId;
    private HealthMetricStats tierHealth;

    public FederatedTierHealthResult() {
    }

    public FederatedTierHealthResult(long localAppId, HealthMetricStats tierHealth) {
        this.localAppId = localAppId;
        this.tierHealth = tierHealth;
    }

    public long getLocalAppId() {
        return localAppId;
    }

    public HealthMetricStats getTierHealth() {
        return tierHealth;
    }
}
