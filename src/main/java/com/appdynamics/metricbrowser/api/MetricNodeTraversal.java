package com.appdynamics.metricbrowser.api;

import com.appdynamics.metadata.protobuf.generated.MetricProto;

import java.util.List;

/**
 * Walks metric trees.
 */
public interface MetricNodeTraversal {

    /** The metrics of the node and of all nodes below it, depth first. */
    List<MetricProto.Metric> getMetricsRecursively(MetricNode metricNode);

    /** A copy of the node and everything below it. */
    MetricNode recursivelyCopyMetricNode(MetricNode metricNode);
}
