/*
 * Holds execution and cache figures for one query string: average, minimum and maximum execution
 * time, execution and row counts, and cache hit, miss and put counts. Every field is set
 * independently through its setter, and nothing in the class derives one value from another.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class HibernateQueryStatistics implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Stored as given, not computed from executionCount or the min and max times, and as a long it
     * holds whole units only.
     */
    private long executionAvgTime;
    private long executionCount;
    private long executionMaxTime;
    private long executionMinTime;
    private long executionRowCount;
    /**
     * The three cache counters are independent fields; nothing here keeps hit plus miss equal to
     * executionCount or to any other total.
     */
    private long hitCount;
    private long missCount;
    private long putCount;
    /**
     * The query text these figures belong to; null until set.
     */
    private String query;

    public long getExecutionAvgTime()
    {
        return executionAvgTime;
    }

    public void setExecutionAvgTime(long executionAvgTime)
    {
        this.executionAvgTime = executionAvgTime;
    }

    public long getExecutionCount()
    {
        return executionCount;
    }

    public void setExecutionCount(long executionCount)
    {
        this.executionCount = executionCount;
    }

    public long getExecutionMaxTime()
    {
        return executionMaxTime;
    }

    public void setExecutionMaxTime(long executionMaxTime)
    {
        this.executionMaxTime = executionMaxTime;
    }

    public long getExecutionMinTime()
    {
        return executionMinTime;
    }

    public void setExecutionMinTime(long executionMinTime)
    {
        this.executionMinTime = executionMinTime;
    }

    public long getExecutionRowCount()
    {
        return executionRowCount;
    }

    public void setExecutionRowCount(long executionRowCount)
    {
        this.executionRowCount = executionRowCount;
    }

    public long getHitCount()
    {
        return hitCount;
    }

    public void setHitCount(long hitCount)
    {
        this.hitCount = hitCount;
    }

    public long getMissCount()
    {
        return missCount;
    }

    public void setMissCount(long missCount)
    {
        this.missCount = missCount;
    }

    public long getPutCount()
    {
        return putCount;
    }

    public void setPutCount(long putCount)
    {
        this.putCount = putCount;
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }
}
