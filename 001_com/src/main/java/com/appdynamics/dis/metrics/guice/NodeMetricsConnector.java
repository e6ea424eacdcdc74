package com.appdynamics.dis.metrics.guice;

import com.appdynamics.dis.metricdatastore.spi.MetricDataWriter;
import com.appdynamics.dis.metrics.AnnotatedMetric;
import com.appdynamics.dis.metrics.Node;
import com.appdynamics.dis.metrics.NodeMetrics;
import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.dis.metrics.RawMetric;
import com.appdynamics.dis.metrics.metadata.NodesView;
import com.appdynamics.dis.metrics.processing.ProcessedPacketsFactory;
import com.appdynamics.disc.connectors.OutputConnector;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Processes the metrics of one node upload into a processed packet, with the node's metadata
 * when the node is known, and hands it to every metric data writer.
 */
class NodeMetricsConnector implements OutputConnector<NodeMetrics> {

    private static final String DEFAULT_BACKEND_ID = "default";

    private final NodesView nodesView;
    private final Set<MetricDataWriter> writers;

    @Inject
    NodeMetricsConnector(NodesView nodesView, Set<MetricDataWriter> writers) {
        this.nodesView = nodesView;
        this.writers = writers;
    }

    @Override
    public CompletableFuture<Void> publish(NodeMetrics nodeMetrics) {
        String backendId = nodeMetrics.getMetadata().getRequestContext().hasBackendId()
                ? nodeMetrics.getMetadata().getRequestContext().getBackendId() : DEFAULT_BACKEND_ID;
        int nodeId = nodeMetrics.getMetadata().getNodeId();
        Node node = nodesView.findById(backendId, nodeId).or(Node.newBuilder().setId(nodeId).build());
        List<AnnotatedMetric> metrics = new ArrayList<>(nodeMetrics.getMetricsCount());
        for (RawMetric metric : nodeMetrics.getMetricsList()) {
            metrics.add(AnnotatedMetric.newBuilder().setData(metric).setIsZeroFilled(false).build());
        }
        ProcessedPacket packet = ProcessedPacketsFactory.build(nodeMetrics.getMetadata(), node,
                nodeMetrics.getMetadata().getMetricTimeStamp(), nodeMetrics.getMetadata().getAgentType(), metrics);
        for (MetricDataWriter writer : writers) {
            writer.publish(packet);
        }
        return CompletableFuture.completedFuture(null);
    }
}
