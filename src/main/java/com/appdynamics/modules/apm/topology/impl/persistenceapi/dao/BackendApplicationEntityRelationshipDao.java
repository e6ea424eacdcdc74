/*
 * Data access for backend-to-application relationship items, using the generic
 * EntityRelationshipDao with no added methods.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.dao;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendApplicationEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.dao.EntityRelationshipDao;

public interface BackendApplicationEntityRelationshipDao extends EntityRelationshipDao<BackendApplicationEntityRelationshipItem> {
}
