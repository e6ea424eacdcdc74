package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class HibernateQueryStatistics implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Object executionAvgTime;
    private Object executionCount;
    private Object executionMaxTime;
    private Object executionMinTime;
    private Object executionRowCount;
    private Object hitCount;
    private Object missCount;
    private Object putCount;
    private Object query;

    public Object getExecutionAvgTime()
    {
        return executionAvgTime;
    }

    public void setExecutionAvgTime(Object executionAvgTime)
    {
        this.executionAvgTime = executionAvgTime;
    }

    public Object getExecutionCount()
    {
        return executionCount;
    }

    public void setExecutionCount(Object executionCount)
    {
        this.executionCount = executionCount;
    }

    public Object getExecutionMaxTime()
    {
        return executionMaxTime;
    }

    public void setExecutionMaxTime(Object executionMaxTime)
    {
        this.executionMaxTime = executionMaxTime;
    }

    public Object getExecutionMinTime()
    {
        return executionMinTime;
    }

    public void setExecutionMinTime(Object executionMinTime)
    {
        this.executionMinTime = executionMinTime;
    }

    public Object getExecutionRowCount()
    {
        return executionRowCount;
    }

    public void setExecutionRowCount(Object executionRowCount)
    {
        this.executionRowCount = executionRowCount;
    }

    public Object getHitCount()
    {
        return hitCount;
    }

    public void setHitCount(Object hitCount)
    {
        this.hitCount = hitCount;
    }

    public Object getMissCount()
    {
        return missCount;
    }

    public void setMissCount(Object missCount)
    {
        this.missCount = missCount;
    }

    public Object getPutCount()
    {
        return putCount;
    }

    public void setPutCount(Object putCount)
    {
        this.putCount = putCount;
    }

    public Object getQuery()
    {
        return query;
    }

    public void setQuery(Object query)
    {
        this.query = query;
    }
}
