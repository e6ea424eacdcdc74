/*
 * Turns one agent upload into a NodeMetrics message. The machine, node, agent type, timestamp,
 * client type and request context go into its metadata, and each usable value becomes a RawMetric
 * with its id, count, current, min, max and sum.
 */
package com.appdynamics.dis.metrics;

import com.appdynamics.dis.RequestContext;
import com.fenvetra.ee.controller.api.dto.RawMetricData;

import java.util.List;

/**
 * Builds the node metrics published to DIS from one agent metric upload.
 */
public class NodeMetricsFactory {

    /**
     * Metric values without an identifier or value are skipped.
     */
    public NodeMetrics buildFor(int machineId, AgentType agentType, int nodeId, String accountKey,
                                List<RawMetricData> metrics, long metricTimeStamp, ClientType clientType,
                                RequestContext requestContext) {
        // The receive time is read from the system clock during this call, so identical inputs
        // built at different moments differ in this field.
        UploadMetadata.Builder metadata = UploadMetadata.newBuilder()
                .setMachineId(machineId)
                .setNodeId(nodeId)
                .setAgentType(agentType)
                .setMetricTimeStamp(metricTimeStamp)
                .setReceiveTimeStamp(System.currentTimeMillis())
                .setClientType(clientType)
                .setRequestContext(requestContext);
        // A null account key leaves the field unset rather than passing null to the builder.
        if (accountKey != null) {
            metadata.setAccountKey(accountKey);
        }
        NodeMetrics.Builder nodeMetrics = NodeMetrics.newBuilder().setMetadata(metadata);
        // An empty or fully skipped list still yields a message with metadata and no metrics.
        for (RawMetricData metric : metrics) {
            if (metric.getMetricIdentifier() == null || metric.getMetricValue() == null) {
                continue;
            }
            nodeMetrics.addMetrics(RawMetric.newBuilder()
                    .setMetricId(metric.getMetricIdentifier().getId())
                    .setCount(metric.getMetricValue().getCount())
                    .setCurrent(metric.getMetricValue().getCurrent())
                    .setMin(metric.getMetricValue().getMin())
                    .setMax(metric.getMetricValue().getMax())
                    .setSum(metric.getMetricValue().getSum()));
        }
        return nodeMetrics.build();
    }
}
