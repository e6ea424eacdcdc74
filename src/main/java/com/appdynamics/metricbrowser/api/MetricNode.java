package com.appdynamics.metricbrowser.api;

import com.appdynamics.metadata.protobuf.generated.MetricProto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a metric tree: one segment of the metric paths, the metrics whose path ends here and
 * the nodes of the next segments.
 */
public class MetricNode {

    public static final String PATH_SEPARATOR = "|";

    private final String name;
    private final Map<String, MetricNode> children = new LinkedHashMap<>();
    private final List<MetricProto.Metric> metrics = new ArrayList<>();

    public MetricNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Collection<MetricNode> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    /** The child with the given name, or null. */
    public MetricNode getChildOfName(String childName) {
        return children.get(childName);
    }

    /** The child with the given name, created when missing. */
    public MetricNode getOrAddChild(String childName) {
        return children.computeIfAbsent(childName, MetricNode::new);
    }

    public void addChild(MetricNode child) {
        children.put(child.getName(), child);
    }

    public List<MetricProto.Metric> getMetrics() {
        return Collections.unmodifiableList(metrics);
    }

    public void addMetric(MetricProto.Metric metric) {
        metrics.add(metric);
    }

    /**
     * The node reached by following the '|'-separated path from this node, or null when a
     * segment is missing. An empty path gives this node.
     */
    public MetricNode getMetricNodeOfPath(String path) {
        MetricNode current = this;
        for (String segment : MetricPathUtil.splitMetricPathToList(path)) {
            current = current.getChildOfName(segment);
            if (current == null) {
                return null;
            }
        }
        return current;
    }
}
