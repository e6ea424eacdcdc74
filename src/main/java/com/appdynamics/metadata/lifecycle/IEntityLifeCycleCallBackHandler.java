package com.appdynamics.metadata.lifecycle;

import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Set;

/**
 * Told about the life cycle of entities: after an entity is created, before entities are
 * deleted, and when a backend is resolved to an application component.
 */
public interface IEntityLifeCycleCallBackHandler {
    void beforeDelete(Set<Long> entityIds, EntityType entityType);

    void afterCreate(Long entityId, EntityType entityType);

    void backendResolved(Long backendId, Long componentId);
}
