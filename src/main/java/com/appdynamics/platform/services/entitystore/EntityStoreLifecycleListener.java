package com.appdynamics.platform.services.entitystore;

import com.appdynamics.platform.services.common.LifecycleListener;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;

/**
 * Lifecycle listener for the entity store.
 */
public interface EntityStoreLifecycleListener extends LifecycleListener<EntityStorePersistenceConfiguration> {
}
