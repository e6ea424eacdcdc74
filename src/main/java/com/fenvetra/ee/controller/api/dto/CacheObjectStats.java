/*
 * Diagnostic statistics for one cached object: response time, calls per minute, element count,
 * miss count and put count, each held as a PerformanceValue. It also holds a plain call count. It
 * extends AApplicationDiagnosticDataStats and adds state only.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

public class CacheObjectStats extends AApplicationDiagnosticDataStats
{
    private static final long serialVersionUID = 1L;

    private PerformanceValue averageResponseTime;
    /**
     * A PerformanceValue, so it can be null until set, unlike numberOfCalls.
     */
    private PerformanceValue callsPerMinute;
    private PerformanceValue currentElementCount;
    private PerformanceValue missCount;
    /**
     * The only field here that is a primitive long rather than a PerformanceValue, so it reads 0
     * rather than null when unset.
     */
    private long numberOfCalls;
    private PerformanceValue putCount;

    public PerformanceValue getAverageResponseTime()
    {
        return averageResponseTime;
    }

    public void setAverageResponseTime(PerformanceValue averageResponseTime)
    {
        this.averageResponseTime = averageResponseTime;
    }

    public PerformanceValue getCallsPerMinute()
    {
        return callsPerMinute;
    }

    public void setCallsPerMinute(PerformanceValue callsPerMinute)
    {
        this.callsPerMinute = callsPerMinute;
    }

    public PerformanceValue getCurrentElementCount()
    {
        return currentElementCount;
    }

    public void setCurrentElementCount(PerformanceValue currentElementCount)
    {
        this.currentElementCount = currentElementCount;
    }

    public PerformanceValue getMissCount()
    {
        return missCount;
    }

    public void setMissCount(PerformanceValue missCount)
    {
        this.missCount = missCount;
    }

    public long getNumberOfCalls()
    {
        return numberOfCalls;
    }

    public void setNumberOfCalls(long numberOfCalls)
    {
        this.numberOfCalls = numberOfCalls;
    }

    public PerformanceValue getPutCount()
    {
        return putCount;
    }

    public void setPutCount(PerformanceValue putCount)
    {
        this.putCount = putCount;
    }
}
