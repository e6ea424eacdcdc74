/*
 * Reports size figures of a metric data cache as a mutable bean: its name, the number of time
 * units held, the entry count and the memory used, with plain getters and setters and no checks.
 */
package com.appdynamics.platform.services.metricdatacache;

/**
 * Size information of a metric data cache.
 */
public class CacheInfo {

    private String name;
    private int timeUnitsCount;
    private long entriesCount;
    /**
     * A long, so sizes above the int limit of about 2.1 billion bytes still fit.
     */
    private long memoryUsageInBytes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTimeUnitsCount() {
        return timeUnitsCount;
    }

    public void setTimeUnitsCount(int timeUnitsCount) {
        this.timeUnitsCount = timeUnitsCount;
    }

    public long getEntriesCount() {
        return entriesCount;
    }

    public void setEntriesCount(long entriesCount) {
        this.entriesCount = entriesCount;
    }

    public long getMemoryUsageInBytes() {
        return memoryUsageInBytes;
    }

    public void setMemoryUsageInBytes(long memoryUsageInBytes) {
        this.memoryUsageInBytes = memoryUsageInBytes;
    }
}
