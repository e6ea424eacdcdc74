/*
 * A Guice module that binds the four agent registration service interfaces to their
 * implementations in the impl.service package. The bindings give no scope, so each injection gets
 * a new instance unless the implementation class carries its own scope annotation.
 * AgentRegistrationServiceImpl is marked @Singleton, so its binding yields one shared instance.
 */
package com.appdynamics.modules.apm.registration.agent.impl.resource;

import com.appdynamics.modules.apm.registration.agent.impl.service.AgentRegistrationServiceImpl;
import com.appdynamics.modules.apm.registration.agent.impl.service.ApplicationComponentCreatorImpl;
import com.appdynamics.modules.apm.registration.agent.impl.service.AgentVersionCompatibilityCheckerImpl;
import com.appdynamics.modules.apm.registration.agent.impl.service.ApplicationCreatorImpl;
import com.appdynamics.modules.apm.registration.agent.service.AgentVersionCompatibilityChecker;
import com.appdynamics.modules.apm.registration.agent.service.AgentRegistrationService;
import com.appdynamics.modules.apm.registration.agent.service.ApplicationComponentCreator;
import com.appdynamics.modules.apm.registration.agent.service.ApplicationCreator;
import com.google.inject.AbstractModule;

public class AgentRegistrationModule extends AbstractModule {

    @Override
    protected void configure() {
        // The constructor of AgentRegistrationServiceImpl takes the ApplicationCreator and
        // ApplicationComponentCreator bound on the next lines, so Guice passes it
        // ApplicationCreatorImpl and ApplicationComponentCreatorImpl.
        bind(AgentRegistrationService.class).to(AgentRegistrationServiceImpl.class);
        bind(ApplicationCreator.class).to(ApplicationCreatorImpl.class);
        bind(ApplicationComponentCreator.class).to(ApplicationComponentCreatorImpl.class);
        bind(AgentVersionCompatibilityChecker.class).to(AgentVersionCompatibilityCheckerImpl.class);
    }
}
