/*
 * Immutable value type naming one entity by two strings. Jackson builds it through the annotated
 * constructor, and equals and hashCode use both fields, so instances work as keys in the sets
 * passed to getFederatedEntityStatuses.
 */
package com.appdynamics.apm.federation.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * An entity of a friend controller, named by its entity type (the name of an EntityType constant)
 * and its id on that controller.
 */
public class FederationEntityDefinition {

    private final String entityType;
    /**
     * Kept as a String even for numeric ids, so "7" and "07" are different entities.
     */
    private final String entityId;

    /**
     * Named JsonProperty parameters let Jackson fill the final fields without a no-argument
     * constructor or setters.
     */
    @JsonCreator
    public FederationEntityDefinition(@JsonProperty("entityType") String entityType,
                                      @JsonProperty("entityId") String entityId) {
        this.entityType = entityType;
        this.entityId = entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FederationEntityDefinition)) {
            return false;
        }
        FederationEntityDefinition that = (FederationEntityDefinition) o;
        // Objects.equals accepts nulls, so two definitions with a null type and a null id are
        // equal.
        return Objects.equals(entityType, that.entityType) && Objects.equals(entityId, that.entityId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityType, entityId);
    }

    @Override
    public String toString() {
        return "FederationEntityDefinition{entityType='" + entityType + "', entityId='" + entityId + "'}";
    }
}
