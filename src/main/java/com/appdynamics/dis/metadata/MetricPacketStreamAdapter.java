/*
 * Fans processed metric packets out to every injected MetricPacketStreamListener, unless a
 * process-wide switch has turned the metric cache off. The switch is a static volatile flag, so a
 * change through setMetricCacheEnabled applies to all instances and is seen by other threads on
 * their next addToCache call.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.dis.metrics.metadata.MetricCacheAdapter;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

/**
 * This class adapts calls to {@link com.appdynamics.dis.metrics.metadata.MetricCacheAdapter}, used
 * to add metrics to the cache, so that the calls are routed to any
 * number of listening classes that then process the data.
 */

@Singleton
public class MetricPacketStreamAdapter implements MetricCacheAdapter {

  private static final Logger logger = RepetitiveMessageLogManager.getLogger(MetricPacketStreamAdapter.class.getName(), 10, 10 *
    1000L, Markers.METRIC_CACHE);
  private final Set<MetricPacketStreamListener> listeners;

  private static volatile boolean metricCacheEnabled = true;

  public static boolean isMetricCacheEnabled() {
    return metricCacheEnabled;
  }

  public static void setMetricCacheEnabled(boolean metricCacheEnabled) {
    logger.info("ID000410: Metric cache enabled flag set to " + metricCacheEnabled);
    MetricPacketStreamAdapter.metricCacheEnabled = metricCacheEnabled;
  }


  @Inject
  public MetricPacketStreamAdapter(Set<MetricPacketStreamListener> listeners) {
    this.listeners = listeners;
  }

  @Override
  public void addToCache(List<ProcessedPacket> metricPackets) {
    // While disabled, packets are dropped rather than queued, so nothing reaches the listeners for
    // that batch.
    if (!isMetricCacheEnabled()) {
      logger.debug(Markers.METRIC_CACHE, "ID000410: Metric cache is disabled, not adding processed packets to cache");
      return;
    }

    // Every listener gets the same list; a runtime exception from one listener stops delivery to
    // those after it.
    for (MetricPacketStreamListener listener : listeners) {
      listener.publish(metricPackets);
    }
  }
}
