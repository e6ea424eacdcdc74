/*
 * Producer spec named "metadata" for String keys and EntityChangeNotification values, written with
 * Protobuf3Serializer. It has the same shape as the events spec and differs only in name and value
 * type.
 */
package com.appdynamics.kafka.producer;

import com.appdynamics.cps.metadata.EntityChangeNotification;
import com.appdynamics.dis.serde.Protobuf3Serializer;
import com.appdynamics.disc.kafka.spec.KafkaProducerSpec;
import com.google.inject.Singleton;

import org.apache.kafka.common.serialization.Serializer;
import org.apache.kafka.common.serialization.StringSerializer;

@Singleton
public class MetadataKafkaProducerSpec implements KafkaProducerSpec<String, EntityChangeNotification> {
  public static final String SPEC_NAME = "metadata";

  @Override
  public String getName() {
    return SPEC_NAME;
  }


  @Override
  public Serializer<String> getKeySerializer() {
    // Both getters build a new serializer on each call rather than holding a shared instance.
    return new StringSerializer();
  }

  @Override
  public Serializer<EntityChangeNotification> getValueSerializer() {
    return new Protobuf3Serializer<>();
  }
}
