/*
 * Walks a MetricNode tree depth first in two ways: flattening every metric into one list, and
 * building a structural copy. Both recurse once per node, so the depth of the tree sets the call
 * depth.
 */
package com.appdynamics.metricbrowser.impl;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.metricbrowser.api.MetricNodeTraversal;

import java.util.ArrayList;
import java.util.List;

/**
 * Recursive metric tree traversal.
 */
public class DefaultMetricNodeTraversal implements MetricNodeTraversal {

    @Override
    public List<MetricProto.Metric> getMetricsRecursively(MetricNode metricNode) {
        // A single list is filled by the recursive helper rather than merging a list per level.
        List<MetricProto.Metric> metrics = new ArrayList<>();
        collect(metricNode, metrics);
        return metrics;
    }

    private static void collect(MetricNode node, List<MetricProto.Metric> metrics) {
        // Pre-order: a node's own metrics come before those of its children, and children follow
        // in the order getChildren returns them.
        metrics.addAll(node.getMetrics());
        for (MetricNode child : node.getChildren()) {
            collect(child, metrics);
        }
    }

    @Override
    public MetricNode recursivelyCopyMetricNode(MetricNode metricNode) {
        // Each copy is a new plain MetricNode built from the name alone, so any subclass state
        // stays behind; the metric objects are handed over as they are.
        MetricNode copy = new MetricNode(metricNode.getName());
        for (MetricProto.Metric metric : metricNode.getMetrics()) {
            copy.addMetric(metric);
        }
        for (MetricNode child : metricNode.getChildren()) {
            copy.addChild(recursivelyCopyMetricNode(child));
        }
        return copy;
    }
}
