/*
 * Identifies a metric either by numeric id or by name together with its time rollup, cluster
 * rollup, hole handling and agent type. The constructors cover three forms: empty, id only, and
 * descriptive. Each form leaves the other form's fields at their Java defaults.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import java.io.Serializable;

public class RawMetricIdentifier implements Serializable
{
    private static final long serialVersionUID = 1L;

    private AgentType agentType;
    private MetricClusterRollupType clusterRollupType;
    private MetricHoleHandlingType holeType;
    /**
     * The five-argument constructor does not set this, so it stays 0 there.
     */
    private long id;
    private String name;
    private MetricTimeRollupType timeRollupType;

    public RawMetricIdentifier()
    {
    }

    /**
     * Name and all four type fields stay null in this form.
     */
    public RawMetricIdentifier(long id)
    {
        setId(id);
    }

    /**
     * Each argument goes through its setter, and none is checked for null. The id is left at 0.
     */
    public RawMetricIdentifier(String name, MetricTimeRollupType timeRollupType, MetricClusterRollupType clusterRollupType, MetricHoleHandlingType holeType, AgentType agentType)
    {
        setName(name);
        setTimeRollupType(timeRollupType);
        setClusterRollupType(clusterRollupType);
        setHoleType(holeType);
        setAgentType(agentType);
    }

    public AgentType getAgentType()
    {
        return agentType;
    }

    public void setAgentType(AgentType agentType)
    {
        this.agentType = agentType;
    }

    public MetricClusterRollupType getClusterRollupType()
    {
        return clusterRollupType;
    }

    public void setClusterRollupType(MetricClusterRollupType clusterRollupType)
    {
        this.clusterRollupType = clusterRollupType;
    }

    public MetricHoleHandlingType getHoleType()
    {
        return holeType;
    }

    public void setHoleType(MetricHoleHandlingType holeType)
    {
        this.holeType = holeType;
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

    public MetricTimeRollupType getTimeRollupType()
    {
        return timeRollupType;
    }

    public void setTimeRollupType(MetricTimeRollupType timeRollupType)
    {
        this.timeRollupType = timeRollupType;
    }
}
