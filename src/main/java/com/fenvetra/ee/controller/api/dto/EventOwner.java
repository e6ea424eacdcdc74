/*
 * Names the entity that owns an event, as an entity type and numeric id passed to
 * EntityDefinition.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;

public class EventOwner extends EntityDefinition
{
    private static final long serialVersionUID = 1L;

    public EventOwner()
    {
    }

    public EventOwner(EntityType entityType, long entityId)
    {
        super(entityType, entityId);
    }
}
