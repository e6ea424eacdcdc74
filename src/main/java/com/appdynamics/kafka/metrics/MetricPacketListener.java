/*
 * Callback for one processed metric packet; MetricPacketSubscriber implements it.
 */
package com.appdynamics.kafka.metrics;

import com.appdynamics.dis.metrics.ProcessedPacket;

public interface MetricPacketListener {
  void onMessage(ProcessedPacket processedPacket);
}
