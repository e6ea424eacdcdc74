package com.appdynamics.metadata.cache;

import com.fenvetra.ee.controller.api.constants.EntityType;

public class MemoryEfficientEntityDefinition {
    private long entityId;
    private EntityType entityType;
    private Long value;

    public MemoryEfficientEntityDefinition(EntityType entityType, long entityId) {
        this.entityType = entityType;
        this.entityId = entityId;
    }

    public MemoryEfficientEntityDefinition(EntityType entityType, Long value) {
        this.entityType = entityType;
        this.value = value;
    }

    public long getEntityId() {
        return entityId;
    }

    public EntityType getEntityType() {
        return entityType;
    }
}
