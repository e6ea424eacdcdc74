/*
 * Holds what the snapshots pipeline is built from, each value taken unchanged from the constructor
 * and returned by a plain getter. Compared with the metrics pipeline's DisConfiguration it has no
 * cache-publish queue or Hystrix map, and it adds the id-generation settings.
 */
package com.appdynamics.dis.snapshots.config;

import com.appdynamics.dis.ControllerPairConfiguration;
import com.appdynamics.dis.DisSystemConfiguration;
import com.appdynamics.dis.config.ScheduledQueueConfig;
import com.appdynamics.disc.retry.RetryConfig;

import java.util.Set;

/**
 * Configuration of the embedded snapshots pipeline.
 */
public class StandaloneServerConfiguration {

    private final DisSystemConfiguration systemConfiguration;
    private final ScheduledQueueConfig receiveQueueConfig;
    /**
     * The caller's set is kept and returned as is, so later changes to it show through the getter.
     */
    private final Set<ControllerPairConfiguration> controllerPairConfigurations;
    private final RetryConfig defaultRetryConfig;
    /**
     * EmbeddedServerConfigModule also binds this value on its own, so it can be injected without
     * the whole configuration.
     */
    private final IdGenerationConfiguration idGenerationConfiguration;

    /**
     * No argument is null-checked; a null is stored and returned by its getter.
     */
    public StandaloneServerConfiguration(DisSystemConfiguration systemConfiguration,
                                         ScheduledQueueConfig receiveQueueConfig,
                                         Set<ControllerPairConfiguration> controllerPairConfigurations,
                                         RetryConfig defaultRetryConfig,
                                         IdGenerationConfiguration idGenerationConfiguration) {
        this.systemConfiguration = systemConfiguration;
        this.receiveQueueConfig = receiveQueueConfig;
        this.controllerPairConfigurations = controllerPairConfigurations;
        this.defaultRetryConfig = defaultRetryConfig;
        this.idGenerationConfiguration = idGenerationConfiguration;
    }

    public DisSystemConfiguration getSystemConfiguration() {
        return systemConfiguration;
    }

    public ScheduledQueueConfig getReceiveQueueConfig() {
        return receiveQueueConfig;
    }

    public Set<ControllerPairConfiguration> getControllerPairConfigurations() {
        return controllerPairConfigurations;
    }

    public RetryConfig getDefaultRetryConfig() {
        return defaultRetryConfig;
    }

    public IdGenerationConfiguration getIdGenerationConfiguration() {
        return idGenerationConfiguration;
    }
}
