package com.appdynamics.analytics.metrics.api.dto;

import java.io.Serializable;

public class MetricSearchFailure implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object metricId;
    private Object message;
    private ErrorCode code;

    public Object getMetricId() {
        return metricId;
    }

    public Object getMessage() {
        return message;
    }

    public ErrorCode getCode() {
        return code;
    }


    public enum ErrorCode {
        METRIC_NOT_FOUND
    }
}
