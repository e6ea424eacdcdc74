package com.appdynamics.alerting.policies.impl.module;

import com.appdynamics.alerting.policies.api.internal.EventReactorProcessorInternal;
import com.appdynamics.alerting.policies.impl.EventReactorProcessorImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.alerting.eventreactor.EventReactorManager;
import com.fenvetra.ee.controller.beans.model.IEventReactorManagerInternal;

/**
 * Binds the event reactor that turns events into policy actions, and the manager of the event
 * reactors (the EJB facade EventReactorManagerBean forwards to it).
 */
public class EventReactorModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(EventReactorProcessorInternal.class).to(EventReactorProcessorImpl.class).in(Singleton.class);
        bind(IEventReactorManagerInternal.class).to(EventReactorManager.class).in(Singleton.class);
    }
}
