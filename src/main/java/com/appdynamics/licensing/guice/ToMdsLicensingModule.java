/*
 * Guice module that binds ControllerToMdsAccountIdMapper so Guice can build it with its injected
 * dependencies.
 */
package com.appdynamics.licensing.guice;

import com.appdynamics.licensing.utils.ControllerToMdsAccountIdMapper;
import com.google.inject.AbstractModule;

public class ToMdsLicensingModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ControllerToMdsAccountIdMapper.class);
    }
}
