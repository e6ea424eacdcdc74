/*
 * Holds the four fields shared by every agent configuration tree entry: config id, name, entity
 * type and agent type. AgentConfigTree extends it, and AgentConfigTree.setParentObject creates a
 * bare instance of it to stand for a parent without its children.
 */
package com.appdynamics.ui.api.apm.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;

/**
 * Common base class for entity names.
 */
@TSCodeGen(exclude = true)
@UiCodeGen
public class BaseAgentConfigTree {
    private long agentConfigId;
    private String name;
    private EntityType entityType;
    private AgentType agentType;

    /**
     * The only constructor, so every instance needs all four values up front; the id argument is
     * stored as agentConfigId.
     */
    public BaseAgentConfigTree(long id, String name, EntityType entityType, AgentType agentType) {
        this.name = name;
        this.agentConfigId = id;
        this.entityType = entityType;
        this.agentType = agentType;
    }

    public long getAgentConfigId() {
        return agentConfigId;
    }

    public void setAgentConfigId(long agentConfigId) {
        this.agentConfigId = agentConfigId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public AgentType getAgentType() {
        return agentType;
    }
    public void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }

}
