/*
 * Pairs one raw metric value with the identifier of the metric it measures; the constructor sets
 * both once and they cannot change.
 */
package com.fenvetra.ee.metrics;

import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;

import java.io.Serializable;

/**
 * The value of one metric in a metric packet.
 */
public class MetricPacketItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final RawMetricValue value;
    private final RawMetricIdentifier metricDesc;

    public MetricPacketItem(RawMetricValue value, RawMetricIdentifier metricDesc)
    {
        this.value = value;
        this.metricDesc = metricDesc;
    }

    public RawMetricValue getValue()
    {
        return value;
    }

    public RawMetricIdentifier getMetricDesc()
    {
        return metricDesc;
    }

    @Override
    public String toString()
    {
        // Prints the identifier, then the value, each through its own toString, e.g.
        // MetricPacketItem[<desc> = <value>]; a null part prints as null.
        return "MetricPacketItem[" + metricDesc + " = " + value + "]";
    }
}
