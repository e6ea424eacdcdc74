/*
 * Immutable JSON reply item that echoes an entity's type and id and adds its name and an existence
 * flag. Jackson creates it through the annotated constructor.
 */
package com.appdynamics.apm.federation.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Whether an entity that a friend controller refers to still exists here, and its current name.
 */
public class FederationEntityStatus {

    /**
     * No equals or hashCode is defined, so two statuses with the same values stay separate entries
     * in a Set.
     */
    private final String entityType;
    private final String entityId;
    private final String name;
    /**
     * A primitive boolean, so under Jackson's default settings a body that omits exists yields
     * false rather than failing.
     */
    private final boolean exists;

    @JsonCreator
    public FederationEntityStatus(@JsonProperty("entityType") String entityType,
                                  @JsonProperty("entityId") String entityId,
                                  @JsonProperty("name") String name,
                                  @JsonProperty("exists") boolean exists) {
        this.entityType = entityType;
        this.entityId = entityId;
        this.name = name;
        this.exists = exists;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getName() {
        return name;
    }

    public boolean isExists() {
        return exists;
    }
}
