/*
 * Serializable pair of an EntityType and an entity id that has getters but no setters. Its values
 * therefore come only from the two-argument constructor.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;
import java.io.Serializable;

public class BackendCallIdentifier implements Serializable
{
    private static final long serialVersionUID = 1L;

    private EntityType entityType;
    private long entityId;

    /**
     * Leaves entityType null and entityId 0, and no method can change them afterwards.
     */
    public BackendCallIdentifier()
    {
    }

    public BackendCallIdentifier(EntityType entityType, long entityId)
    {
        this.entityType = entityType;
        this.entityId = entityId;
    }

    public EntityType getEntityType()
    {
        return entityType;
    }

    public long getEntityId()
    {
        return entityId;
    }
}
