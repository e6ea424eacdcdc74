package com.appdynamics.metricbrowser.api;

public class MetricNode {
    private List<MetricNode> children;
    private List<MetricProto.Metric> metrics;
    private boolean name;

    public List<MetricNode> getChildren() {
        return children;
    }

    public MetricNode getMetricNodeOfPath(String metricNamePrefix) {
        TODO
    }

    public List<MetricProto.Metric> getMetrics() {
        return metrics;
    }

    public boolean getName() {
        return name;
    }

    public MetricNode getChildOfName(String name) {
        TODO
    }
}
