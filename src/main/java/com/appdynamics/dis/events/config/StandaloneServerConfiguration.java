/*
 * Immutable holder of all settings of the embedded events pipeline, filled in once through the
 * constructor and only read afterwards. EmbeddedServerConfigModule binds the whole object and two
 * of its parts for injection, and InMemoryQueueModule reads the id chunk size from it to build the
 * event id generator. It groups the system settings, two queue settings, the controller pairs, the
 * event store connection, a default retry policy and id reservation.
 */
package com.appdynamics.dis.events.config;

import com.appdynamics.dis.ControllerPairConfiguration;
import com.appdynamics.dis.DisSystemConfiguration;
import com.appdynamics.dis.config.ScheduledQueueConfig;
import com.appdynamics.dis.eventstore.config.ConnectionConfiguration;
import com.appdynamics.disc.retry.RetryConfig;

import java.util.Set;

/**
 * Configuration of the embedded events pipeline.
 */
public class StandaloneServerConfiguration {

    private final DisSystemConfiguration systemConfiguration;
    private final ScheduledQueueConfig receiveQueueConfig;
    /**
     * Stored as passed, without a copy, so changes the caller makes to the set later are seen
     * through the getter.
     */
    private final Set<ControllerPairConfiguration> controllerPairConfigurations;
    private final ConnectionConfiguration eventStoreConnectionConfiguration;
    private final RetryConfig defaultRetryConfig;
    private final IdGenerationConfiguration idGenerationConfiguration;
    private final ScheduledQueueConfig eventStorePublishQueueConfig;

    /**
     * The second and seventh arguments share the type ScheduledQueueConfig, so swapping the
     * receive and event store publish queue settings still compiles; keep the argument order when
     * calling.
     */
    public StandaloneServerConfiguration(DisSystemConfiguration systemConfiguration,
                                         ScheduledQueueConfig receiveQueueConfig,
                                         Set<ControllerPairConfiguration> controllerPairConfigurations,
                                         ConnectionConfiguration eventStoreConnectionConfiguration,
                                         RetryConfig defaultRetryConfig,
                                         IdGenerationConfiguration idGenerationConfiguration,
                                         ScheduledQueueConfig eventStorePublishQueueConfig) {
        this.systemConfiguration = systemConfiguration;
        this.receiveQueueConfig = receiveQueueConfig;
        this.controllerPairConfigurations = controllerPairConfigurations;
        this.eventStoreConnectionConfiguration = eventStoreConnectionConfiguration;
        this.defaultRetryConfig = defaultRetryConfig;
        this.idGenerationConfiguration = idGenerationConfiguration;
        this.eventStorePublishQueueConfig = eventStorePublishQueueConfig;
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

    public ConnectionConfiguration getEventStoreConnectionConfiguration() {
        return eventStoreConnectionConfiguration;
    }

    public RetryConfig getDefaultRetryConfig() {
        return defaultRetryConfig;
    }

    public IdGenerationConfiguration getIdGenerationConfiguration() {
        return idGenerationConfiguration;
    }

    public ScheduledQueueConfig getEventStorePublishQueueConfig() {
        return eventStorePublishQueueConfig;
    }
}
