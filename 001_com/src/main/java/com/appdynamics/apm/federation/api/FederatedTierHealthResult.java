package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.dto.HealthMetricStats;

public class FederatedTierHealthResult {
    private Object localAppId;
    private HealthMetricStats tierHealth;

    public Object getLocalAppId() {
        return localAppId;
    }

    public HealthMetricStats getTierHealth() {
        return tierHealth;
    }
}
