/*
 * Machine data access built on the generic EntityDao, keyed by UUID ids and by a plain name
 * natural key.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineEntity;
import com.appdynamics.platform.services.entitystore.dao.EntityDao;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;

public interface MachineDao extends EntityDao<UuidEntityId, NameNaturalKey, MachineEntity> {
}
