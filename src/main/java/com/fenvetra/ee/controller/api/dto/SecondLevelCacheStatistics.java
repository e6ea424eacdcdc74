/*
 * Reports counters for one named cache region: entries held in memory, memory size, and hit, miss
 * and put counts. Derived figures are left to callers. For example, 80 hits and 20 misses give a
 * hit rate of 80 / (80 + 20) = 0.8.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class SecondLevelCacheStatistics implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String cacheRegionName;
    private long elementCountInMemory;
    private long hitCount;
    private long missCount;
    private long putCount;
    private long sizeInMemory;

    public String getCacheRegionName()
    {
        return cacheRegionName;
    }

    public void setCacheRegionName(String cacheRegionName)
    {
        this.cacheRegionName = cacheRegionName;
    }

    public long getElementCountInMemory()
    {
        return elementCountInMemory;
    }

    public void setElementCountInMemory(long elementCountInMemory)
    {
        this.elementCountInMemory = elementCountInMemory;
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

    public long getSizeInMemory()
    {
        return sizeInMemory;
    }

    public void setSizeInMemory(long sizeInMemory)
    {
        this.sizeInMemory = sizeInMemory;
    }
}
