package com.appdynamics.trackingservice.impl;

import com.google.inject.AbstractModule;

/**
 * Binds the usage tracking services.
 */
public class TrackingServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        // TrackingService, ControllerTrackingService: no implementation in this tree yet, so not bound here.
    }
}
