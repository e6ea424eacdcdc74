/*
 * An event naming which JMX entity changed, by type and id, on top of the event type, account and
 * application that the superclass constructor takes; both are fixed at construction.
 */
package com.fenvetra.ee.controller.beans.events;

import com.fenvetra.ee.controller.api.constants.EntityType;

/**
 * Fired when a JMX entity, such as a JMX instance name, is added, updated or deleted.
 */
public class JMXLifecycleEvent extends AEvent {

    private final EntityType entityType;
    private final long entityId;

    public JMXLifecycleEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId,
                             EntityType entityType, long entityId) {
        super(type, accountId, applicationId);
        this.entityType = entityType;
        this.entityId = entityId;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public long getEntityId() {
        return entityId;
    }

    @Override
    public String toString() {
        // Extends the superclass text with the entity type and id.
        return super.toString() + ", entity: " + entityType + " " + entityId;
    }
}
