/*
 * Copies the result of a failed configuration validation onto the agent's REST response: the
 * success flag, status message, re-registration directives, controller version and profile, and
 * agent type. It writes only these status fields and leaves the configuration payload to
 * AgentConfigurationResponseApplier.
 */
package com.fenvetra.ee.controller.autoregistration;

import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationResponse;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerConfigurationValidationFailureResponse;

public class AgentConfigurationValidationFailureResponseApplier {
    public static void apply(AgentControllerConfigurationValidationFailureResponse source, AgentRegistrationAndConfigurationResponse destination) {
        destination.setSuccess(source.getSuccess());
        destination.setStatusMessage(source.getStatusMessage());
        destination.setReregisterAppAgent(source.getReregisterAppAgent());
        destination.setInitialAgentRegistrationAttempt(source.getInitialAgentRegistrationAttempt());
        destination.setReregisterNodeTicket(source.getReregisterNodeTicket());
        destination.setControllerVersion(source.getControllerVersion());
        destination.setControllerProfile(source.getControllerProfile());
        destination.setAgentType(source.getAgentType());
    }
}
