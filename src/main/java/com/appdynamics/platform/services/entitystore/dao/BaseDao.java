package com.appdynamics.platform.services.entitystore.dao;

import com.appdynamics.platform.services.entitystore.model.features.Persistable;

/**
 * Base interface for all data-access objects that hold entities.
 *
 * @param <T> the generic parameter for the entity.
 */
public interface BaseDao<T extends Persistable> {
}
