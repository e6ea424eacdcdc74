/*
 * Keeps metric cache entries in memory in a sorted map from time unit to a concurrent map keyed by
 * metric, entity type and entity id. write merges into the entry of its time unit and then trims
 * the oldest time units, measured from the newest one held. read, getAll and delete look the same
 * key up across time units. The admin view is this same object, and its memory figure is estimated
 * from the entry count rather than measured.
 */
package com.appdynamics.metric.query.db;

import com.appdynamics.platform.services.metricdatacache.CacheInfo;
import com.appdynamics.platform.services.metricdatacache.MetricCache;
import com.appdynamics.platform.services.metricdatacache.MetricCacheAdmin;
import com.appdynamics.platform.services.metricdatacache.MetricCacheEntry;
import com.appdynamics.platform.services.metricdatacache.dto.MetricDataCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * A metric cache held in this process: one map of entries per time unit, keeping the newest
 * {@code retentionTimeUnits} time units. Values written twice for the same metric, scope and
 * time unit are merged (sums and counts add up, min and max widen, current values and group
 * counts add up).
 */
public class LocalMetricCache implements MetricCache<Long>, MetricCacheAdmin<Long> {

    /** Rough size of one cached entry with its key, for the memory estimate. */
    private static final long ENTRY_SIZE_BYTES = 160;

    private final String name;
    private final int retentionTimeUnits;
    /**
     * Sorted by time unit, so the newest unit is lastKey and the older units form a headMap.
     */
    private final ConcurrentNavigableMap<Integer, Map<Key, MetricCacheEntry<Long>>> slices = new ConcurrentSkipListMap<>();

    public LocalMetricCache(String name, int retentionTimeUnits) {
        this.name = name;
        this.retentionTimeUnits = retentionTimeUnits;
    }

    @Override
    @SuppressWarnings("unchecked")
    public MetricCacheEntry<Long>[] read(List<Integer> timeUnits, long metricId, MetricDataCache.EntityType entityType, long entityId) {
        Key key = new Key(metricId, entityType, entityId);
        // Holds one slot per requested time unit, in the same order; a slot stays null when the
        // time unit or the key has no entry.
        MetricCacheEntry<Long>[] result = new MetricCacheEntry[timeUnits.size()];
        for (int i = 0; i < result.length; i++) {
            Map<Key, MetricCacheEntry<Long>> slice = slices.get(timeUnits.get(i));
            result[i] = slice == null ? null : slice.get(key);
        }
        return result;
    }

    /**
     * Merges the values into the entry of the metric of the entity for the time unit, then drops
     * the time units that fell out of the retention.
     */
    public void write(int timeUnit, long metricId, MetricDataCache.EntityType entityType, long entityId,
                      long min, long max, long sum, long count, long current, long groupCount) {
        // Creates the time unit's map on its first write; merge calls mergeEntries only when an
        // entry for the key already exists.
        Map<Key, MetricCacheEntry<Long>> slice = slices.computeIfAbsent(timeUnit, t -> new ConcurrentHashMap<>());
        slice.merge(new Key(metricId, entityType, entityId),
                new MetricCacheEntry<>(metricId, timeUnit, min, max, sum, count, current, groupCount),
                LocalMetricCache::mergeEntries);
        // Runs after the write, so a time unit older than the retention window is dropped again
        // right away.
        evictOldTimeUnits();
    }

    private static MetricCacheEntry<Long> mergeEntries(MetricCacheEntry<Long> a, MetricCacheEntry<Long> b) {
        // Both entries share the key, so the metric id and time unit are taken from the first.
        return new MetricCacheEntry<>(a.getMetricId(), a.getTs(),
                Math.min(a.getMinVal(), b.getMinVal()), Math.max(a.getMaxVal(), b.getMaxVal()),
                a.getSumVal() + b.getSumVal(), a.getCountVal() + b.getCountVal(),
                a.getCurVal() + b.getCurVal(), a.getGroupCountVal() + b.getGroupCountVal());
    }

    private void evictOldTimeUnits() {
        // Guards lastKey, which throws on an empty map.
        if (slices.isEmpty()) {
            return;
        }
        // Example: retention 3 with newest unit 10 gives 8, so units 7 and below are cleared while
        // 8, 9 and 10 stay.
        int oldestKept = slices.lastKey() - retentionTimeUnits + 1;
        slices.headMap(oldestKept).clear();
    }

    @Override
    public void delete(long metricId, MetricDataCache.EntityType entityType, long entityId) {
        Key key = new Key(metricId, entityType, entityId);
        // Walks every time unit, because the key may have an entry in each.
        for (Map<Key, MetricCacheEntry<Long>> slice : slices.values()) {
            slice.remove(key);
        }
    }

    @Override
    public CacheInfo getDebugInfo() {
        CacheInfo info = new CacheInfo();
        info.setName(name);
        info.setTimeUnitsCount(getTimeUnitsCount());
        info.setEntriesCount(getEntriesCount());
        info.setMemoryUsageInBytes(getMemoryUsageInBytes());
        return info;
    }

    @Override
    public MetricCacheAdmin<Long> getAdmin() {
        // Returns itself, so admin calls act on the live cache.
        return this;
    }

    @Override
    public int getTimeUnitsCount() {
        return slices.size();
    }

    @Override
    public long getMemoryUsageInBytes() {
        // Example: 1000 entries estimate 160,000 bytes.
        return getEntriesCount() * ENTRY_SIZE_BYTES;
    }

    @Override
    public List<MetricCacheEntry<Long>> getAll(long metricId, MetricDataCache.EntityType entityType, long entityId) {
        Key key = new Key(metricId, entityType, entityId);
        List<MetricCacheEntry<Long>> entries = new ArrayList<>();
        // Entries come out in ascending time unit order, skipping units without the key.
        for (Map<Key, MetricCacheEntry<Long>> slice : slices.values()) {
            MetricCacheEntry<Long> entry = slice.get(key);
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries;
    }

    private long getEntriesCount() {
        long count = 0;
        for (Map<Key, MetricCacheEntry<Long>> slice : slices.values()) {
            count += slice.size();
        }
        return count;
    }

    @Override
    public String toString() {
        return "LocalMetricCache{name=" + name + ", retentionTimeUnits=" + retentionTimeUnits + '}';
    }

    /**
     * Equality and hash use all three fields, so the same metric under another entity is a
     * separate entry.
     */
    private static final class Key {
        private final long metricId;
        private final MetricDataCache.EntityType entityType;
        private final long entityId;

        private Key(long metricId, MetricDataCache.EntityType entityType, long entityId) {
            this.metricId = metricId;
            this.entityType = entityType;
            this.entityId = entityId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Key)) {
                return false;
            }
            Key other = (Key) o;
            return metricId == other.metricId && entityId == other.entityId && entityType == other.entityType;
        }

        @Override
        public int hashCode() {
            return Objects.hash(metricId, entityType, entityId);
        }
    }
}
