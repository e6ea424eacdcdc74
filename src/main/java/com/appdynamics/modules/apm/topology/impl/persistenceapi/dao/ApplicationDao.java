/*
 * Application data access built on the generic EntityDao, keyed by UUID ids and by an
 * account-and-name natural key.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity;
import com.appdynamics.platform.services.entitystore.dao.EntityDao;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;

public interface ApplicationDao extends EntityDao<UuidEntityId, AccountAndNameNaturalKey, ApplicationEntity> {
}
