/*
 * Marker type that fixes the generic lifecycle listener to the entity store persistence
 * configuration; it declares no members of its own.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.lifecycle;

import com.appdynamics.platform.services.common.LifecycleListener;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;

public interface TopologyPersistenceLifecycleListener extends LifecycleListener<EntityStorePersistenceConfiguration> {
}
