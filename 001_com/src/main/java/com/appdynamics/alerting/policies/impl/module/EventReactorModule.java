package com.appdynamics.alerting.policies.impl.module;

import com.appdynamics.alerting.policies.api.internal.EventReactorProcessorInternal;
import com.appdynamics.alerting.policies.impl.EventReactorProcessorImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the event reactor that turns events into policy actions.
 */
public class EventReactorModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(EventReactorProcessorInternal.class).to(EventReactorProcessorImpl.class).in(Singleton.class);
    }
}
