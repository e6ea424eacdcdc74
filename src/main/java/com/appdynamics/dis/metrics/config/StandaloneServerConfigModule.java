package com.appdynamics.dis.metrics.config;

import com.appdynamics.dis.ControllerConfiguration;
import com.appdynamics.dis.ControllerPairConfiguration;
import com.appdynamics.dis.MySQLConfiguration;
import com.google.inject.AbstractModule;

/**
 * Binds the configuration of the embedded metrics pipeline, and the MySQL configuration of its
 * first controller, which the whole pipeline shares.
 */
public class StandaloneServerConfigModule extends AbstractModule {

    private final DisConfiguration configuration;

    public StandaloneServerConfigModule(DisConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void configure() {
        bind(DisConfiguration.class).toInstance(configuration);
        for (ControllerPairConfiguration pair : configuration.getControllerPairConfigurations()) {
            for (ControllerConfiguration controller : pair.getConfigurations()) {
                bind(MySQLConfiguration.class).toInstance(controller.getMySQLConfiguration());
                return;
            }
        }
        bind(MySQLConfiguration.class).toInstance(new MySQLConfiguration());
    }
}
