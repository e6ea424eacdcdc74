package com.appdynamics.platform.services.entitystore.dao;

import com.appdynamics.platform.services.entitystore.model.entity.EntityPredicateEntity;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;

/**
 * A simple DAO for accessing and manipulating {@link EntityPredicateEntity}
 */
public interface EntityPredicateEntityDao extends EntityDao<UuidEntityId, NameNaturalKey, EntityPredicateEntity> {
}
