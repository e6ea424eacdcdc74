package com.appdynamics.baselines.controller.api.impl;

import com.google.inject.AbstractModule;

/**
 * Binds the controller services that the baseline code uses.
 */
public class BaselineControllerApiModule extends AbstractModule {

    @Override
    protected void configure() {
        // the baseline controller services: no implementation in this tree yet, so not bound here.
    }
}
