/*
 * Holds an entity type and a numeric id as an immutable pair, and derives equality, hashing and
 * its text form from those two fields only.
 */
package com.appdynamics.metadata.cache;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;

/**
 * Immutable, compact entity reference, equal when type and id are equal; the metadata cache
 * interns instances so equal definitions share one object.
 */
public final class MemoryEfficientEntityDefinition implements IEntityDefinition {

    private static final long serialVersionUID = 1L;

    private final EntityType entityType;
    private final long entityId;

    public MemoryEfficientEntityDefinition(EntityType entityType, long entityId) {
        this.entityType = entityType;
        this.entityId = entityId;
    }

    @Override
    public EntityType getEntityType() {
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
        // A null argument fails instanceof and returns false. The class is final, so no subclass
        // can break symmetry.
        if (!(o instanceof MemoryEfficientEntityDefinition)) {
            return false;
        }
        MemoryEfficientEntityDefinition that = (MemoryEfficientEntityDefinition) o;
        // The types are compared with ==, so two null types count as equal.
        return entityType == that.entityType && entityId == that.entityId;
    }

    @Override
    public int hashCode() {
        // The shared helper from EntityDefinition is used here instead of a local formula.
        return EntityDefinition.calculateHashCode(entityType, entityId);
    }

    @Override
    public String toString() {
        // The text is the type's string form, a colon, then the id, so an id of 42 ends in ":42".
        return entityType + ":" + entityId;
    }
}
