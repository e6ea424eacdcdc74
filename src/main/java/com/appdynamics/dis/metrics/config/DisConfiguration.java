/*
 * Holds what the metrics pipeline is built from: system settings, separate settings for the
 * cache-publish and receive queues, the controller pairs and a default retry configuration. All
 * but one value come from the constructor and are returned by reference. The Hystrix configuration
 * map is the exception: each instance creates its own.
 */
package com.appdynamics.dis.metrics.config;

import com.appdynamics.dis.ControllerPairConfiguration;
import com.appdynamics.dis.DisSystemConfiguration;
import com.appdynamics.dis.HystrixConfigurationMap;
import com.appdynamics.dis.config.ScheduledQueueConfig;
import com.appdynamics.disc.retry.RetryConfig;

import java.util.Set;

/**
 * Configuration of the embedded metrics pipeline.
 */
public class DisConfiguration {

    private final DisSystemConfiguration systemConfiguration;
    private final ScheduledQueueConfig cachePublishQueueConfig;
    private final ScheduledQueueConfig receiveQueueConfig;
    /**
     * The caller's own set is stored and returned, so later changes to it are visible through the
     * getter.
     */
    private final Set<ControllerPairConfiguration> controllerPairConfigurations;
    private final RetryConfig defaultRetryConfig;
    private final HystrixConfigurationMap hystrixConfigurationMap = new HystrixConfigurationMap();

    /**
     * Nothing is null-checked; a null argument is stored and later returned by its getter.
     */
    public DisConfiguration(DisSystemConfiguration systemConfiguration,
                            ScheduledQueueConfig cachePublishQueueConfig,
                            ScheduledQueueConfig receiveQueueConfig,
                            Set<ControllerPairConfiguration> controllerPairConfigurations,
                            RetryConfig defaultRetryConfig) {
        this.systemConfiguration = systemConfiguration;
        this.cachePublishQueueConfig = cachePublishQueueConfig;
        this.receiveQueueConfig = receiveQueueConfig;
        this.controllerPairConfigurations = controllerPairConfigurations;
        this.defaultRetryConfig = defaultRetryConfig;
    }

    public DisSystemConfiguration getSystemConfiguration() {
        return systemConfiguration;
    }

    public ScheduledQueueConfig getCachePublishQueueConfig() {
        return cachePublishQueueConfig;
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

    /**
     * Returns the same map object on every call, created empty together with this configuration.
     */
    public HystrixConfigurationMap getHystrixConfigurationMap() {
        return hystrixConfigurationMap;
    }
}
