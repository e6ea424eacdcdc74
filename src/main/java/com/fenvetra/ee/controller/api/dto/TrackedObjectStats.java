/*
 * Diagnostic statistics for a tracked object: its current instance count, a MetricData trend of
 * that count and a size held as a PerformanceValue, added to the base diagnostic data stats.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

public class TrackedObjectStats extends AApplicationDiagnosticDataStats
{
    private static final long serialVersionUID = 1L;

    /**
     * A plain int, so the unset default and a real count of zero both read as 0.
     */
    private int currentInstanceCount;
    private MetricData instanceCountTrend;
    private PerformanceValue size;

    public int getCurrentInstanceCount()
    {
        return currentInstanceCount;
    }

    public void setCurrentInstanceCount(int currentInstanceCount)
    {
        this.currentInstanceCount = currentInstanceCount;
    }

    public MetricData getInstanceCountTrend()
    {
        return instanceCountTrend;
    }

    public void setInstanceCountTrend(MetricData instanceCountTrend)
    {
        this.instanceCountTrend = instanceCountTrend;
    }

    public PerformanceValue getSize()
    {
        return size;
    }

    public void setSize(PerformanceValue size)
    {
        this.size = size;
    }
}
