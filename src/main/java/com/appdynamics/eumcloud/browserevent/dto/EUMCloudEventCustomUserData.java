/*
 * Fixes the generic user data value to String. The no-argument constructor leaves key and value
 * null until the setters run.
 */
package com.appdynamics.eumcloud.browserevent.dto;

/**
 * Text user data.
 */
public class EUMCloudEventCustomUserData extends EUMCloudEventCustomUserDataGeneric<String> {

    private static final long serialVersionUID = 1L;

    public EUMCloudEventCustomUserData() {
    }

    public EUMCloudEventCustomUserData(String key, String value) {
        super(key, value);
    }
}
