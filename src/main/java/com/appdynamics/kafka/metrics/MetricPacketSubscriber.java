/*
 * Receives processed metric packets from the Kafka metrics consumers, sets their backend id to
 * "default", stores each one in the metric cache and reports packet and metric counts. The
 * subscriber registers itself as listener on every injected MetricPacketConsumer only in start(),
 * not in the constructor. The lifecycle code finds it through the Set<Managed> binding in
 * MetricsConsumerModule.
 */
package com.appdynamics.kafka.metrics;

import com.appdynamics.dis.RequestContext;
import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.dis.metrics.UploadMetadata;
import com.appdynamics.dis.metrics.metadata.MetricCacheAdapter;
import com.appdynamics.disc.lifecycle.Managed;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.List;
import java.util.Set;

@Singleton
public class MetricPacketSubscriber implements MetricPacketListener, Managed {
  private static final String SERVICE_NAME = "metric-packet-subscriber";
  /**
   * These count paths are reported for every packet. The per-consumer pair and the "Total" pair
   * receive identical increments in this class.
   */
  private static final String PACKET_COUNT = "Controller Metric Cache|Packets Added|By Metrics Consumer";
  private static final String METRIC_COUNT = "Controller Metric Cache|Metrics Added|By Metrics Consumer";
  private static final String TOTAL_PACKET_COUNT = "Controller Metric Cache|Total Packets Added";
  private static final String TOTAL_METRIC_COUNT = "Controller Metric Cache|Total Metrics Added";

  private final Set<MetricPacketConsumer> metricPacketConsumers;
  private final MetricCacheAdapter metricCacheAdapter;

  @Inject
  public MetricPacketSubscriber(MetricCacheAdapter metricCacheAdapter, Set<MetricPacketConsumer> metricPacketConsumers) {
    this.metricPacketConsumers = metricPacketConsumers;
    this.metricCacheAdapter = metricCacheAdapter;
  }

  @Override
  public void onMessage(ProcessedPacket packet) {
    // Normalize backendId to "default" if it is not already "default"
    ProcessedPacket processedPacket = normalizeBackendId(packet);

    // Add Metric packet to local cache
    List<ProcessedPacket> processedPacketList = Collections.singletonList(processedPacket);
    // addToCache takes a list, so each packet is wrapped in a one-element list. The normalized
    // copy is what gets cached, not the incoming packet.
    metricCacheAdapter.addToCache(processedPacketList);

    // Report Count of packets and metrics
    AgentReportingHelper.reportCountMetric(PACKET_COUNT, 1);
    AgentReportingHelper.reportCountMetric(TOTAL_PACKET_COUNT, 1);

    // The count is read from the incoming packet, but it matches the normalized one because
    // normalization rewrites only metadata. Example: a packet with 40 metric values adds 1 to both
    // packet paths and 40 to both metric paths.
    int metricsCount = packet.getMetrics().getMetricValuesCount();
    AgentReportingHelper.reportCountMetric(METRIC_COUNT, metricsCount);
    AgentReportingHelper.reportCountMetric(TOTAL_METRIC_COUNT, metricsCount);

  }

  /**
   * Returns the same object when the backend id already equals "default". Any other value,
   * including null, gets a rebuilt copy. Example: backend id "east" yields a new packet whose
   * request context holds "default", while toBuilder carries over every other metadata and metric
   * field.
   */
  private ProcessedPacket normalizeBackendId(ProcessedPacket metricPacket) {
    if ("default".equals(metricPacket.getMetadata().getRequestContext().getBackendId())) {
      return metricPacket; // Already default backendId, just return the packet
    }
    RequestContext.Builder requestContextBuilder = metricPacket.getMetadata().getRequestContext().toBuilder()
                                                               .setBackendId("default");

    UploadMetadata.Builder metadataBuilder = metricPacket.getMetadata().toBuilder()
                                                         .setRequestContext(requestContextBuilder);

    return metricPacket.toBuilder()
                       .setMetadata(metadataBuilder)
                       .build();
  }

  @Override
  public void start() throws Exception {
    // Registration happens here rather than in the constructor, so packets reach the cache only
    // after the lifecycle has started this service.
    for (MetricPacketConsumer metricPacketConsumer : metricPacketConsumers) {
      metricPacketConsumer.setMetricPacketListener(this);
    }
  }

  @Override
  public void stop() throws Exception {

  }

  @Override
  public String getName() {
    return SERVICE_NAME;
  }
}
