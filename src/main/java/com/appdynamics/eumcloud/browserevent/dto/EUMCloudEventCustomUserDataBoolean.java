/*
 * Fixes the value type to Boolean. Because the value is boxed, it can be null, and the no-argument
 * constructor leaves it that way.
 */
package com.appdynamics.eumcloud.browserevent.dto;

/**
 * Boolean user data.
 */
public class EUMCloudEventCustomUserDataBoolean extends EUMCloudEventCustomUserDataGeneric<Boolean> {

    private static final long serialVersionUID = 1L;

    public EUMCloudEventCustomUserDataBoolean() {
    }

    public EUMCloudEventCustomUserDataBoolean(String key, Boolean value) {
        super(key, value);
    }
}
