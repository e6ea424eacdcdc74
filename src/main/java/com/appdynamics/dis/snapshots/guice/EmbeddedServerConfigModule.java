/*
 * Guice module that offers the snapshots configuration, and its id-generation part, as instance
 * bindings.
 */
package com.appdynamics.dis.snapshots.guice;

import com.appdynamics.dis.snapshots.config.IdGenerationConfiguration;
import com.appdynamics.dis.snapshots.config.StandaloneServerConfiguration;
import com.google.inject.AbstractModule;

/**
 * Binds the configuration of the embedded snapshots pipeline.
 */
public class EmbeddedServerConfigModule extends AbstractModule {

    private final StandaloneServerConfiguration configuration;

    public EmbeddedServerConfigModule(StandaloneServerConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void configure() {
        bind(StandaloneServerConfiguration.class).toInstance(configuration);
        // Read when the module is configured. Guice rejects binding a null instance, so the
        // configuration must carry id-generation settings.
        bind(IdGenerationConfiguration.class).toInstance(configuration.getIdGenerationConfiguration());
    }
}
