/*
 * Provides the schema-upgrade entry point of the authentication service's entity store, built on
 * BaseJdbiEntityStoreUpgrade.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.upgrade;

import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.jdbi.upgrade.BaseJdbiEntityStoreUpgrade;

/**
 * Schema upgrade of the entity store of the authentication service.
 */
public class JdbiAuthUpgrade extends BaseJdbiEntityStoreUpgrade<JdbiServicePersistenceConfiguration> {

    /**
     * Each call returns a new instance; nothing is set on it here.
     */
    @Override
    protected JdbiServicePersistenceConfiguration newConfig() {
        return new JdbiServicePersistenceConfiguration();
    }
}
