package com.appdynamics.controller.aip.infra.config;

import com.google.inject.AbstractModule;

/**
 * Binds the controller configuration of the infrastructure metadata.
 */
public class InfraControllerConfigModule extends AbstractModule {

    @Override
    protected void configure() {
        // the infrastructure configuration services: no implementation in this tree yet, so not bound here.
    }
}
