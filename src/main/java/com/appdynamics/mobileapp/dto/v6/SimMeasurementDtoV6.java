/*
 * One point of a metric time series: an optional baseline, a measured value object and a
 * timestamp.
 */
package com.appdynamics.mobileapp.dto.v6;

import java.io.Serializable;

public class SimMeasurementDtoV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is a boxed Double, so null is possible and differs from 0.0.
     */
    private Double baselineValue;
    private SimMeasurementValueDtoV6 metricValue;
    /**
     * java.util.Date is mutable, and the getter returns the stored reference, so changing it
     * alters this measurement.
     */
    private java.util.Date timestamp;

    public Double getBaselineValue() {
        return baselineValue;
    }

    public void setBaselineValue(Double baselineValue) {
        this.baselineValue = baselineValue;
    }

    public SimMeasurementValueDtoV6 getMetricValue() {
        return metricValue;
    }

    public void setMetricValue(SimMeasurementValueDtoV6 metricValue) {
        this.metricValue = metricValue;
    }

    public java.util.Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(java.util.Date timestamp) {
        this.timestamp = timestamp;
    }
}
