/*
 * Carries a call graph configuration together with the application id and agent type it applies
 * to, as plain fields with getters and setters.
 */
package com.appdynamics.ui.api.apm.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.CallGraphConfiguration;

/**
 * TSCodeGen exclude is false here, while the other annotated classes alongside set it to true.
 */
@UiCodeGen
@TSCodeGen(exclude = false)
public class CallGraphSettingsData {
    /**
     * Primitive, so it reads 0 until set.
     */
    private long applicationId;
    private CallGraphConfiguration config;
    private AgentType agentType;

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public CallGraphConfiguration getConfig() {
        return config;
    }

    public void setConfig(CallGraphConfiguration config) {
        this.config = config;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }
}
