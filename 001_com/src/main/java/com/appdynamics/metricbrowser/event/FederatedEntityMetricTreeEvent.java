package com.appdynamics.metricbrowser.event;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.api.constants.EntityType;

/**
 * An entity registered from a federated controller was renamed or deleted.
 */
public class FederatedEntityMetricTreeEvent extends AEvent {

    private final EntityType entityType;
    private final long entityId;

    public FederatedEntityMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId, EntityType entityType, long entityId) {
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
}
