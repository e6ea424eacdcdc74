/*
 * Mutable serializable bean naming a metric by numeric id and by name and carrying its aggregation
 * type. The setters do no validation, and toString is its only derived output.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

import java.io.Serializable;

/**
 * Identifies a metric reported by an agent: id, name and how its values are aggregated.
 */
public class AgentRawMetricIdentifier implements Serializable
{
    /**
     * Explicit, so the serialized form does not depend on a number computed from the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Zero, with name and type null, after the no-argument constructor.
     */
    private long id;
    private String name;
    private MetricAggregatorType metricAggregatorType;

    public AgentRawMetricIdentifier()
    {
    }

    public AgentRawMetricIdentifier(long id, String name, MetricAggregatorType metricAggregatorType)
    {
        this.id = id;
        this.name = name;
        this.metricAggregatorType = metricAggregatorType;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public MetricAggregatorType getMetricAggregatorType()
    {
        return metricAggregatorType;
    }

    public void setMetricAggregatorType(MetricAggregatorType metricAggregatorType)
    {
        this.metricAggregatorType = metricAggregatorType;
    }

    @Override
    public String toString()
    {
        // For example, id 7, name "Calls" and type SUM give "AgentRawMetricIdentifier[id=7,
        // name=Calls, aggregatorType=SUM]".
        return "AgentRawMetricIdentifier[id=" + id + ", name=" + name + ", aggregatorType=" + metricAggregatorType + "]";
    }
}
