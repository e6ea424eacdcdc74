/*
 * Names a federated entity by type and id, with an optional new name. The shorter constructor
 * passes a null name, the form for deletions, while the longer one carries the new name of a
 * rename.
 */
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
    private final String entityName;

    public FederatedEntityMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId, EntityType entityType, long entityId) {
        // Delegates with a null name, so getEntityName returns null for events built this way.
        this(type, accountId, applicationId, entityType, entityId, null);
    }

    /**
     * @param entityName the new name of a renamed entity; null for a deletion
     */
    public FederatedEntityMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId, EntityType entityType, long entityId, String entityName) {
        super(type, accountId, applicationId);
        this.entityType = entityType;
        this.entityId = entityId;
        this.entityName = entityName;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public long getEntityId() {
        return entityId;
    }

    public String getEntityName() {
        return entityName;
    }
}
