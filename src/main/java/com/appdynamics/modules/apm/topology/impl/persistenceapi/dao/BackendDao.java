/*
 * Backend data access built on the generic EntityDao, keyed by UUID ids and by a natural key
 * combining application id and exit type id.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.AppIdExitTypeIdNaturalKey;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendEntity;
import com.appdynamics.platform.services.entitystore.dao.EntityDao;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

public interface BackendDao extends EntityDao<UuidEntityId, AppIdExitTypeIdNaturalKey, BackendEntity> {
}
