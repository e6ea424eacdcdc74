package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;

/**
 * Application configuration object for one metric: its account-wide id, agent type, fully
 * qualified name, rollup and hole handling rules, a virtual flag and an array of child metrics.
 * Child metrics are themselves Metric objects, so instances nest into a tree of any depth.
 */
public class Metric extends AAppConfigObject
{
    private static final long serialVersionUID = 1L;

    private long accountWideMetricId;
    private AgentType agentType;
    /**
     * Null until set rather than empty, so a tree walker has to treat null as having no children;
     * the array is stored and returned by reference, and nothing here stops a metric from listing
     * itself or an ancestor.
     */
    private Metric[] childMetrics;
    /**
     * Cluster and time rollup types are separate settings; nothing here checks how they combine.
     */
    private MetricClusterRollupType clusterRollupType;
    private String fullyQualifiedName;
    private MetricHoleHandlingType holeHandlingType;
    private MetricTimeRollupType timeRollupType;
    /**
     * Plain flag that defaults to false; no code in this class acts on it.
     */
    private boolean virtual;

    public long getAccountWideMetricId()
    {
        return accountWideMetricId;
    }

    public void setAccountWideMetricId(long accountWideMetricId)
    {
        this.accountWideMetricId = accountWideMetricId;
    }

    public AgentType getAgentType()
    {
        return agentType;
    }

    public void setAgentType(AgentType agentType)
    {
        this.agentType = agentType;
    }

    public Metric[] getChildMetrics()
    {
        return childMetrics;
    }

    public void setChildMetrics(Metric[] childMetrics)
    {
        this.childMetrics = childMetrics;
    }

    public MetricClusterRollupType getClusterRollupType()
    {
        return clusterRollupType;
    }

    public void setClusterRollupType(MetricClusterRollupType clusterRollupType)
    {
        this.clusterRollupType = clusterRollupType;
    }

    public String getFullyQualifiedName()
    {
        return fullyQualifiedName;
    }

    public void setFullyQualifiedName(String fullyQualifiedName)
    {
        this.fullyQualifiedName = fullyQualifiedName;
    }

    public MetricHoleHandlingType getHoleHandlingType()
    {
        return holeHandlingType;
    }

    public void setHoleHandlingType(MetricHoleHandlingType holeHandlingType)
    {
        this.holeHandlingType = holeHandlingType;
    }

    public MetricTimeRollupType getTimeRollupType()
    {
        return timeRollupType;
    }

    public void setTimeRollupType(MetricTimeRollupType timeRollupType)
    {
        this.timeRollupType = timeRollupType;
    }

    public boolean isVirtual()
    {
        return virtual;
    }

    public void setVirtual(boolean virtual)
    {
        this.virtual = virtual;
    }
}
