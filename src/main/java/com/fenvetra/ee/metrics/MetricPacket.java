/*
 * Holds one agent's upload of metric values for one minute as a serializable bean. The full
 * constructor stamps startTime with the current clock, while timestamp is the minute the values
 * belong to. The no-argument constructor and setters let the object be filled field by field.
 */
package com.fenvetra.ee.metrics;

import com.fenvetra.ee.controller.api.constants.AgentType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The metric values one agent (node) uploads for one minute: the node, agent type, the time the
 * values are for, the time the upload started and the values.
 */
public class MetricPacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long nodeId;
    private AgentType agentType;
    private long timestamp;
    private long startTime;
    private List<MetricPacketItem> metrics = new ArrayList<>();

    public MetricPacket()
    {
    }

    public MetricPacket(long nodeId, AgentType agentType, long timestamp, List<MetricPacketItem> metrics)
    {
        this.nodeId = nodeId;
        this.agentType = agentType;
        this.timestamp = timestamp;
        // The upload start is taken at construction, in epoch milliseconds; the no-argument
        // constructor leaves it 0 until setStartTime is called.
        this.startTime = System.currentTimeMillis();
        setMetrics(metrics);
    }

    public long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(long nodeId)
    {
        this.nodeId = nodeId;
    }

    public AgentType getAgentType()
    {
        return agentType;
    }

    public void setAgentType(AgentType agentType)
    {
        this.agentType = agentType;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public List<MetricPacketItem> getMetrics()
    {
        return metrics;
    }

    public void setMetrics(List<MetricPacketItem> metrics)
    {
        // Stores the caller's list itself, not a copy, so later changes to that list show in the
        // packet; null becomes an empty list, so getMetrics does not return null through these
        // setters.
        this.metrics = metrics == null ? new ArrayList<MetricPacketItem>() : metrics;
    }
}
