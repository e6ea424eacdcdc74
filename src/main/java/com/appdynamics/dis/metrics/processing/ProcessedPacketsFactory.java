/*
 * Stateless builder of processed packets. Metadata, agent type and timestamp go on the packet
 * itself, while the node and the metric list go into its nested Metrics message.
 */
package com.appdynamics.dis.metrics.processing;

import com.appdynamics.dis.metrics.AgentType;
import com.appdynamics.dis.metrics.AnnotatedMetric;
import com.appdynamics.dis.metrics.Node;
import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.dis.metrics.UploadMetadata;

import java.util.List;

/**
 * Builds processed metric packets.
 */
public final class ProcessedPacketsFactory {

    private ProcessedPacketsFactory() {
    }

    /**
     * Timestamp and agent type are stored as given, without any check against the metadata.
     */
    public static ProcessedPacket build(UploadMetadata metadata, Node node, long metricTimeStamp, AgentType agentType,
                                        List<AnnotatedMetric> metrics) {
        return ProcessedPacket.newBuilder()
                .setMetadata(metadata)
                .setAgentType(agentType)
                .setMetricTimeStamp(metricTimeStamp)
                .setMetrics(ProcessedPacket.Metrics.newBuilder().setNode(node).addAllMetricValues(metrics))
                .build();
    }
}
