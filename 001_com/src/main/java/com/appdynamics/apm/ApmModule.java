package com.appdynamics.apm;

import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.apm.agentoperation.AgentOperationServiceImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the services of the application performance part that the controller implements.
 */
public class ApmModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AgentOperationService.class).to(AgentOperationServiceImpl.class).in(Singleton.class);
    }
}
