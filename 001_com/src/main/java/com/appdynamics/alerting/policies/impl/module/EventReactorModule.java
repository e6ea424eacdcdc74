package com.appdynamics.alerting.policies.impl.module;

import com.google.inject.AbstractModule;

/**
 * Binds the event reactor that turns events into policy actions.
 */
public class EventReactorModule extends AbstractModule {

    @Override
    protected void configure() {
        // EventReactorProcessorInternal: no implementation in this tree yet, so not bound here.
    }
}
