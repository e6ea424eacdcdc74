/*
 * Pairs a metric's identifier with one value reading so they travel as one serializable unit.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class RawMetricData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private RawMetricIdentifier metricIdentifier;
    /**
     * No setter checks for null, so either half may be absent.
     */
    private RawMetricValue metricValue;

    public RawMetricIdentifier getMetricIdentifier()
    {
        return metricIdentifier;
    }

    public void setMetricIdentifier(RawMetricIdentifier metricIdentifier)
    {
        this.metricIdentifier = metricIdentifier;
    }

    public RawMetricValue getMetricValue()
    {
        return metricValue;
    }

    public void setMetricValue(RawMetricValue metricValue)
    {
        this.metricValue = metricValue;
    }
}
