/*
 * Pairs an entity, given by type and id, with the log level set for it. The fields are assigned
 * only in the constructor and are only read through getters, so an instance does not change after
 * construction.
 */
package com.appdynamics.alerting.logging;

import com.fenvetra.ee.controller.api.constants.EntityType;

public class EntityLogLevel {
    private EntityType entityType;
    private long entityId;
    private Level level;

    public EntityLogLevel(EntityType entityType, long entityId, Level level) {
        this.entityType = entityType;
        this.entityId = entityId;
        this.level = level;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public long getEntityId() {
        return entityId;
    }

    public Level getLevel() {
        return level;
    }
}
