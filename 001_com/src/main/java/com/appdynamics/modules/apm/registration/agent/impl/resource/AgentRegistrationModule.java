package com.appdynamics.modules.apm.registration.agent.impl.resource;

import com.google.inject.AbstractModule;

/**
 * Binds the agent registration services.
 */
public class AgentRegistrationModule extends AbstractModule {

    @Override
    protected void configure() {
        // AgentRegistrationService, ApplicationCreator, ApplicationComponentCreator: no implementation in this tree yet, so not bound here.
    }
}
