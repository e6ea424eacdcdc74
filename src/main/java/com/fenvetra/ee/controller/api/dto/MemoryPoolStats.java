/*
 * Serializable snapshot of one named memory pool: committed, current and maximum usage as
 * performance values, plus a usage trend. It extends no persistent base class, so it carries no id
 * of its own.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import java.io.Serializable;

public class MemoryPoolStats implements Serializable
{
    private static final long serialVersionUID = 1L;

    private PerformanceValue commited;
    private PerformanceValue currentUsage;
    private MetricData currentUsageTrend;
    /**
     * No check here keeps currentUsage at or below this value or below commited; all three are
     * stored independently.
     */
    private PerformanceValue max;
    private String name;

    public PerformanceValue getCommited()
    {
        return commited;
    }

    public void setCommited(PerformanceValue commited)
    {
        this.commited = commited;
    }

    public PerformanceValue getCurrentUsage()
    {
        return currentUsage;
    }

    public void setCurrentUsage(PerformanceValue currentUsage)
    {
        this.currentUsage = currentUsage;
    }

    public MetricData getCurrentUsageTrend()
    {
        return currentUsageTrend;
    }

    public void setCurrentUsageTrend(MetricData currentUsageTrend)
    {
        this.currentUsageTrend = currentUsageTrend;
    }

    public PerformanceValue getMax()
    {
        return max;
    }

    public void setMax(PerformanceValue max)
    {
        this.max = max;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
