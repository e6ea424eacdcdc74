/*
 * Summarises query statistics across queries: how many statistic entries were collected, the query
 * cache hit, miss and put counts, the total execution count, and the longest execution time
 * together with its query string. Every count is a long that reads 0 until set, and the query
 * string reads null.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class HibernateQueryStatisticSummary implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Counts the statistic entries summarised, which is separate from queryExecutionCount, the
     * number of executions.
     */
    private long numberOfQueryStats;
    private long queryCacheHitCount;
    private long queryCacheMissCount;
    private long queryCachePutCount;
    private long queryExecutionCount;
    /**
     * Pairs with queryExecutionMaxTimeQueryString. The two are set separately, so code that
     * updates one should update the other, or they will describe different queries.
     */
    private long queryExecutionMaxTime;
    /**
     * Null until set, even when queryExecutionMaxTime has a value.
     */
    private String queryExecutionMaxTimeQueryString;

    public long getNumberOfQueryStats()
    {
        return numberOfQueryStats;
    }

    public void setNumberOfQueryStats(long numberOfQueryStats)
    {
        this.numberOfQueryStats = numberOfQueryStats;
    }

    public long getQueryCacheHitCount()
    {
        return queryCacheHitCount;
    }

    public void setQueryCacheHitCount(long queryCacheHitCount)
    {
        this.queryCacheHitCount = queryCacheHitCount;
    }

    public long getQueryCacheMissCount()
    {
        return queryCacheMissCount;
    }

    public void setQueryCacheMissCount(long queryCacheMissCount)
    {
        this.queryCacheMissCount = queryCacheMissCount;
    }

    public long getQueryCachePutCount()
    {
        return queryCachePutCount;
    }

    public void setQueryCachePutCount(long queryCachePutCount)
    {
        this.queryCachePutCount = queryCachePutCount;
    }

    public long getQueryExecutionCount()
    {
        return queryExecutionCount;
    }

    public void setQueryExecutionCount(long queryExecutionCount)
    {
        this.queryExecutionCount = queryExecutionCount;
    }

    public long getQueryExecutionMaxTime()
    {
        return queryExecutionMaxTime;
    }

    public void setQueryExecutionMaxTime(long queryExecutionMaxTime)
    {
        this.queryExecutionMaxTime = queryExecutionMaxTime;
    }

    public String getQueryExecutionMaxTimeQueryString()
    {
        return queryExecutionMaxTimeQueryString;
    }

    public void setQueryExecutionMaxTimeQueryString(String queryExecutionMaxTimeQueryString)
    {
        this.queryExecutionMaxTimeQueryString = queryExecutionMaxTimeQueryString;
    }
}
