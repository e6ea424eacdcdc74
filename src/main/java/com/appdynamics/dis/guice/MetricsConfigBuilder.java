/*
 * Assembles the DisConfiguration that the metrics pipeline runs with, from JVM system properties,
 * fixed constants and values read from the injected configuration manager. build picks the
 * pipeline mode and makes one controller configuration named "default" that carries the MySQL
 * provider and writer settings. It then combines that controller with a cache-publish queue and a
 * metrics-receive queue, which come from the two private helpers. Every call to build reads the
 * system properties again, so a changed property only takes effect on the next build.
 */
package com.appdynamics.dis.guice;

import com.appdynamics.common.dis.guice.MySQLWriterConfigurationBuilder;
import com.appdynamics.dis.ConnectionConfiguration;
import com.appdynamics.dis.ControllerConfiguration;
import com.appdynamics.dis.ControllerPairConfiguration;
import com.appdynamics.dis.DisSystemConfiguration;
import com.appdynamics.dis.MySQLConfiguration;
import com.appdynamics.dis.MySQLDataProviderConfiguration;
import com.appdynamics.dis.MySQLWriterConfiguration;
import com.appdynamics.dis.PipelineMode;
import com.appdynamics.dis.config.ControllerCachePublishQueueConfig;
import com.appdynamics.dis.config.ScheduledQueueConfig;
import com.appdynamics.dis.metrics.config.DisConfiguration;
import com.appdynamics.disc.retry.RetryConfig;
import com.google.common.collect.Sets;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Set;

/**
 * Builds the {@link DisConfiguration} that is needed to run the DIS module
 */
public class MetricsConfigBuilder {

    /**
     * Fallback multiplier on the write-parallel thread count when the upload multiplier property
     * is unset; for example, 4 write threads times 3 gives 12 receive threads.
     */
    public static final int METRICS_RECEIVE_THREADS_DEFAULT = 3;
    /**
     * Thread count for the cache-publish queue when its property is unset or cannot be parsed.
     */
    public static final int CACHE_PUBLISH_THREADS_DEFAULT = 8;

    /**
     * The poll period and start delay are passed unchanged to ScheduledQueueConfig as its period
     * and start delay.
     */
    public static final int METRIC_RECEIVE_THREADS_POLL_PERIOD = 1;
    public static final int METRIC_RECEIVE_THREADS_START_DELAY = 60;

    public static final int CACHE_PUBLISH_THREADS_POLL_PERIOD = 1;

    /**
     * Supplies the write-parallel thread count and the metrics buffer size, and is also handed
     * whole to MySQLWriterConfigurationBuilder.
     */
    private final IConfigurationManagerInternal configManager;

    public MetricsConfigBuilder(IConfigurationManagerInternal configManager) {
        this.configManager = configManager;
    }

    /**
     * Returns a new configuration on each call; async true selects PipelineMode.ASYNC and false
     * selects PipelineMode.SYNC.
     */
    public DisConfiguration build(boolean async) {

        DisSystemConfiguration systemConfiguration;
        if (async) {
            systemConfiguration = new DisSystemConfiguration(PipelineMode.ASYNC);
        } else {
            systemConfiguration = new DisSystemConfiguration(PipelineMode.SYNC);
        }

        // Integer.parseInt throws NumberFormatException if the property holds text that is not an
        // integer, whereas the Integer.getInteger calls in the helpers fall back to their defaults
        // in that case.
        int mySQLInterval = Integer.parseInt(System.getProperty("appdynamics.controller.metric.mysql.write.interval", "30"));
        // The write-parallel thread count is read here and again in
        // buildMetricsReceiveQueueConfiguration, so both values come from the manager's state at
        // build time.
        MySQLDataProviderConfiguration mySQLDataProviderConfiguration = new MySQLDataProviderConfiguration(mySQLInterval, configManager.getWriteParallelThreadCount(), configManager.getMetricsBufferSize());
        Set<MySQLWriterConfiguration> mySQLWriterConfigurations = MySQLWriterConfigurationBuilder.build(configManager);

        MySQLConfiguration mySQLConfiguration = new MySQLConfiguration();
        // The name "default" is repeated in the ControllerPairConfiguration below, so the pair and
        // its controller configuration share one name.
        ControllerConfiguration defaultControllerConfiguration = new ControllerConfiguration("default",
                                                                                             mySQLDataProviderConfiguration,
                                                                                             new ConnectionConfiguration(),
                                                                                             mySQLConfiguration,
                                                                                             mySQLWriterConfigurations);

        ScheduledQueueConfig metricsReceiveQueueConfig = buildMetricsReceiveQueueConfiguration();

        // The cache-publish queue starts from a freshly constructed
        // ControllerCachePublishQueueConfig and overrides only its size, thread count and poll
        // period; the pair set always holds exactly one entry.
        DisConfiguration configuration = new DisConfiguration(systemConfiguration,
                                                              buildCachePublishQueueConfiguration(new ControllerCachePublishQueueConfig()),
                                                              metricsReceiveQueueConfig,
                                                              Sets.newHashSet(new ControllerPairConfiguration("default", defaultControllerConfiguration)),
                                                              new RetryConfig());
        return configuration;
    }

    /**
     * Start delay, priority, batch size and name are copied from the given config, while the first
     * three arguments come from a constant and system properties.
     */
    private ScheduledQueueConfig buildCachePublishQueueConfiguration(ControllerCachePublishQueueConfig config) {
        // Same 120000 packet cap as the metrics-receive queue.
        int maxQueuedPackets = 120000;
        int numThreads = Integer.getInteger("appdynamics.controller.metric.cache.publish.threads", CACHE_PUBLISH_THREADS_DEFAULT);
        int pollInterval = Integer.getInteger("appdynamics.controller.metric.cache.publish.poll.period", CACHE_PUBLISH_THREADS_POLL_PERIOD);

        return new ScheduledQueueConfig(maxQueuedPackets,
                                        numThreads,
                                        pollInterval,
                                        config.getStartDelay(),
                                        config.getPriority(),
                                        config.getBatchSize(),
                                        config.getName());
    }

    private ScheduledQueueConfig buildMetricsReceiveQueueConfiguration() {
        // Integer.getInteger returns the default when the property is missing or is not a valid
        // integer.
        int threadMultiplier = Integer.getInteger("appdynamics.controller.metric.upload.thread.multiplier", METRICS_RECEIVE_THREADS_DEFAULT);

        // With 4 write threads and no property set this gives 4 * 3 = 12; a property value of 0
        // yields zero threads.
        int numberOfThreads = configManager.getWriteParallelThreadCount() * threadMultiplier;
        int maxQueuedPackets = 120000;

        int period         = Integer.getInteger("appdynamics.controller.metric.poll.period", METRIC_RECEIVE_THREADS_POLL_PERIOD);
        int startDelay     = Integer.getInteger("appdynamics.controller.metric.poll.startDelay", METRIC_RECEIVE_THREADS_START_DELAY);
        // Priority 100, batch size 1 and the queue name are fixed and cannot be changed through
        // properties.
        int priority       = 100;
        int batchSize      = 1;
        String queueName        = "dis-metric-processing";
        return new ScheduledQueueConfig(maxQueuedPackets,
                                        numberOfThreads,
                                        period,
                                        startDelay,
                                        priority,
                                        batchSize,
                                        queueName);
    }
}
