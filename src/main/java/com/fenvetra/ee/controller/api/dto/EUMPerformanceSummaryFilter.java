/*
 * Bundles an application id, a debug flag, metric path prefixes and a time range into one
 * serializable filter object.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class EUMPerformanceSummaryFilter implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * applicationId starts at 0 and debug at false. The prefix array and the time range stay null
     * until set, and the array is stored without copying.
     */
    private long applicationId;
    private boolean debug;
    private String[] metricPathPrefixes;
    private TimeRangeSpecifier timeRange;

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }

    public boolean isDebug()
    {
        return debug;
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    public String[] getMetricPathPrefixes()
    {
        return metricPathPrefixes;
    }

    public void setMetricPathPrefixes(String[] metricPathPrefixes)
    {
        this.metricPathPrefixes = metricPathPrefixes;
    }

    public TimeRangeSpecifier getTimeRange()
    {
        return timeRange;
    }

    public void setTimeRange(TimeRangeSpecifier timeRange)
    {
        this.timeRange = timeRange;
    }
}
