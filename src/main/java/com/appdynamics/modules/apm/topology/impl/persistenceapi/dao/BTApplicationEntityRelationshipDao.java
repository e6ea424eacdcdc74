/*
 * Data access for business-transaction-to-application relationship items, using the generic
 * EntityRelationshipDao unchanged.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BTApplicationEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.dao.EntityRelationshipDao;

public interface BTApplicationEntityRelationshipDao extends EntityRelationshipDao<BTApplicationEntityRelationshipItem> {
}
