/*
 * Builds the configuration validation request from an agent's REST request. It copies the access
 * and account keys, machine id, remote address and host, component node id and server version.
 * Unlike the configuration request builder's setter, setAgentRequest is public, and it must be
 * called before build.
 */
package com.fenvetra.ee.controller.autoregistration;

import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationRequest;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerConfigurationValidationRequest;
import com.google.common.base.Preconditions;

public class AgentConfigurationValidationRequestBuilder {

    private AgentRegistrationAndConfigurationRequest source;

    public static AgentConfigurationValidationRequestBuilder builder() {
        return new AgentConfigurationValidationRequestBuilder();
    }

    public AgentConfigurationValidationRequestBuilder setAgentRequest(AgentRegistrationAndConfigurationRequest agentRequest) {
        this.source = agentRequest;
        return this;
    }

    public AgentControllerConfigurationValidationRequest build() throws IllegalStateException {
        // Fails with IllegalStateException if setAgentRequest was never called or was given null.
        Preconditions.checkState(this.source != null, "Request DTO was not set");

        AgentControllerConfigurationValidationRequest.AgentControllerConfigurationValidationRequestBuilder destination =
                AgentControllerConfigurationValidationRequest.
                        builder().
                        accessKey(source.getAccessKey()).
                        accountKey(source.getAccountKey()).
                        machineId(source.getMachineIdFromRequestUrl()).
                        remoteAddr(source.getRemoteAddr()).
                        remoteHost(source.getRemoteHost()).
                        componentNodeId(source.getComponentNodeId()).
                        serverVersion(source.getServerVersion());

        return destination.build();
    }
}
