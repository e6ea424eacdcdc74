/*
 * Forwards, for each processed metric packet, the node id, the agent type and the ids of the
 * metrics the agent actually reported to the metric receiver, one receiver call per packet in list
 * order.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.metrics.AnnotatedMetric;
import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.metric.query.IMetricReceiver;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class receives {@link ProcessedPacket} objects and forwards the ids
 * of the metrics uploaded by agents to the metric receiver.
 */

@Singleton
public class LiveMetricListener extends AbstractMetricPacketStreamListener {

  private final IMetricReceiver metricReceiver;

  @Inject
  public LiveMetricListener(IMetricReceiver metricReceiver) {
    this.metricReceiver = metricReceiver;
  }

  @Override
  public void notifyOrAdd(List<ProcessedPacket> packets) throws Exception {
    for (ProcessedPacket packet : packets) {
      metricReceiver.addMetricsUploadedByAgentLastTime(getNodeId(packet), getMetricIdsUploadedByAgent(packet), getAgentType(packet));
    }
  }

  private long getNodeId(ProcessedPacket packet) {
    return packet.getMetrics().getNode().getId();
  }

  private Set<Long> getMetricIdsUploadedByAgent(ProcessedPacket packet) {
    // Sized by the total value count; zero-filled values are skipped, so they are not recorded as
    // uploaded.
    Set<Long> metricIds = new HashSet<>(packet.getMetrics().getMetricValuesCount());
    for (AnnotatedMetric metric : packet.getMetrics().getMetricValuesList()) {
      if (!metric.getIsZeroFilled()) {
        metricIds.add(metric.getData().getMetricId());
      }
    }
    return metricIds;
  }

  private AgentType getAgentType(ProcessedPacket packet) {
    // Converted by constant name, so the packet's agent type must have a same-named constant here
    // or valueOf throws IllegalArgumentException.
    AgentType agentType = AgentType.valueOf(packet.getAgentType().name());
    return agentType;
  }
}
