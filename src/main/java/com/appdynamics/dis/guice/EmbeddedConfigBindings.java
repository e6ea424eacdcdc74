/*
 * Turns a DisConfiguration into Guice bindings: a default retry strategy, the Hystrix settings map
 * and, per controller pair, map and set entries keyed by the pair identifier plus one entry keyed
 * by its first controller's identifier. The map and set binders are created before the loop so
 * that every pair adds to the same collections. Injectees receive them as Map<String, ...> and
 * Set<String>.
 */
package com.appdynamics.dis.guice;

import com.appdynamics.dis.ConnectionConfiguration;
import com.appdynamics.dis.ControllerConfiguration;
import com.appdynamics.dis.ControllerPairConfiguration;
import com.appdynamics.dis.HystrixConfigurationMap;
import com.appdynamics.dis.annotation.Default;
import com.appdynamics.dis.metrics.config.DisConfiguration;
import com.appdynamics.disc.retry.RetryConfig;
import com.appdynamics.disc.retry.RetryStrategies;
import com.appdynamics.disc.retry.RetryStrategy;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

public class EmbeddedConfigBindings extends AbstractModule {

    private final DisConfiguration configuration;

    public EmbeddedConfigBindings(DisConfiguration disConfiguration) {
        this.configuration = disConfiguration;
    }

    @Override
    protected void configure() {
        MapBinder<String, ControllerPairConfiguration> backendConfigurationMapBinder =
                MapBinder.newMapBinder(binder(), String.class, ControllerPairConfiguration.class);
        MapBinder<String, ControllerConfiguration> controllerConfigurationMapBinder =
                MapBinder.newMapBinder(binder(), String.class, ControllerConfiguration.class);
        MapBinder<String, ConnectionConfiguration> connectionConfigBinder =
                MapBinder.newMapBinder(binder(), String.class, ConnectionConfiguration.class);
        Multibinder<String> controllerPaidIdBinder = Multibinder.newSetBinder(binder(), String.class);

        MapBinder<String, RetryStrategy> retryConfigMapBinder = MapBinder.newMapBinder(binder(), String.class, RetryStrategy.class);
        RetryConfig defaultRetryConfig = configuration.getDefaultRetryConfig();
        RetryStrategy defaultRetryStrategy = RetryStrategies.of(defaultRetryConfig);
        // The @Default qualifier keeps this single binding apart from the keyed strategies in the
        // retry map binder.
        bind(RetryStrategy.class).annotatedWith(Default.class).toInstance(defaultRetryStrategy);
        bind(HystrixConfigurationMap.class).toInstance(configuration.getHystrixConfigurationMap());

        for (ControllerPairConfiguration bc : configuration.getControllerPairConfigurations()) {
            // Only the first controller of each pair supplies the connection and retry settings;
            // an empty configurations collection makes next() throw NoSuchElementException.
            ControllerConfiguration controllerConfiguration = bc.getConfigurations().iterator().next();
            backendConfigurationMapBinder.addBinding(bc.getIdentifier()).toInstance(bc);
            connectionConfigBinder.addBinding(bc.getIdentifier()).toInstance(controllerConfiguration.getControllerAPIConfiguration());
            controllerPaidIdBinder.addBinding().toInstance(bc.getIdentifier());
            // Keyed by the controller's own identifier, unlike the other per-pair entries, which
            // use the pair identifier.
            controllerConfigurationMapBinder.addBinding(controllerConfiguration.getIdentifier()).toInstance(controllerConfiguration);
            RetryConfig retryConfig = controllerConfiguration.getControllerAPIConfiguration().getRetryConfig();
            // A controller API config with no retry settings falls back to the shared default
            // strategy instead of building a new one.
            RetryStrategy retryStrategy = retryConfig != null ? RetryStrategies.of(retryConfig) : defaultRetryStrategy;
            retryConfigMapBinder.addBinding(bc.getIdentifier()).toInstance(retryStrategy);
        }
    }
}
