package com.appdynamics.modules.apm.registration.agent.service;

import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationRequest;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationResponse;
import com.appdynamics.modules.apm.registration.agent.model.RegistrationConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;

public interface AgentRegistrationService {

    /**
     * Registers the agent of the request in the account with the given key: finds or creates its
     * machine, application, tier and node.
     */
    AgentControllerRegistrationResponse handleAgentRegistrationRequest(AgentControllerRegistrationRequest request,
                                                                       RegistrationConfig registrationConfig,
                                                                       String accountKey,
                                                                       ContextualLogger contextualLogger) throws ServerException;

    /**
     * Builds the registration response of an agent already registered on the given machine and
     * node.
     */
    AgentControllerRegistrationResponse buildRegistrationResponse(AgentControllerRegistrationRequest request,
                                                                  RegistrationConfig registrationConfig,
                                                                  long machineId,
                                                                  long componentNodeId,
                                                                  boolean initAppAgent,
                                                                  String accountKey,
                                                                  ContextualLogger contextualLogger) throws ServerException;
}
