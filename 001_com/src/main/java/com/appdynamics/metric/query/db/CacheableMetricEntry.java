package com.appdynamics.metric.query.db;

public class CacheableMetricEntry {
    private boolean registrationTimeMin;

    public boolean getRegistrationTimeMin() {
        return registrationTimeMin;
    }
}
