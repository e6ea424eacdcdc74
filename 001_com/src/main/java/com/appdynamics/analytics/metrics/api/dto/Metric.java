package com.appdynamics.analytics.metrics.api.dto;

import java.io.Serializable;

public class Metric implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object metricId;
    private Object windowedAggregation;

    public Object getMetricId() {
        return metricId;
    }

    public Object getWindowedAggregation() {
        return windowedAggregation;
    }
}
