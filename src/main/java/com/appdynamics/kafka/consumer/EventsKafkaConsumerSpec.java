/*
 * Consumes string-keyed event packets from Kafka, stamps each packet's request context with a
 * fixed backend id, and hands the result to the data sink. The key is deserialized as a plain
 * string and the value as a protobuf message. onMessage ignores the key.
 */
package com.appdynamics.kafka.consumer;

import com.appdynamics.dis.events.packets.ProcessedPacket;
import com.appdynamics.dis.events.store.DataSink;
import com.appdynamics.dis.serde.Protobuf3Deserializer;
import com.appdynamics.disc.kafka.spec.KafkaConsumerSpec;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class EventsKafkaConsumerSpec implements KafkaConsumerSpec<String, ProcessedPacket> {
	private static final Logger log = LoggerFactory.getLogger(EventsKafkaConsumerSpec.class);
	private static final String CONTROLLER_UNIQUE_ID_DEFAULT = "default";
	private static final String SPEC_NAME = "events.consumer";
	private final DataSink dataSink;

	@Inject
	EventsKafkaConsumerSpec(DataSink dataSink) {
		this.dataSink = dataSink;
	}

	@Override
	public String getName() {
		return SPEC_NAME;
	}

	@Override
	public void onMessage(String key, ProcessedPacket processedPacket) {
		// Protobuf messages are immutable, so the header and request context are rebuilt through
		// builders and the new packet replaces the parameter. Every other field is copied
		// unchanged.
		processedPacket = processedPacket.toBuilder()
				.setHeader(
						processedPacket.getHeader().toBuilder()
								.setRequestContext(processedPacket.getHeader().getRequestContext()
										.toBuilder()
										.setBackendId(CONTROLLER_UNIQUE_ID_DEFAULT)))
				.build();
		dataSink.publish(processedPacket);
		// Logs after publishing, so the values come from the rewritten packet.
		log.debug("DIS0035 Read processed event from kafka [ID:{} Machine ID:{} Node ID:{}",
				processedPacket.getEvent().getId(),
				processedPacket.getHeader().getMachineId(),
				processedPacket.getHeader().getNodeId());
	}

	@Override
	public Deserializer<String> getKeyDeSerializer() {
		// A new deserializer is created on every call.
		return new StringDeserializer();
	}

	@Override
	public Deserializer<ProcessedPacket> getValueDeSerializer() {
		return new Protobuf3Deserializer<>(ProcessedPacket.class);
	}
}
