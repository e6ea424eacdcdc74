/*
 * Abstract base of configuration entities: a versioned entity that adds a single name. The
 * JsonTypeInfo annotation writes the concrete class name into an @class property, so Jackson can
 * rebuild the right subclass from JSON typed only as a ConfigEntity.
 */
package com.appdynamics.platform.services.entitystore.model.entity;

import com.appdynamics.platform.services.entitystore.model.features.SearchInclude;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Versioned entity holding configuration.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public abstract class ConfigEntity<I extends EntityId, K extends NaturalKey> extends VersionedEntity<I, K> {

    /**
     * Carries the SearchInclude marker and, unlike the ids, is mutable and starts as null.
     */
    @SearchInclude
    private String name;

    protected ConfigEntity(I id, NameEntityId typeId, UuidEntityId accountId) {
        super(id, typeId, accountId);
    }

    protected ConfigEntity(Class<I> idType, NameEntityId typeId, UuidEntityId accountId) {
        super(idType, typeId, accountId);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
