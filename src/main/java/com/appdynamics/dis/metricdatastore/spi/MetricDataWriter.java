/*
 * Receives one packet per call; NodeMetricsConnector calls every bound writer.
 */
package com.appdynamics.dis.metricdatastore.spi;

import com.appdynamics.dis.metrics.ProcessedPacket;

/**
 * Stores processed metric packets.
 */
public interface MetricDataWriter {

    void publish(ProcessedPacket packet);
}
