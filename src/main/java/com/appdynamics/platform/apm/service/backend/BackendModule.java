/*
 * Guice module that binds four backend service interfaces to their implementations, each in
 * singleton scope, so every injection point within one injector shares one instance of each
 * implementation.
 */
package com.appdynamics.platform.apm.service.backend;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class BackendModule extends AbstractModule
{

    @Override
    protected void configure()
    {
        bind(BackendMeterReferenceFactory.class).to(BackendMeterReferenceFactoryImpl.class).in(Scopes.SINGLETON);
        bind(BackendService.class).to(BackendServiceImpl.class).in(Scopes.SINGLETON);
        bind(BackendPerformanceRequestStatsService.class).to(BackendPerformanceRequestStatsServiceImpl.class).in(Scopes.SINGLETON);
        bind(BackendMetricResolutionService.class).to(BackendMetricResolutionServiceImpl.class).in(Scopes.SINGLETON);
    }
}
