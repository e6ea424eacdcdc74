/*
 * Holds three averaged request measurements, block time, CPU used and wait time, each as a
 * PerformanceValue. No constructor sets them, so each field stays null until its setter is called,
 * and the getters return that null.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import java.io.Serializable;

public class ExtraRequestStats implements Serializable
{
    private static final long serialVersionUID = 1L;

    private PerformanceValue averageBlockTime;
    private PerformanceValue averageCpuUsed;
    private PerformanceValue averageWaitTime;

    public PerformanceValue getAverageBlockTime()
    {
        return averageBlockTime;
    }

    public void setAverageBlockTime(PerformanceValue averageBlockTime)
    {
        this.averageBlockTime = averageBlockTime;
    }

    public PerformanceValue getAverageCpuUsed()
    {
        return averageCpuUsed;
    }

    public void setAverageCpuUsed(PerformanceValue averageCpuUsed)
    {
        this.averageCpuUsed = averageCpuUsed;
    }

    public PerformanceValue getAverageWaitTime()
    {
        return averageWaitTime;
    }

    public void setAverageWaitTime(PerformanceValue averageWaitTime)
    {
        this.averageWaitTime = averageWaitTime;
    }
}
