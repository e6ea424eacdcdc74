/*
 * Takes the backend id from the request context or falls back to a default, then asks the licence
 * adapter for a lease. On success it resolves the node, wraps each raw metric and builds one
 * packet for all writers. Everything runs on the caller's thread, and every return hands back an
 * already completed future, even for a refused lease. Exceptions from the adapter, the lookup or a
 * writer leave publish directly.
 */
package com.appdynamics.dis.metrics.guice;

import com.appdynamics.dis.Account;
import com.appdynamics.dis.metricdatastore.spi.MetricDataWriter;
import com.appdynamics.dis.metrics.AccountId;
import com.appdynamics.dis.metrics.AgentLicenseRequest;
import com.appdynamics.dis.metrics.AnnotatedMetric;
import com.appdynamics.dis.metrics.LicenseRequest;
import com.appdynamics.dis.metrics.LicenseResponse;
import com.appdynamics.dis.metrics.Node;
import com.appdynamics.dis.metrics.NodeMetrics;
import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.dis.metrics.RawMetric;
import com.appdynamics.dis.metrics.UploadMetadata;
import com.appdynamics.dis.metrics.metadata.LicenseAdapter;
import com.appdynamics.dis.metrics.metadata.NodesView;
import com.appdynamics.dis.metrics.processing.ProcessedPacketsFactory;
import com.appdynamics.disc.connectors.OutputConnector;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes the metrics of one node upload into a processed packet, with the node's metadata
 * when the node is known, and hands it to every metric data writer. The agent must hold a licence
 * lease first: an upload whose lease is refused is dropped.
 */
class NodeMetricsConnector implements OutputConnector<NodeMetrics> {

    private static final Logger logger = LoggerFactory.getLogger(NodeMetricsConnector.class);

    /**
     * Used whenever the request context has no backend id; the same id then goes to both the lease
     * request and the node lookup.
     */
    private static final String DEFAULT_BACKEND_ID = "default";

    private final NodesView nodesView;
    private final Set<MetricDataWriter> writers;
    private final LicenseAdapter licenseAdapter;

    @Inject
    NodeMetricsConnector(NodesView nodesView, Set<MetricDataWriter> writers, LicenseAdapter licenseAdapter) {
        this.nodesView = nodesView;
        this.writers = writers;
        this.licenseAdapter = licenseAdapter;
    }

    @Override
    public CompletableFuture<Void> publish(NodeMetrics nodeMetrics) {
        // Checking for presence first means an unset id never reaches the lease request or the
        // lookup.
        String backendId = nodeMetrics.getMetadata().getRequestContext().hasBackendId()
                ? nodeMetrics.getMetadata().getRequestContext().getBackendId() : DEFAULT_BACKEND_ID;
        int nodeId = nodeMetrics.getMetadata().getNodeId();
        // The lease is requested before any node lookup, so a refused upload costs no metadata
        // access.
        LicenseResponse lease = licenseAdapter.acquireLease(backendId, getLicenseRequest(nodeMetrics.getMetadata()));
        if (!lease.getSuccess()) {
            logger.warn("Metrics of node {} on machine {} dropped: {}", nodeId, nodeMetrics.getMetadata().getMachineId(),
                    lease.getFailureMessage().getMessage());
            return CompletableFuture.completedFuture(null);
        }
        // Guava's or builds the fallback eagerly; for an unknown node 42 the packet carries a node
        // holding only id 42.
        Node node = nodesView.findById(backendId, nodeId).or(Node.newBuilder().setId(nodeId).build());
        List<AnnotatedMetric> metrics = new ArrayList<>(nodeMetrics.getMetricsCount());
        for (RawMetric metric : nodeMetrics.getMetricsList()) {
            // Values come straight from the upload, so each one is flagged as not zero-filled.
            metrics.add(AnnotatedMetric.newBuilder().setData(metric).setIsZeroFilled(false).build());
        }
        // Timestamp and agent type are read from the same metadata that is passed along, so the
        // packet's copies agree with it.
        ProcessedPacket packet = ProcessedPacketsFactory.build(nodeMetrics.getMetadata(), node,
                nodeMetrics.getMetadata().getMetricTimeStamp(), nodeMetrics.getMetadata().getAgentType(), metrics);
        // Every writer gets the same packet object, in set iteration order; a writer that throws
        // stops the writers after it.
        for (MetricDataWriter writer : writers) {
            writer.publish(packet);
        }
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Account id, account name and access key come from the request context; the other fields come
     * from the upload metadata.
     */
    private static LicenseRequest getLicenseRequest(UploadMetadata metadata) {
        Account account = metadata.getRequestContext().getAccount();
        return LicenseRequest.newBuilder().setAgentLicenseRequest(AgentLicenseRequest.newBuilder()
                .setAccountId(AccountId.newBuilder().setId(account.getId()).setName(account.getName()))
                .setAccessKey(metadata.getRequestContext().getAccessKey())
                .setAgentType(metadata.getAgentType())
                .setMachineId(metadata.getMachineId())
                .setNodeId(metadata.getNodeId()))
                .build();
    }
}
