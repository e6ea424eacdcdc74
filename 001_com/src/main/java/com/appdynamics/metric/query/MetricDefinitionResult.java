package com.appdynamics.metric.query;

public class MetricDefinitionResult {
    private Object entityDefinitionForData;
    private Object metricName;
    private Object metricId;
    private Object entityDefinitionForLabels;
    private Object metricBrowserPath;

    public Object getEntityDefinitionForData() {
        return entityDefinitionForData;
    }

    public Object getMetricName() {
        return metricName;
    }

    public Object getMetricId() {
        return metricId;
    }

    public Object getEntityDefinitionForLabels() {
        return entityDefinitionForLabels;
    }

    public Object getMetricBrowserPath() {
        return metricBrowserPath;
    }
}
