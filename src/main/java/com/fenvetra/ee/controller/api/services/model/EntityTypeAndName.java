package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.constants.EntityType;

import java.io.Serializable;

/**
 * The specific type and the name of an entity (name null when it has none or was not found).
 */
public class EntityTypeAndName implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final EntityType entityType;
    private final String name;

    public EntityTypeAndName(EntityType entityType, String name)
    {
        this.entityType = entityType;
        this.name = name;
    }

    public EntityType getEntityType()
    {
        return entityType;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return "EntityTypeAndName[" + entityType + ", " + name + "]";
    }
}
