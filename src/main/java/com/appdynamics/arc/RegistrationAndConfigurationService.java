/*
 * Single-method contract that turns an agent's registration and configuration request into a
 * response; the piggyback decorator both implements it and wraps another implementation of it.
 */
package com.appdynamics.arc;

import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationRequest;
import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationResponse;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;

public interface RegistrationAndConfigurationService {

    AgentRegistrationAndConfigurationResponse handleRequest(AgentRegistrationAndConfigurationRequest registrationAndConfigurationRequest, ContextualLogger contextualLogger) throws ServerException;
}
