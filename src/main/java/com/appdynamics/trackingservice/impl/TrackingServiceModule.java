/*
 * Guice module routing both tracking interfaces to one implementation class; since that class is
 * @Singleton, both resolve to the same shared instance.
 */
package com.appdynamics.trackingservice.impl;

import com.appdynamics.trackingservice.api.ControllerTrackingService;
import com.appdynamics.trackingservice.api.TrackingService;
import com.google.inject.AbstractModule;

/**
 * Binds the usage tracking services.
 */
public class TrackingServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(TrackingService.class).to(UsageTrackingServiceImpl.class);
        bind(ControllerTrackingService.class).to(UsageTrackingServiceImpl.class);
    }
}
