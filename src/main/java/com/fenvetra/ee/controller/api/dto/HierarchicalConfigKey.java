/*
 * A key that pairs an attached entity definition with an agent type. Its equals and hashCode are
 * value-based, so two keys built from equal parts match in hash-based collections.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;
import java.io.Serializable;
import java.util.Objects;

public class HierarchicalConfigKey implements Serializable
{
    private static final long serialVersionUID = 1L;

    private AgentType agentType;
    private EntityDefinition attachedEntity;

    /**
     * Requires the exact same class, so an instance of a subclass never equals a plain key.
     * Objects.equals lets a null field match a null field.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HierarchicalConfigKey that = (HierarchicalConfigKey) o;
        return Objects.equals(getAttachedEntity(), that.getAttachedEntity()) && Objects.equals(getAgentType(), that.getAgentType());
    }

    /**
     * Hashes the same two fields that equals compares, which keeps the two methods consistent;
     * whether two EntityDefinition values are equal depends on EntityDefinition's own equals.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(getAttachedEntity(), getAgentType());
    }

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

    /**
     * Both fields are mutable, so changing either one while the key sits in a HashMap or HashSet
     * changes its hash and leaves it in the wrong bucket.
     */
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
