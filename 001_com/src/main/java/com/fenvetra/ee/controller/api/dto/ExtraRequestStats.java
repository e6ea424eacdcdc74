package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class ExtraRequestStats implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Object averageBlockTime;
    private Object averageCpuUsed;
    private Object averageWaitTime;

    public Object getAverageBlockTime()
    {
        return averageBlockTime;
    }

    public void setAverageBlockTime(Object averageBlockTime)
    {
        this.averageBlockTime = averageBlockTime;
    }

    public Object getAverageCpuUsed()
    {
        return averageCpuUsed;
    }

    public void setAverageCpuUsed(Object averageCpuUsed)
    {
        this.averageCpuUsed = averageCpuUsed;
    }

    public Object getAverageWaitTime()
    {
        return averageWaitTime;
    }

    public void setAverageWaitTime(Object averageWaitTime)
    {
        this.averageWaitTime = averageWaitTime;
    }
}
