package com.appdynamics.platform.services.configuration.impl.persistenceapi.dao;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchConditionEntity;

import java.util.Collection;
import java.util.UUID;

public interface MatchConditionDao {

    Collection<MatchConditionEntity> get(UUID id);

    /**
     * The scope id is passed apart from the entities, so one call covers one scope.
     */
    void createOrReplace(Collection<MatchConditionEntity> conditionEntities, UUID scopeId);

}
