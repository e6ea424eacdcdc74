/*
 * Copies an agent's registration-and-configuration REST request into the registration module's
 * request model. A caller gets an instance from the static factory, sets the source request, then
 * calls build. Build reads each field of the source and passes it to the target model's own
 * builder. The source is held only by reference, so its state at the time of build is what gets
 * copied.
 */
package com.fenvetra.ee.controller.autoregistration;

import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationRequest;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationRequest;
import com.google.common.base.Preconditions;

public class AgentRegistrationRequestBuilder {

    /**
     * Null until setAgentRequest is called, and build refuses to run while it stays null.
     */
    private AgentRegistrationAndConfigurationRequest source;

    public static AgentRegistrationRequestBuilder builder() {
        return new AgentRegistrationRequestBuilder();
    }

    /**
     * Returns this instance so the setter can be chained onto builder(). A later call replaces the
     * earlier source.
     */
    public AgentRegistrationRequestBuilder setAgentRequest(AgentRegistrationAndConfigurationRequest source) {
        this.source = source;
        return this;
    }

    public AgentControllerRegistrationRequest build() {
        // Fails with IllegalStateException when no source was given, rather than building a
        // request whose fields are all unset.
        Preconditions.checkState(null != source, "Request DTO was not set");
        return AgentControllerRegistrationRequest.builder()
                .agentType(source.getAgentType())
                .agentVersion(source.getAgentVersion())
                .applicationName(source.getApplicationName())
                .tierName(source.getTierName())
                .nodeName(source.getNodeName())
                .forceAgentRegistrationConfig(source.isForceAgentRegistrationConfig())
                .machineInfo(source.getMachineInfo())
                .machineID(source.getMachineId())
                .uniqueHostInformation(source.getUniqueHostInformation())
                .accountKey(source.getAccountKey())
                .accessKey(source.getAccessKey())
                .reuseNodeName(source.isReuseNodeName())
                .nodeNamePrefix(source.getNodeNamePrefix())
                .jvmInfo(source.getJvmInfo())
                .installDir(source.getInstallDir())
                .numberOfLicenseUnits(source.getNumberOfLicenseUnits())
                .nodeUniqueId(source.getNodeUniqueId())
                .serverVersion(source.getServerVersion())
                .ipConfigurationTimeStamp(source.getIpConfigurationTimestamp())
                .vmStartupOptions(source.getVmStartupOptions())
                .vmSystemProperties(source.getVmSystemProperties())
                .environmentVariables(source.getEnvironmentVariables())
                .nodeMetaInfo(source.getNodeMetaInfo())
                .exitCallInfo(source.getExitCallInfo())
                .initialAgentRegistrationAttempt(source.isInitialAgentRegistrationAttempt())
                .isRequestFromLibAgent(source.isRequestFromLibAgent())
                .reregisterNodeTicket(source.getReregisterNodeTicket())
                .build();
    }
}
