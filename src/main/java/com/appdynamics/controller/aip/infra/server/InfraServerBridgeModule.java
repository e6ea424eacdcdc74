package com.appdynamics.controller.aip.infra.server;

import com.google.inject.AbstractModule;

/**
 * Binds the bridge to the infrastructure server metadata.
 */
public class InfraServerBridgeModule extends AbstractModule {

    @Override
    protected void configure() {
        // the infrastructure server bridge: no implementation in this tree yet, so not bound here.
    }
}
