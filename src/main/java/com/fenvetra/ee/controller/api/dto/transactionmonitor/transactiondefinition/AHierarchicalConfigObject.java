package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;

/**
 * A configuration kept per agent type and attached entity, found by its hierarchical key.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class AHierarchicalConfigObject extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private HierarchicalConfigKey hierarchicalConfigKey;

    public HierarchicalConfigKey getHierarchicalConfigKey() {
        return hierarchicalConfigKey;
    }

    public void setHierarchicalConfigKey(HierarchicalConfigKey hierarchicalConfigKey) {
        this.hierarchicalConfigKey = hierarchicalConfigKey;
    }

    /**
     * Copies the id and the key into the given object.
     */
    public void deepCopy(AHierarchicalConfigObject dto) {
        dto.setId(getId());
        if (hierarchicalConfigKey != null) {
            HierarchicalConfigKey key = new HierarchicalConfigKey();
            key.setAgentType(hierarchicalConfigKey.getAgentType());
            key.setAttachedEntity(hierarchicalConfigKey.getAttachedEntity());
            dto.setHierarchicalConfigKey(key);
        }
    }

    /**
     * The entity of the key, or null without a key.
     */
    @JsonIgnore
    public EntityDefinition getAttachedEntity() {
        return hierarchicalConfigKey == null ? null : hierarchicalConfigKey.getAttachedEntity();
    }

    /**
     * The agent type of the key, or null without a key.
     */
    @JsonIgnore
    public AgentType getAgentType() {
        return hierarchicalConfigKey == null ? null : hierarchicalConfigKey.getAgentType();
    }

    /**
     * Sets the entity of the key, creating the key when there is none.
     */
    public void setAttachedEntity(EntityDefinition attachedEntity) {
        key().setAttachedEntity(attachedEntity);
    }

    /**
     * Sets the agent type of the key, creating the key when there is none.
     */
    public void setAgentType(AgentType agentType) {
        key().setAgentType(agentType);
    }

    private HierarchicalConfigKey key() {
        if (hierarchicalConfigKey == null) {
            hierarchicalConfigKey = new HierarchicalConfigKey();
        }
        return hierarchicalConfigKey;
    }
}
