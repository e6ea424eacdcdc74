package com.appdynamics.alerting.logging;

import com.fenvetra.ee.controller.api.constants.EntityType;

public class EntityLogLevel {
    private EntityType entityType;
    private long entityId;
    private Object level;

    public EntityType getEntityType() {
        return entityType;
    }

    public long getEntityId() {
        return entityId;
    }

    public Object getLevel() {
        return level;
    }
}
