/*
 * Data access for machine-to-node relationship items, using the generic EntityRelationshipDao
 * unchanged.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineNodeEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.dao.EntityRelationshipDao;

public interface MachineNodeEntityRelationshipDao extends EntityRelationshipDao<MachineNodeEntityRelationshipItem> {
}
