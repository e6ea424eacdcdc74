/*
 * Producer spec named "events.producer" for String keys and events ProcessedPacket values, written
 * with Protobuf3Serializer. This ProcessedPacket is the events packet type, not the metrics one.
 */
package com.appdynamics.kafka.producer;

import com.appdynamics.dis.events.packets.ProcessedPacket;
import com.appdynamics.dis.serde.Protobuf3Serializer;
import com.appdynamics.disc.kafka.spec.KafkaProducerSpec;
import com.google.inject.Singleton;

import org.apache.kafka.common.serialization.Serializer;
import org.apache.kafka.common.serialization.StringSerializer;

@Singleton
public class EventsKafkaProducerSpec implements KafkaProducerSpec<String, ProcessedPacket> {
  public static final String SPEC_NAME = "events.producer";

  @Override
  public String getName() {
    return SPEC_NAME;
  }


  @Override
  public Serializer<String> getKeySerializer() {
    // A new serializer instance is returned on every call, so separate callers never share one.
    return new StringSerializer();
  }

  @Override
  public Serializer<ProcessedPacket> getValueSerializer() {
    return new Protobuf3Serializer<>();
  }
}
