/*
 * Carries a status result as eight independent Assignable wrappers, each with one plain getter and
 * setter: a success flag, a message, two more flags, a ticket, two strings and an agent type.
 * Nothing links the fields, so the code neither derives success from the message nor requires a
 * ticket when reregisterAppAgent is set; callers must keep them consistent. Every field starts
 * null, and each setter stores the given wrapper reference unchanged.
 */
package com.appdynamics.modules.apm.registration.agent.model;

import com.appdynamics.controller.arc.rest.Assignable;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;

public class AgentControllerConfigurationValidationFailureResponse {
    /**
     * A wrapped Boolean, not boolean, so success has no default false: an instance whose
     * setSuccess was never called returns null from getSuccess.
     */
    private Assignable<Boolean> success;
    private Assignable<String> statusMessage;
    private Assignable<Boolean> reregisterAppAgent;
    private Assignable<Boolean> initialAgentRegistrationAttempt;
    /**
     * Set independently of reregisterAppAgent, so a true flag with a null ticket is accepted here.
     */
    private Assignable<ReregisterNodeTicket> reregisterNodeTicket;
    private Assignable<String> controllerVersion;
    private Assignable<String> controllerProfile;
    /**
     * Holds the AgentType constant wrapped like the other fields; no check ties it to
     * controllerProfile or controllerVersion.
     */
    private Assignable<AgentType> agentType;

    public Assignable<Boolean> getSuccess() {
        return success;
    }

    public void setSuccess(Assignable<Boolean> success) {
        this.success = success;
    }

    public Assignable<String> getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(Assignable<String> statusMessage) {
        this.statusMessage = statusMessage;
    }

    public Assignable<Boolean> getReregisterAppAgent() {
        return reregisterAppAgent;
    }

    public void setReregisterAppAgent(Assignable<Boolean> reregisterAppAgent) {
        this.reregisterAppAgent = reregisterAppAgent;
    }

    public Assignable<Boolean> getInitialAgentRegistrationAttempt() {
        return initialAgentRegistrationAttempt;
    }

    public void setInitialAgentRegistrationAttempt(Assignable<Boolean> initialAgentRegistrationAttempt) {
        this.initialAgentRegistrationAttempt = initialAgentRegistrationAttempt;
    }

    public Assignable<ReregisterNodeTicket> getReregisterNodeTicket() {
        return reregisterNodeTicket;
    }

    public void setReregisterNodeTicket(Assignable<ReregisterNodeTicket> reregisterNodeTicket) {
        this.reregisterNodeTicket = reregisterNodeTicket;
    }

    public Assignable<String> getControllerVersion() {
        return controllerVersion;
    }

    public void setControllerVersion(Assignable<String> controllerVersion) {
        this.controllerVersion = controllerVersion;
    }

    public Assignable<String> getControllerProfile() {
        return controllerProfile;
    }

    public void setControllerProfile(Assignable<String> controllerProfile) {
        this.controllerProfile = controllerProfile;
    }

    public Assignable<AgentType> getAgentType() {
        return agentType;
    }

    public void setAgentType(Assignable<AgentType> agentType) {
        this.agentType = agentType;
    }
}
