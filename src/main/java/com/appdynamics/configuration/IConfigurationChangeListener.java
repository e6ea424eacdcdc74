/*
 * A callback that receives a changed property's name and value, plus an optional account ID.
 */
package com.appdynamics.configuration;

import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.util.Optional;

public interface IConfigurationChangeListener {
    public void applyConfigurationChange(NameValuePair propertyValue, Optional<Long> accountId);
}
