/*
 * Connects the configuration service to the JDBI entity-store upgrade by telling the base upgrade
 * which configuration type to create and work with.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.upgrade;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.upgrade.ConfigurationPersistenceUpgrade;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.jdbi.upgrade.BaseJdbiEntityStoreUpgrade;

public class JdbiConfigurationUpgrade extends
        BaseJdbiEntityStoreUpgrade<JdbiServicePersistenceConfiguration>
        implements ConfigurationPersistenceUpgrade<JdbiServicePersistenceConfiguration> {

    @Override
    protected JdbiServicePersistenceConfiguration newConfig() {
        // Returns a fresh, default-constructed configuration on each call; the base class decides
        // when to request one.
        return new JdbiServicePersistenceConfiguration();
    }
}
