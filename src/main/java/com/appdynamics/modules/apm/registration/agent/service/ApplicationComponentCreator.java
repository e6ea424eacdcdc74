package com.appdynamics.modules.apm.registration.agent.service;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface ApplicationComponentCreator {

    /**
     * @return the tier of the application with this name, created for the agent type when there is
     *         none
     */
    ApplicationComponent getOrCreateApplicationComponent(long applicationId, String tierName, AgentType agentType) throws ServerException;
}
