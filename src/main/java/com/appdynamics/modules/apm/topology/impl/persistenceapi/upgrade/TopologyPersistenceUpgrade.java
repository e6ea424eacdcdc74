package com.appdynamics.modules.apm.topology.impl.persistenceapi.upgrade;

import com.appdynamics.platform.migrations.UpgradeLifecycle;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;

/**
 * Base interface for upgrades to the apm.topology module's persistence configurations.
 *
 * @param <C> persistence configuration type
 */
public interface TopologyPersistenceUpgrade<C extends EntityStorePersistenceConfiguration> extends UpgradeLifecycle<C> {
}
