package com.appdynamics.controller.arc.rest;

import com.google.inject.AbstractModule;

/**
 * Binds the agent registration and configuration REST services.
 */
public class ArcControllerRestModule extends AbstractModule {

    @Override
    protected void configure() {
        // the registration and configuration resources: no implementation in this tree yet, so not bound here.
    }
}
