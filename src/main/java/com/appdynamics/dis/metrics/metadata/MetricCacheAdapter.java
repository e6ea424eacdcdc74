/*
 * Adds a batch of processed packets to the metric cache in one call.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.metrics.ProcessedPacket;
import java.util.List;

public interface MetricCacheAdapter {

    void addToCache(List<ProcessedPacket> metricPackets);
}
