/*
 * Declares a read of every backend property row, each returned as a BackendPropertyRowResult,
 * alongside the inherited BaseDao operations.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.dao;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.BackendPropertyRowResult;
import com.appdynamics.platform.services.entitystore.dao.BaseDao;

import java.util.Collection;

public interface BackendPropertiesDao extends BaseDao<BackendPropertyRowResult> {

    Collection<BackendPropertyRowResult> getProperties();

}
