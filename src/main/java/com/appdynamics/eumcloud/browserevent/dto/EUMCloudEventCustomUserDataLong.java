/*
 * Fixes the value type to Long. The date variant also uses Long, so only this class marks the
 * value as a plain number.
 */
package com.appdynamics.eumcloud.browserevent.dto;

/**
 * Whole number user data.
 */
public class EUMCloudEventCustomUserDataLong extends EUMCloudEventCustomUserDataGeneric<Long> {

    private static final long serialVersionUID = 1L;

    public EUMCloudEventCustomUserDataLong() {
    }

    public EUMCloudEventCustomUserDataLong(String key, Long value) {
        super(key, value);
    }
}
