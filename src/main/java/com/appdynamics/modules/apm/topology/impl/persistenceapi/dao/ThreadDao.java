/*
 * Thread data access built on the generic EntityDao, keyed by UUID ids and by a natural key scoped
 * to a tier id and name.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ThreadEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierIdScopedNameNaturalKey;
import com.appdynamics.platform.services.entitystore.dao.EntityDao;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

public interface ThreadDao extends EntityDao<UuidEntityId, TierIdScopedNameNaturalKey, ThreadEntity> {
}
