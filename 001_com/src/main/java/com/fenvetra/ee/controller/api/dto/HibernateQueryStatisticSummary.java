package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class HibernateQueryStatisticSummary implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Object numberOfQueryStats;
    private Object queryCacheHitCount;
    private Object queryCacheMissCount;
    private Object queryCachePutCount;
    private Object queryExecutionCount;
    private Object queryExecutionMaxTime;
    private String queryExecutionMaxTimeQueryString;

    public Object getNumberOfQueryStats()
    {
        return numberOfQueryStats;
    }

    public void setNumberOfQueryStats(Object numberOfQueryStats)
    {
        this.numberOfQueryStats = numberOfQueryStats;
    }

    public Object getQueryCacheHitCount()
    {
        return queryCacheHitCount;
    }

    public void setQueryCacheHitCount(Object queryCacheHitCount)
    {
        this.queryCacheHitCount = queryCacheHitCount;
    }

    public Object getQueryCacheMissCount()
    {
        return queryCacheMissCount;
    }

    public void setQueryCacheMissCount(Object queryCacheMissCount)
    {
        this.queryCacheMissCount = queryCacheMissCount;
    }

    public Object getQueryCachePutCount()
    {
        return queryCachePutCount;
    }

    public void setQueryCachePutCount(Object queryCachePutCount)
    {
        this.queryCachePutCount = queryCachePutCount;
    }

    public Object getQueryExecutionCount()
    {
        return queryExecutionCount;
    }

    public void setQueryExecutionCount(Object queryExecutionCount)
    {
        this.queryExecutionCount = queryExecutionCount;
    }

    public Object getQueryExecutionMaxTime()
    {
        return queryExecutionMaxTime;
    }

    public void setQueryExecutionMaxTime(Object queryExecutionMaxTime)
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
