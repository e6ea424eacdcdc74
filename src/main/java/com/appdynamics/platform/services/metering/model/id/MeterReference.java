/*
 * Identifies one meter as an immutable value of four parts, so it can serve as a map key, as
 * LimitCheckResponse uses it for meter statuses. Equality and the hash cover all four fields,
 * nulls included, so two references to the same meter built separately match. Jackson builds
 * instances through the annotated four-argument constructor, while the three-argument constructor
 * leaves the scope entity id null.
 */
package com.appdynamics.platform.services.metering.model.id;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a meter: the entity type counted, the scope entity type and id it is counted in, and
 * the meter type. A null scope entity id names the default meter of the scope type.
 */
public class MeterReference implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String entityType;
    private final String scopeEntityType;
    private final String scopeEntityId;
    private final MeterType meterType;

    /**
     * Jackson maps each JSON property by name onto this constructor, so a JSON object without
     * scopeEntityId yields a reference with a null scope entity id.
     */
    @JsonCreator
    public MeterReference(@JsonProperty("entityType") String entityType,
                          @JsonProperty("scopeEntityType") String scopeEntityType,
                          @JsonProperty("scopeEntityId") String scopeEntityId,
                          @JsonProperty("meterType") MeterType meterType) {
        this.entityType = entityType;
        this.scopeEntityType = scopeEntityType;
        this.scopeEntityId = scopeEntityId;
        this.meterType = meterType;
    }

    public MeterReference(String entityType, String scopeEntityType, MeterType meterType) {
        this(entityType, scopeEntityType, null, meterType);
    }

    public String getEntityType() {
        return entityType;
    }

    public String getScopeEntityType() {
        return scopeEntityType;
    }

    public String getScopeEntityId() {
        return scopeEntityId;
    }

    public MeterType getMeterType() {
        return meterType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a MeterReference, even when all fields are equal.
        if (o == null || getClass() != o.getClass()) return false;
        MeterReference that = (MeterReference) o;
        return Objects.equals(entityType, that.entityType) && Objects.equals(scopeEntityType, that.scopeEntityType)
                && Objects.equals(scopeEntityId, that.scopeEntityId) && meterType == that.meterType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityType, scopeEntityType, scopeEntityId, meterType);
    }

    @Override
    public String toString() {
        return "MeterReference{entityType=" + entityType + ", scopeEntityType=" + scopeEntityType + ", scopeEntityId="
                + scopeEntityId + ", meterType=" + meterType + '}';
    }
}
