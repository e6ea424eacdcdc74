/*
 * Data access for node-to-app-agent relationship items, using the generic EntityRelationshipDao
 * unchanged.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeAppAgentEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.dao.EntityRelationshipDao;

public interface NodeAppAgentEntityRelationshipDao extends EntityRelationshipDao<NodeAppAgentEntityRelationshipItem> {
}
