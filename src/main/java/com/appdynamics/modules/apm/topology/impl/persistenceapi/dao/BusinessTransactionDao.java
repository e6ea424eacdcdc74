/*
 * Business transaction data access built on the generic EntityDao, keyed by UUID ids and by a
 * natural key scoped to tier id, name and entry point type.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierIdScopedNameEntryPointTypeNaturalKey;
import com.appdynamics.platform.services.entitystore.dao.EntityDao;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

public interface BusinessTransactionDao
  extends EntityDao<UuidEntityId, TierIdScopedNameEntryPointTypeNaturalKey, BusinessTransactionEntity> {
}
