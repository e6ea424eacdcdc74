package com.appdynamics.platform.services.entitystore.dao;

import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;

/**
 * Interface for creating data-access objects.
 */
public interface EntityDaoFactory {


    <T extends BaseDao<?>, H> T createEntityDao(NameEntityId id, LifeCycleStateRecorder lifeCycleStateRecorder, H handle);

    <A extends Persistable, T extends BaseDao<A>, H> T createEntityDao(Class<A> entityType,
                                                                               LifeCycleStateRecorder lifeCycleStateRecorder, H handle);
}
