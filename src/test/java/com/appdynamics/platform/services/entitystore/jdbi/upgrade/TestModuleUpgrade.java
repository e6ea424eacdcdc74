/*
 * Minimal concrete upgrade whose newConfig returns a fresh JdbiServicePersistenceConfiguration, so
 * the migrator's main can instantiate it by class name.
 */
package com.appdynamics.platform.services.entitystore.jdbi.upgrade;

import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiConfiguration;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;

public class TestModuleUpgrade extends BaseJdbiEntityStoreUpgrade {
  @Override
  protected JdbiConfiguration newConfig() {
    return new JdbiServicePersistenceConfiguration();
  }
}
