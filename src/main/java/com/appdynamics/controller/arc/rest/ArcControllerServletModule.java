package com.appdynamics.controller.arc.rest;

import com.google.inject.AbstractModule;

/**
 * Binds the agent registration and configuration servlets.
 */
public class ArcControllerServletModule extends AbstractModule {

    @Override
    protected void configure() {
        // the registration and configuration servlets: no implementation in this tree yet, so not bound here.
    }
}
