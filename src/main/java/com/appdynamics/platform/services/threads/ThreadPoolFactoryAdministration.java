package com.appdynamics.platform.services.threads;

import com.appdynamics.platform.services.common.LifecycleListener;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;

/**
 * Starts and stops the thread pools handed out by the ThreadPoolFactory.
 */
public interface ThreadPoolFactoryAdministration extends LifecycleListener<EntityStorePersistenceConfiguration> {
}
