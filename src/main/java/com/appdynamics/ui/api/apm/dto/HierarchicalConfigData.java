/*
 * Carries the application, tier and node ids plus an agent type as a mutable bean that is created
 * empty and filled through setters.
 */
package com.appdynamics.ui.api.apm.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Identifies one level (application, tier or node) of a hierarchical agent configuration.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class HierarchicalConfigData {

    /**
     * All three ids are primitive longs starting at 0, so an unset tier or node reads 0, not null.
     * Code that reads the bean decides which levels matter.
     */
    private long applicationId;
    private long tierId;
    private long nodeId;
    /**
     * agentType is a free string with no check here.
     */
    private String agentType;

    public HierarchicalConfigData() {
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getTierId() {
        return tierId;
    }

    public void setTierId(long tierId) {
        this.tierId = tierId;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public String getAgentType() {
        return agentType;
    }

    public void setAgentType(String agentType) {
        this.agentType = agentType;
    }
}
