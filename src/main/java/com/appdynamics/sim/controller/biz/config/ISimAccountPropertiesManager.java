package com.appdynamics.sim.controller.biz.config;

import com.google.common.base.Optional;

/**
 * Per account properties of server infrastructure monitoring.
 */
public interface ISimAccountPropertiesManager {

    /**
     * The value of the named property of the account, if set.
     */
    Optional<String> getPropertyValueForAccount(long accountId, String propertyName);
}
