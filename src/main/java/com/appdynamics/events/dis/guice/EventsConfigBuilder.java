/*
 * Assembles the StandaloneServerConfiguration for the embedded event pipeline from controller
 * settings, JVM system properties and the event service's connection settings. build picks a sync
 * or async pipeline and sets up a single controller entry named default, backed by a MySQL data
 * provider. It also attaches two scheduled queues, one for receiving events and one for publishing
 * processed events. Each queue's thread count, poll period and start delay can be overridden by
 * system property, with the public constants as defaults.
 */
package com.appdynamics.events.dis.guice;

import com.appdynamics.dis.ConnectionConfiguration;
import com.appdynamics.dis.ControllerConfiguration;
import com.appdynamics.dis.ControllerPairConfiguration;
import com.appdynamics.dis.DisSystemConfiguration;
import com.appdynamics.dis.MySQLConfiguration;
import com.appdynamics.dis.MySQLDataProviderConfiguration;
import com.appdynamics.dis.PipelineMode;
import com.appdynamics.dis.config.ScheduledQueueConfig;
import com.appdynamics.dis.events.config.IdGenerationConfiguration;
import com.appdynamics.dis.events.config.StandaloneServerConfiguration;
import com.appdynamics.disc.retry.RetryConfig;
import com.appdynamics.eventsvc.EventService;
import com.appdynamics.eventsvc.shared.EventServiceConfigurationManager;
import com.google.common.collect.Sets;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Collections;

public class EventsConfigBuilder {

  /**
   * Defaults for the processed-event publishing queue; each can be replaced by a system property
   * read in buildESEventsPublishQueueConfiguration.
   */
  public static final int ES_EVENTS_PUBLISH_THREADS_DEFAULT = 20;
  public static final int ES_EVENTS_PUBLISH_THREADS_POLL_PERIOD = 5;
  public static final int ES_EVENTS_PUBLISH_THREADS_START_DELAY = 5;
  /**
   * Defaults for the event receive queue, read the same way in
   * buildEventsReceiveQueueConfiguration.
   */
  public static final int EVENTS_RECEIVE_THREADS_DEFAULT = 8;
  public static final int EVENTS_RECEIVE_THREADS_POLL_PERIOD = 1;
  public static final int EVENTS_RECEIVE_THREADS_START_DELAY = 5;

  private final IConfigurationManagerInternal configManager;

  public EventsConfigBuilder(IConfigurationManagerInternal configManager) {
    this.configManager = configManager;
  }

  public StandaloneServerConfiguration build(boolean async) {

    DisSystemConfiguration systemConfiguration;
    if(async) {
      systemConfiguration = new DisSystemConfiguration(PipelineMode.ASYNC);
    } else {
      systemConfiguration = new DisSystemConfiguration(PipelineMode.SYNC);
    }
    // Parsed with Integer.parseInt, unlike the queue settings: a non-numeric property value throws
    // NumberFormatException out of build instead of falling back to 30.
    int mySQLInterval = Integer.parseInt(System.getProperty("appdynamics.controller.event.mysql.write.interval", "30"));

    MySQLDataProviderConfiguration mySQLDataProviderConfiguration = new MySQLDataProviderConfiguration(
        mySQLInterval,
        configManager.getWriteParallelThreadCount(),
        configManager.getEventsBufferSize());

    MySQLConfiguration mySQLConfiguration = new MySQLConfiguration();
    // One controller entry, wrapped in a single pair configuration under the same name default,
    // with a no-argument connection configuration, a fresh MySQLConfiguration and an empty set.
    ControllerConfiguration defaultControllerConfiguration = new ControllerConfiguration(
        "default",
        mySQLDataProviderConfiguration,
        new ConnectionConfiguration(),
        mySQLConfiguration,
        Collections.emptySet()
    );

    ScheduledQueueConfig eventsReceiveQueueConfig = buildEventsReceiveQueueConfiguration();
    EventServiceConfigurationManager eventServiceConfigurationManager = getEventServiceConfigManager();

    // Event-store connection limits and timeouts come from the event service's own configuration
    // manager, not from the controller config manager.
    int maxConnections = eventServiceConfigurationManager.getMaxAsyncConnections();
    int connectTimeoutInMilliseconds = eventServiceConfigurationManager.getAsyncConnectTimeoutMilliseconds();
    int connectionRequestTimeoutInMilliseconds = eventServiceConfigurationManager.getAsyncConnectRequestTimeoutMilliseconds();
    int socketTimeoutInMilliseconds = eventServiceConfigurationManager.getAsyncSocketTimeoutMilliseconds();

    // Fully qualified because this ConnectionConfiguration shares its simple name with the one
    // imported for the controller entry.
    com.appdynamics.dis.eventstore.config.ConnectionConfiguration esConnectionConfiguration =
        new com.appdynamics.dis.eventstore.config.ConnectionConfiguration(
        maxConnections,
        connectTimeoutInMilliseconds,
        connectionRequestTimeoutInMilliseconds,
        socketTimeoutInMilliseconds);

    ScheduledQueueConfig esEventsPublishQueueConfig = buildESEventsPublishQueueConfiguration();

    StandaloneServerConfiguration configuration = new StandaloneServerConfiguration(
        systemConfiguration,
        eventsReceiveQueueConfig,
        Sets.newHashSet(new ControllerPairConfiguration("default", defaultControllerConfiguration)),
        esConnectionConfiguration,
        new RetryConfig(),
        getIdGenerationConfiguration(configManager),
        esEventsPublishQueueConfig);

    return configuration;
  }

