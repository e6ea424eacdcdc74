/*
 * Data access for tier-to-node relationship items, using the generic EntityRelationshipDao with no
 * added methods.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierNodeEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.dao.EntityRelationshipDao;

public interface TierNodeEntityRelationshipDao extends EntityRelationshipDao<TierNodeEntityRelationshipItem> {

}
