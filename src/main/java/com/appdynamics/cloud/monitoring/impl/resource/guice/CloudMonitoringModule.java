package com.appdynamics.cloud.monitoring.impl.resource.guice;

import com.google.inject.AbstractModule;

/**
 * Binds the cloud monitoring services.
 */
public class CloudMonitoringModule extends AbstractModule {

    @Override
    protected void configure() {
        // the cloud monitoring services: no implementation in this tree yet, so not bound here.
    }
}
