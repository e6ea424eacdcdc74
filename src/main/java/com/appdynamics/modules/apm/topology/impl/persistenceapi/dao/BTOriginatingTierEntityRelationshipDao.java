/*
 * Data access for business-transaction-to-originating-tier relationship items, using the generic
 * EntityRelationshipDao unchanged.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BTOriginatingTierEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.dao.EntityRelationshipDao;

public interface BTOriginatingTierEntityRelationshipDao extends EntityRelationshipDao<BTOriginatingTierEntityRelationshipItem> {
}
