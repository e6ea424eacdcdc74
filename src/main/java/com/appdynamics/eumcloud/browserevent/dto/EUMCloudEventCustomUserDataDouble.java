/*
 * Fixes the value type to Double. The no-argument constructor leaves key and value null until the
 * setters run.
 */
package com.appdynamics.eumcloud.browserevent.dto;

/**
 * Decimal user data.
 */
public class EUMCloudEventCustomUserDataDouble extends EUMCloudEventCustomUserDataGeneric<Double> {

    private static final long serialVersionUID = 1L;

    public EUMCloudEventCustomUserDataDouble() {
    }

    public EUMCloudEventCustomUserDataDouble(String key, Double value) {
        super(key, value);
    }
}
