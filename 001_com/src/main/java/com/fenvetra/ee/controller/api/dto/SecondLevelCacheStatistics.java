package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class SecondLevelCacheStatistics implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String cacheRegionName;
    private Object elementCountInMemory;
    private Object hitCount;
    private Object missCount;
    private Object putCount;
    private Object sizeInMemory;

    public String getCacheRegionName()
    {
        return cacheRegionName;
    }

    public void setCacheRegionName(String cacheRegionName)
    {
        this.cacheRegionName = cacheRegionName;
    }

    public Object getElementCountInMemory()
    {
        return elementCountInMemory;
    }

    public void setElementCountInMemory(Object elementCountInMemory)
    {
        this.elementCountInMemory = elementCountInMemory;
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

    public Object getSizeInMemory()
    {
        return sizeInMemory;
    }

    public void setSizeInMemory(Object sizeInMemory)
    {
        this.sizeInMemory = sizeInMemory;
    }
}
