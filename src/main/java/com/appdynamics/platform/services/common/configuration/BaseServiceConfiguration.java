/*
 * Configuration base read from YAML by ServiceConfigurationModule; the getter and setter pair
 * exposes the persistence settings as the property servicePersistenceConfiguration.
 */
package com.appdynamics.platform.services.common.configuration;

import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;

/**
 * Configuration of a platform service: where its entities are persisted.
 */
public class BaseServiceConfiguration {

    /**
     * Created here, so a file without that section still yields a configuration with default
     * persistence settings.
     */
    private JdbiServicePersistenceConfiguration servicePersistenceConfiguration = new JdbiServicePersistenceConfiguration();

    public JdbiServicePersistenceConfiguration getServicePersistenceConfiguration() {
        return servicePersistenceConfiguration;
    }

    public void setServicePersistenceConfiguration(JdbiServicePersistenceConfiguration servicePersistenceConfiguration) {
        this.servicePersistenceConfiguration = servicePersistenceConfiguration;
    }
}
