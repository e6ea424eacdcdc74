package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;
import java.util.Date;

public class MetricDataTimeslice implements Serializable, Comparable<MetricDataTimeslice>
{
    private static final long serialVersionUID = 1L;

    private MetricValue metricValue;

    /** Epoch 0 until set: readers such as GraphData take the start of every slice. */
    private Date startTime = new Date(0);

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    /**
     * Sets the start from epoch milliseconds.
     */
    public void setStartTime(long startTimeMillis)
    {
        this.startTime = new Date(startTimeMillis);
    }

    /**
     * Orders by start time; a missing start time sorts first.
     */
    @Override
    public int compareTo(MetricDataTimeslice other)
    {
        if (startTime == null)
        {
            return other.startTime == null ? 0 : -1;
        }
        if (other.startTime == null)
        {
            return 1;
        }
        return startTime.compareTo(other.startTime);
    }

    public MetricDataTimeslice()
    {
    }

    public MetricDataTimeslice(Date startTime, MetricValue metricValue)
    {
        setStartTime(startTime);
        setMetricValue(metricValue);
    }

    public MetricValue getMetricValue()
    {
        return metricValue;
    }

    public void setMetricValue(MetricValue metricValue)
    {
        this.metricValue = metricValue;
    }
}
