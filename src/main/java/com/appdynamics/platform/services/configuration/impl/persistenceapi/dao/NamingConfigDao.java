package com.appdynamics.platform.services.configuration.impl.persistenceapi.dao;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.NamingConfigEntity;

import java.util.Collection;
import java.util.UUID;

public interface NamingConfigDao {

    /**
     * Writes are grouped by scope id, the same key get reads by.
     */
    void createOrReplace(Collection<NamingConfigEntity> configEntities, UUID scopeId);

    Collection<NamingConfigEntity> get(UUID scopeId);
}
