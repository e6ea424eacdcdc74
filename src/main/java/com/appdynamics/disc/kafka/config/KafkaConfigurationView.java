package com.appdynamics.disc.kafka.config;

import java.util.Optional;

/**
 * Kafka settings per producer or consumer, identified by its unique id (spec name).
 */
public interface KafkaConfigurationView {

    boolean isEnabled(String uniqueId);

    Optional<String> getTopicName(String uniqueId);

    boolean isAsync(String uniqueId);

    boolean isSeekToLatestEnabled(String uniqueId);

    int getNumThreads(String uniqueId);

    Optional<String> getBootStrapUrl(String uniqueId);

    String getConsumerGroup(String uniqueId);

    int getConfigPollIntervalSecs(String uniqueId);
}
