package com.appdynamics.platform.services.license.dto;

/**
 * Whether an agent is authorized to report.
 */
public class AgentAuthResponseDto {
    private AgentAuthStatus status;

    public AgentAuthStatus getStatus() {
        return status;
    }

    public void setStatus(AgentAuthStatus status) {
        this.status = status;
    }
}
