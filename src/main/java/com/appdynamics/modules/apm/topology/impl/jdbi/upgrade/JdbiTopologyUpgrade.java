/*
 * Hooks topology into the shared JDBI entity-store upgrade base class. It hands the base class a
 * new JdbiServicePersistenceConfiguration through newConfig, and the upgrade steps themselves come
 * from that base class.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.upgrade;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.upgrade.TopologyPersistenceUpgrade;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.jdbi.upgrade.BaseJdbiEntityStoreUpgrade;

public class JdbiTopologyUpgrade extends BaseJdbiEntityStoreUpgrade<JdbiServicePersistenceConfiguration>
  implements TopologyPersistenceUpgrade<JdbiServicePersistenceConfiguration> {

  @Override
  protected JdbiServicePersistenceConfiguration newConfig() {
    return new JdbiServicePersistenceConfiguration();
  }
}
