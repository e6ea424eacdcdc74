/*
 * Mutable serializable bean pairing a metric's identifier with its value; both fields stay null
 * after the no-argument constructor.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

import com.fenvetra.ee.controller.api.dto.RawMetricValue;

import java.io.Serializable;

/**
 * The value of one metric reported by an agent for one interval.
 */
public class AgentRawMetricData implements Serializable
{
    /**
     * Explicit, so the serialized form is checked against this number rather than one computed
     * from the class.
     */
    private static final long serialVersionUID = 1L;

    private AgentRawMetricIdentifier metricIdentifier;
    private RawMetricValue metricValue;

    public AgentRawMetricData()
    {
    }

    public AgentRawMetricData(AgentRawMetricIdentifier metricIdentifier, RawMetricValue metricValue)
    {
        this.metricIdentifier = metricIdentifier;
        this.metricValue = metricValue;
    }

    public AgentRawMetricIdentifier getMetricIdentifier()
    {
        return metricIdentifier;
    }

    public void setMetricIdentifier(AgentRawMetricIdentifier metricIdentifier)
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

    @Override
    public String toString()
    {
        // Relies on the identifier's own toString, and a null field prints as "null", e.g.
        // "AgentRawMetricData[AgentRawMetricIdentifier[id=3, ...], value=...]".
        return "AgentRawMetricData[" + metricIdentifier + ", value=" + metricValue + "]";
    }
}
