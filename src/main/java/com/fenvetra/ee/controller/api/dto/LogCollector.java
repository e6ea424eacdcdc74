/*
 * Persistent settings record for one log collector: a name, a path, a filter expression and three
 * integer settings. Each setter stores its value as given with no range or consistency checks, so
 * zero and negative numbers pass through, and the integers read 0 until set.
 */
package com.fenvetra.ee.controller.api.dto;

public class LogCollector extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Nothing here orders this against truncateThreshold; each threshold is stored independently
     * of the other.
     */
    private int compressThreshold;
    private String filterExpression;
    private int frequency;
    private String name;
    private String path;
    private int truncateThreshold;

    public int getCompressThreshold()
    {
        return compressThreshold;
    }

    public void setCompressThreshold(int compressThreshold)
    {
        this.compressThreshold = compressThreshold;
    }

    public String getFilterExpression()
    {
        return filterExpression;
    }

    public void setFilterExpression(String filterExpression)
    {
        this.filterExpression = filterExpression;
    }

    public int getFrequency()
    {
        return frequency;
    }

    public void setFrequency(int frequency)
    {
        this.frequency = frequency;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public int getTruncateThreshold()
    {
        return truncateThreshold;
    }

    public void setTruncateThreshold(int truncateThreshold)
    {
        this.truncateThreshold = truncateThreshold;
    }
}
