/*
 * DAO contract for versioned entities that adds a paged, account-filtered query over modification
 * time on top of every EntityDao operation.
 */
package com.appdynamics.platform.services.entitystore.dao;

import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;

import java.util.List;

/**
 * T must be a VersionedEntity with the same id and key types as the DAO.
 */
public interface VersionedEntityDao <I extends EntityId, K extends NaturalKey, T extends VersionedEntity<I, K>>
    extends EntityDao<I, K, T>{

  /**
   * Results are paged by limit and offset, both long, and filtered by accountId.
   */
  List<T> getEntitiesModifiedBetween(long startTime, long endTime, UuidEntityId accountId, long limit, long offset);
}
