package com.appdynamics.modules.apm.registration.agent.model;

public interface AgentControllerConfigurationValidationRequest {

    Object builder();

    long getComponentNodeId();

    String getAccountKey();

    long getMachineId();

    String getRemoteAddr();

    String getRemoteHost();

    String getServerVersion();

    String getAccessKey();
}
