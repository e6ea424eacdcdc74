package com.appdynamics.disc.kafka.spec;

import org.apache.kafka.common.serialization.Serializer;

/**
 * A Kafka producer: its name, which also keys its configuration, and how records are written.
 */
public interface KafkaProducerSpec<K, V> {

    String getName();

    Serializer<K> getKeySerializer();

    Serializer<V> getValueSerializer();
}
