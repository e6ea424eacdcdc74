package com.appdynamics.disc.kafka.spec;

import org.apache.kafka.common.serialization.Deserializer;

/**
 * A Kafka consumer: its name, which also keys its configuration, how records are read, and what
 * happens with each.
 */
public interface KafkaConsumerSpec<K, V> {

    String getName();

    Deserializer<K> getKeyDeSerializer();

    Deserializer<V> getValueDeSerializer();

    void onMessage(K key, V value);
}
