package com.appdynamics.kafka.metrics;

/**
 * {@link MetricPacketConsumer} a component that directly does processing on Metric Packets from the Kafka consumer . Processed packets are received via this interface.
 */
public interface MetricPacketConsumer {

  /**
   * MetricPacketSubscriber.start() calls this once per bound consumer to set where processed
   * packets go.
   */
  void setMetricPacketListener(MetricPacketListener metricPacketListener);
}
