package com.appdynamics.dis.metadata;

import com.appdynamics.dis.metrics.ProcessedPacket;

import java.util.List;

/**
 * An interface for classes that listen to a stream
 * of metrics from agents.
 */
public interface MetricPacketStreamListener {

  /**
   * Receives each batch of processed packets pushed by MetricPacketStreamAdapter.
   */
  void publish(List<ProcessedPacket> packets);
}
