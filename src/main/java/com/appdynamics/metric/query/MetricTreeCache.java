package com.appdynamics.metric.query;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.metricbrowser.api.MetricPathUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Cache of metric trees by configuration map key.
 */
public interface MetricTreeCache {

    /** The tree of the key, built when not cached. */
    MetricNode get(MetricQueryConfigMapKey key);

    /** The cached tree of the key, or null. */
    MetricNode getIfPresent(MetricQueryConfigMapKey key);

    void invalidateApplications(Set<Long> applicationIds);

    /** Drops expired trees. */
    void cleanup();

    void reportMetrics();

    /**
     * Builds a tree named after the application from the metrics' '|'-separated names; each
     * metric is attached to the node of its last segment.
     */
    static MetricNode buildMetricTree(long applicationId, Collection<MetricProto.Metric> metrics) {
        MetricNode root = new MetricNode(Long.toString(applicationId));
        for (MetricProto.Metric metric : metrics) {
            MetricNode node = root;
            List<String> segments = MetricPathUtil.splitMetricPathToList(metric.getName());
            for (String segment : segments) {
                node = node.getOrAddChild(segment);
            }
            node.addMetric(metric);
        }
        return root;
    }
}
