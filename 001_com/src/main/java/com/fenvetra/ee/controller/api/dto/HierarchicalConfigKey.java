package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;
import java.io.Serializable;

public class HierarchicalConfigKey implements Serializable
{
    private static final long serialVersionUID = 1L;

    private AgentType agentType;
    private EntityDefinition attachedEntity;

    public HierarchicalConfigKey()
    {
    }

    public HierarchicalConfigKey(EntityDefinition attachedEntity, AgentType agentType)
    {
        setAttachedEntity(attachedEntity);
        setAgentType(agentType);
    }

    public AgentType getAgentType()
    {
        return agentType;
    }

    public void setAgentType(AgentType agentType)
    {
        this.agentType = agentType;
    }

    public EntityDefinition getAttachedEntity()
    {
        return attachedEntity;
    }

    public void setAttachedEntity(EntityDefinition attachedEntity)
    {
        this.attachedEntity = attachedEntity;
    }
}
