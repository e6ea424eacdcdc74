/*
 * Guice module that makes the four common UI service interfaces resolve to their implementations
 * when the application injector is built.
 */
package com.appdynamics.ui.common.impl.provider;

import com.appdynamics.ui.common.api.events.EventsUiService;
import com.appdynamics.ui.common.api.metric.MetricQueryUiService;
import com.appdynamics.ui.common.api.security.SecurityManagerUiService;
import com.appdynamics.ui.common.api.user.UserPreferenceUiService;
import com.appdynamics.ui.common.impl.events.EventsUiServiceImpl;
import com.appdynamics.ui.common.impl.metric.MetricQueryUiServiceImpl;
import com.appdynamics.ui.common.impl.security.SecurityManagerUiServiceImpl;
import com.appdynamics.ui.common.impl.user.UserPreferenceUiServiceImpl;
import com.google.inject.AbstractModule;

/**
 * Binds the common UI service interfaces to their implementations.
 */
public class CommonUiServiceModule extends AbstractModule {

    /**
     * Each interface has one binding. Binding the same interface twice in the injector would fail
     * its creation.
     */
    @Override
    protected void configure() {
        bind(SecurityManagerUiService.class).to(SecurityManagerUiServiceImpl.class);
        bind(EventsUiService.class).to(EventsUiServiceImpl.class);
        bind(UserPreferenceUiService.class).to(UserPreferenceUiServiceImpl.class);
        bind(MetricQueryUiService.class).to(MetricQueryUiServiceImpl.class);
    }
}
