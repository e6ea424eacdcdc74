package com.appdynamics.metadata.lifecycle;

import com.fenvetra.ee.controller.api.constants.EntityType;
import java.util.Set;

public interface IEntityLifeCycleCallBackHandler {
    void beforeDelete(Set<Long> appIds, EntityType entityType);

    void afterCreate(Long appId, EntityType entityType);

    void backendResolved(Long backendId, Long componentId);
}