  /**
   * Package-private and non-final, like getEventServiceConfigManager, so a subclass in this
   * package can override where these values come from.
   */
  IdGenerationConfiguration getIdGenerationConfiguration(IConfigurationManagerInternal configManager) {
    return new IdGenerationConfiguration(configManager.getEventIdGeneratorChunkSize());
  }

  EventServiceConfigurationManager getEventServiceConfigManager() {
    return EventService.getInstance().getEventServiceConfigurationManager();
  }

  private ScheduledQueueConfig buildESEventsPublishQueueConfiguration() {

    // Integer.getInteger returns the default when the property is missing or not a valid integer.
    // Queue size, priority and batch size are fixed: at most 120,000 queued packets, taken five
    // per batch.
    int numberOfThreads = Integer.getInteger("appdynamics.controller.processed.event.num.threads", ES_EVENTS_PUBLISH_THREADS_DEFAULT);
    int maxQueuedPackets = 120_000;
    int period = Integer.getInteger("appdynamics.controller.processed.event.poll.period", ES_EVENTS_PUBLISH_THREADS_POLL_PERIOD);
    int startDelay = Integer.getInteger("appdynamics.controller.processed.event.poll.startDelay", ES_EVENTS_PUBLISH_THREADS_START_DELAY);
    int priority = 100;
    int batchSize = 5;
    String queueName = "dis-processed-event-publishing";

    ScheduledQueueConfig configuration = new ScheduledQueueConfig(maxQueuedPackets, numberOfThreads, period, startDelay, priority, batchSize, queueName);
    return configuration;
  }

  private ScheduledQueueConfig buildEventsReceiveQueueConfiguration() {

    // Same shape as the publishing queue, but by default it uses 8 threads and a poll period of 1,
    // under its own property names and queue name.
    int numberOfThreads = Integer.getInteger("appdynamics.controller.event.num.threads", EVENTS_RECEIVE_THREADS_DEFAULT);
    int maxQueuedPackets = 120_000;
    int period = Integer.getInteger("appdynamics.controller.event.poll.period", EVENTS_RECEIVE_THREADS_POLL_PERIOD);
    int startDelay = Integer.getInteger("appdynamics.controller.event.poll.startDelay", EVENTS_RECEIVE_THREADS_START_DELAY);
    int priority = 100;
    int batchSize = 5;
    String queueName = "dis-event-processing";

    ScheduledQueueConfig configuration = new ScheduledQueueConfig(maxQueuedPackets, numberOfThreads, period, startDelay, priority, batchSize, queueName);
    return configuration;
  }

}
