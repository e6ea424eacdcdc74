/*
 * Immutable snapshot of one cache region's counters: the constructor fixes all six values and the
 * accessors only hand them back, so a snapshot never changes after it is taken.
 */
package com.appdynamics.platform.services.cache;

/**
 * Snapshot of the counters of one cache region.
 */
public class Stats {

    private final String cacheRegionName;
    private final long size;
    private final long hits;
    private final long misses;
    private final long writes;
    /**
     * RedisCacheStore fills this with its delete count.
     */
    private final long evictions;

    public Stats(String cacheRegionName, long size, long hits, long misses, long writes, long evictions) {
        this.cacheRegionName = cacheRegionName;
        this.size = size;
        this.hits = hits;
        this.misses = misses;
        this.writes = writes;
        this.evictions = evictions;
    }

    public String getCacheRegionName() {
        return cacheRegionName;
    }

    public long size() {
        return size;
    }

    public long hits() {
        return hits;
    }

    public long misses() {
        return misses;
    }

    public long writes() {
        return writes;
    }

    public long evictions() {
        return evictions;
    }

    @Override
    public String toString() {
        // The region name is printed bare, without a label, followed by the five counters in
        // constructor order.
        return "Stats{" + cacheRegionName + ", size=" + size + ", hits=" + hits + ", misses=" + misses + ", writes="
                + writes + ", evictions=" + evictions + '}';
    }
}
