/*
 * Guice module that makes every injection of ConfigurationPersistenceLifecycleListener receive the
 * JDBI listener, which is itself a singleton.
 */
package com.appdynamics.platform.services.configuration.impl.jdbi.lifecycle;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.lifecycle.ConfigurationPersistenceLifecycleListener;
import com.google.inject.AbstractModule;

public class JdbiConfigurationLifecycleModule extends AbstractModule {


    @Override
    protected void configure() {
        bind(ConfigurationPersistenceLifecycleListener.class).to(JdbiConfigurationLifecycleListener.class);
    }
}
