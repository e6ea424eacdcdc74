package com.appdynamics.metric.query;

import java.util.List;

public class MetricDefinitionsForMathExpressionResult {
    private Object numLogicalMetricsInTree;
    private Object numEntitiesToProcess;
    private List<Object> logicalMetrics;
    private List<Object> absoluteMetrics;
    private List<Object> entitiesForLabels;

    public Object getNumLogicalMetricsInTree() {
        return numLogicalMetricsInTree;
    }

    public Object getNumEntitiesToProcess() {
        return numEntitiesToProcess;
    }

    public List<Object> getLogicalMetrics() {
        return logicalMetrics;
    }

    public List<Object> getAbsoluteMetrics() {
        return absoluteMetrics;
    }

    public List<Object> getEntitiesForLabels() {
        return entitiesForLabels;
    }
}
