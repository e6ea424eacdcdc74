/*
 * Extends the inherited gatherer settings with an agent type and an array of metric definitions.
 * Both are plain mutable fields with no checks, and each stays null until its setter runs.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;

public class AgentSpecificInfoPointGathererConfig extends InfoPointGathererConfig
{
    private static final long serialVersionUID = 1L;

    private AgentType agentType;
    private InfoPointMetricDefinition[] metricDefinitions;

    public AgentType getAgentType()
    {
        return agentType;
    }

    public void setAgentType(AgentType agentType)
    {
        this.agentType = agentType;
    }

    public InfoPointMetricDefinition[] getMetricDefinitions()
    {
        // Returns the stored array itself rather than a copy, so a caller that edits it changes
        // this object.
        return metricDefinitions;
    }

    public void setMetricDefinitions(InfoPointMetricDefinition[] metricDefinitions)
    {
        this.metricDefinitions = metricDefinitions;
    }
}
