/*
 * Binds the upgrade lifecycle to entity-store persistence configuration types, and adds no members
 * of its own.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.upgrade;

import com.appdynamics.platform.migrations.UpgradeLifecycle;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;

public interface ConfigurationPersistenceUpgrade<C extends EntityStorePersistenceConfiguration>
        extends UpgradeLifecycle<C> {
}
