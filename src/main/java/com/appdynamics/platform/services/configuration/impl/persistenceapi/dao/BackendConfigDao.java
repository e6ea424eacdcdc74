/*
 * Declares persistence for backend configuration entities, adding scope-restricted reads and
 * deletes and a bulk create-or-update on top of the generic BaseDao operations.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.dao;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.BackendConfigEntity;
import com.appdynamics.platform.services.entitystore.dao.BaseDao;

import java.util.Collection;
import java.util.UUID;

public interface BackendConfigDao extends BaseDao<BackendConfigEntity> {

    /**
     * Both the delete and the reads take a set of entity ids together with a single scope id.
     */
    void delete(Collection<UUID> ids, UUID scopeId);

    Collection<BackendConfigEntity> getAll(Collection<UUID> ids, UUID scopeId);

    void createOrUpdate(Collection<BackendConfigEntity> entities);

    Collection<BackendConfigEntity> getByScopeId(Collection<UUID> ids, UUID scopeId);
}
