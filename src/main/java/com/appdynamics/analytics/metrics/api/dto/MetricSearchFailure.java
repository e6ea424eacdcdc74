package com.appdynamics.analytics.metrics.api.dto;

import java.io.Serializable;

/**
 * Reports one metric a search could not return: its identifier, a message and an error code.
 * METRIC_NOT_FOUND is the only code so far.
 */
public class MetricSearchFailure implements Serializable {

    private static final long serialVersionUID = 1L;

    private MetricIdentifier metricId;
    private String message;
    private ErrorCode code;

    public MetricIdentifier getMetricId() {
        return metricId;
    }

    public String getMessage() {
        return message;
    }

    public ErrorCode getCode() {
        return code;
    }


    public enum ErrorCode {
        METRIC_NOT_FOUND
    }
}
