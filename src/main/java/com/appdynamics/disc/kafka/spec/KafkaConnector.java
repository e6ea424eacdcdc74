package com.appdynamics.disc.kafka.spec;

import java.util.concurrent.CompletableFuture;

/**
 * Publishes records through the producer with the given name.
 */
public interface KafkaConnector {

    <K, V> CompletableFuture<Void> publish(String producerName, K key, V value);
}
