/*
 * Uses Long, as the long variant also does, so only the class tells a date from a plain number.
 */
package com.appdynamics.eumcloud.browserevent.dto;

/**
 * Date user data, as epoch milliseconds.
 */
public class EUMCloudEventCustomUserDataDate extends EUMCloudEventCustomUserDataGeneric<Long> {

    private static final long serialVersionUID = 1L;

    public EUMCloudEventCustomUserDataDate() {
    }

    public EUMCloudEventCustomUserDataDate(String key, Long value) {
        super(key, value);
    }
}
