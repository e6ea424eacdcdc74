/*
 * Makes the embedded pipeline's configuration injectable: the whole object plus its id generation
 * and event store connection parts, so that classes can ask for just the piece they need.
 */
package com.appdynamics.dis.events.guice;

import com.appdynamics.dis.events.config.IdGenerationConfiguration;
import com.appdynamics.dis.events.config.StandaloneServerConfiguration;
import com.google.inject.AbstractModule;

/**
 * Binds the configuration of the embedded events pipeline.
 */
public class EmbeddedServerConfigModule extends AbstractModule {

    private final StandaloneServerConfiguration configuration;

    public EmbeddedServerConfigModule(StandaloneServerConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void configure() {
        bind(StandaloneServerConfiguration.class).toInstance(configuration);
        bind(IdGenerationConfiguration.class).toInstance(configuration.getIdGenerationConfiguration());
        // Fully qualified here; it is the same ConnectionConfiguration class that the
        // configuration's getter returns.
        bind(com.appdynamics.dis.eventstore.config.ConnectionConfiguration.class)
                .toInstance(configuration.getEventStoreConnectionConfiguration());
    }
}
