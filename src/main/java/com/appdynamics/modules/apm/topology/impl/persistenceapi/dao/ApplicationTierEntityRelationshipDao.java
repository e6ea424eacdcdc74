/*
 * Data access for application-to-tier relationship items, using the generic EntityRelationshipDao
 * with no added methods.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationTierEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.dao.EntityRelationshipDao;

public interface ApplicationTierEntityRelationshipDao extends EntityRelationshipDao<ApplicationTierEntityRelationshipItem> {
}
