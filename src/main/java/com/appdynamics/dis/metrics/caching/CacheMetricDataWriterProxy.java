/*
 * Bridges the one-packet writer interface to the cache adapter, which takes a list: each publish
 * wraps its packet in a one-element list, so nothing is batched across calls.
 */
package com.appdynamics.dis.metrics.caching;

import com.appdynamics.dis.metricdatastore.spi.MetricDataWriter;
import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.dis.metrics.metadata.MetricCacheAdapter;
import com.google.inject.Inject;

import java.util.Collections;

/**
 * Metric data writer that puts processed packets into the controller's metric cache.
 */
public class CacheMetricDataWriterProxy implements MetricDataWriter {

    private final MetricCacheAdapter metricCacheAdapter;

    /**
     * Guice injects this class; DisInMemoryQueueModule adds it to the writer set.
     */
    @Inject
    public CacheMetricDataWriterProxy(MetricCacheAdapter metricCacheAdapter) {
        this.metricCacheAdapter = metricCacheAdapter;
    }

    @Override
    public void publish(ProcessedPacket packet) {
        metricCacheAdapter.addToCache(Collections.singletonList(packet));
    }
}
