/*
 * Receives string-keyed metrics packets from Kafka and forwards each one to a listener that can be
 * swapped at runtime. Until setMetricPacketListener is called, a no-op listener discards every
 * packet, so packets consumed before registration are lost.
 */
package com.appdynamics.kafka.consumer;

import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.dis.serde.Protobuf3Deserializer;
import com.appdynamics.disc.kafka.spec.KafkaConsumerSpec;
import com.appdynamics.kafka.metrics.MetricPacketConsumer;
import com.appdynamics.kafka.metrics.MetricPacketListener;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.StringDeserializer;

@Singleton
public class MetricsKafkaConsumerSpecPrimary implements KafkaConsumerSpec<String, ProcessedPacket>,
														MetricPacketConsumer {
	private static final String SPEC_NAME = "metrics.consumer";
	/**
	 * Created once per instance, so getValueDeSerializer returns the same deserializer on every
	 * call.
	 */
	private final Protobuf3Deserializer<ProcessedPacket> protobuf3Deserializer = new Protobuf3Deserializer(ProcessedPacket.class);
	private final StringDeserializer stringDeserializer = new StringDeserializer();
	/**
	 * Volatile so that a listener set on one thread is seen by the thread running onMessage.
	 */
	private volatile MetricPacketListener metricPacketListener;

	@Inject
	public MetricsKafkaConsumerSpecPrimary() {
		this.metricPacketListener = processedPacket -> { };
	}

	@Override
	public void setMetricPacketListener(MetricPacketListener metricPacketListener) {
		// A null listener throws NullPointerException here and leaves the current listener in
		// place.
		Preconditions.checkNotNull(metricPacketListener);
		this.metricPacketListener = metricPacketListener;
	}


	@Override
	public String getName() {
		return SPEC_NAME;
	}

	@Override
	public void onMessage(String key, ProcessedPacket packet) {
		metricPacketListener.onMessage(packet);
	}

	@Override
	public Deserializer<String> getKeyDeSerializer() {
		return stringDeserializer;
	}

	@Override
	public Deserializer<ProcessedPacket> getValueDeSerializer() {
		return protobuf3Deserializer;
	}
}
