/*
 * Node data access built on the generic EntityDao, keyed by UUID ids and by a natural key scoped
 * to a machine id and name.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineIdScopedNameNaturalKey;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeEntity;
import com.appdynamics.platform.services.entitystore.dao.EntityDao;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

public interface NodeDao extends EntityDao<UuidEntityId, MachineIdScopedNameNaturalKey, NodeEntity> {
}
