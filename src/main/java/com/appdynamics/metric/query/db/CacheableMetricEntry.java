package com.appdynamics.metric.query.db;

/**
 * A metric registered with the cache, with the minute it was registered at.
 */
public class CacheableMetricEntry {

    private final int registrationTimeMin;

    public CacheableMetricEntry(int registrationTimeMin) {
        this.registrationTimeMin = registrationTimeMin;
    }

    public int getRegistrationTimeMin() {
        return registrationTimeMin;
    }
}
