package com.appdynamics.platform.services.configuration.impl.persistenceapi.lifecycle;

import com.appdynamics.platform.services.common.LifecycleListener;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;

/**
 * Tagging interface for the lifecycle listener of the configuration persistence, driven by the entity store
 * persistence configuration.
 */
public interface ConfigurationPersistenceLifecycleListener extends LifecycleListener<EntityStorePersistenceConfiguration> {
}
