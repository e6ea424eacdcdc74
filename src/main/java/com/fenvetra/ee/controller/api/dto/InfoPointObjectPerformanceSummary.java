/*
 * Summarises one info point's performance: the default PerformanceStats plus an array of custom
 * metric values, tied to a gatherer config through its long id. Values are only stored here;
 * nothing is aggregated in this class.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import java.io.Serializable;

public class InfoPointObjectPerformanceSummary implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Held by reference; each element carries its own metric definition id.
     */
    private InfoPointCustomMetricValue[] customMetricValues;
    private PerformanceStats defaultMetricsStats;
    private long infoPointGathererConfigId;

    public InfoPointCustomMetricValue[] getCustomMetricValues()
    {
        return customMetricValues;
    }

    public void setCustomMetricValues(InfoPointCustomMetricValue[] customMetricValues)
    {
        this.customMetricValues = customMetricValues;
    }

    public PerformanceStats getDefaultMetricsStats()
    {
        return defaultMetricsStats;
    }

    public void setDefaultMetricsStats(PerformanceStats defaultMetricsStats)
    {
        this.defaultMetricsStats = defaultMetricsStats;
    }

    public long getInfoPointGathererConfigId()
    {
        return infoPointGathererConfigId;
    }

    public void setInfoPointGathererConfigId(long infoPointGathererConfigId)
    {
        this.infoPointGathererConfigId = infoPointGathererConfigId;
    }
}
