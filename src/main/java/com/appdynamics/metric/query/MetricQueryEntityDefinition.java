/*
 * Value object pairing an entity type with an id, usable as a set or map key. Equality is by type
 * and id. The hash comes from the EntityDefinition helper, so it agrees with that helper for the
 * same type and id.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;

/**
 * Immutable entity reference used by metric queries; equal when type and id are equal.
 */
public final class MetricQueryEntityDefinition implements IEntityDefinition {

    private static final long serialVersionUID = 1L;

    private final EntityType entityType;
    private final long entityId;

    public MetricQueryEntityDefinition(EntityType entityType, long entityId) {
        this.entityType = entityType;
        this.entityId = entityId;
    }

    @Override
    public EntityType getEntityType() {
        return entityType;
    }

    /** Same as {@link #getEntityType()}. */
    public EntityType getType() {
        return entityType;
    }

    @Override
    public long getEntityId() {
        return entityId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MetricQueryEntityDefinition)) {
            return false;
        }
        MetricQueryEntityDefinition that = (MetricQueryEntityDefinition) o;
        // Only other MetricQueryEntityDefinition instances can be equal. A different
        // IEntityDefinition implementation with the same type and id is not equal.
        return entityType == that.entityType && entityId == that.entityId;
    }

    @Override
    public int hashCode() {
        return EntityDefinition.calculateHashCode(entityType, entityId);
    }

    @Override
    public String toString() {
        // Prints the type, a colon, then the id.
        return entityType + ":" + entityId;
    }
}
