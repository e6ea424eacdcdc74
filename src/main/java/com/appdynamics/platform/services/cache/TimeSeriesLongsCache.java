package com.appdynamics.platform.services.cache;

import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;

/**
 * Ids (longs) by the time bucket they were added for. Buckets are time units of the granularity
 * of the cache.
 */
public class TimeSeriesLongsCache {

    private final long bucketMillis;
    private final ConcurrentSkipListMap<Long, ConcurrentSkipListSet<Long>> buckets = new ConcurrentSkipListMap<>();

    public TimeSeriesLongsCache(TimeUnit granularity) {
        this.bucketMillis = granularity.toMillis(1);
    }

    private long bucketOf(long timeMillis) {
        return timeMillis - Math.floorMod(timeMillis, bucketMillis);
    }

    public void add(long timeMillis, long id) {
        long bucket = bucketOf(timeMillis);
        while (true) {
            ConcurrentSkipListSet<Long> ids = buckets.computeIfAbsent(bucket, b -> new ConcurrentSkipListSet<>());
            synchronized (ids) {
                if (buckets.get(bucket) == ids) {
                    ids.add(id);
                    return;
                }
            }
        }
    }

    /**
     * Removes the id from every bucket; returns whether it was found.
     */
    public boolean delete(long id) {
        boolean found = false;
        for (Map.Entry<Long, ConcurrentSkipListSet<Long>> bucket : buckets.entrySet()) {
            if (bucket.getValue().remove(id)) {
                found = true;
                synchronized (bucket.getValue()) {
                    if (bucket.getValue().isEmpty()) {
                        buckets.remove(bucket.getKey(), bucket.getValue());
                    }
                }
            }
        }
        return found;
    }

    /**
     * Drops the buckets older than the given time.
     */
    public void purge(long oldestTimeMillisToKeep) {
        buckets.headMap(bucketOf(oldestTimeMillisToKeep), false).clear();
    }

    /**
     * Adds to the result the ids from startId to endId (inclusive) of the buckets from startTime
     * (inclusive) to endTime (exclusive).
     */
    public void collect(Set<Long> result, long startTimeMillis, long endTimeMillis, long startId, long endId) {
        NavigableMap<Long, ConcurrentSkipListSet<Long>> range =
                buckets.subMap(bucketOf(startTimeMillis), true, endTimeMillis, false);
        for (ConcurrentSkipListSet<Long> ids : range.values()) {
            result.addAll(ids.subSet(startId, true, endId, true));
        }
    }

    /**
     * Number of ids in all buckets.
     */
    public int size() {
        int size = 0;
        for (ConcurrentSkipListSet<Long> ids : buckets.values()) {
            size += ids.size();
        }
        return size;
    }

    public boolean isEmpty() {
        return buckets.isEmpty();
    }

    public void clear() {
        buckets.clear();
    }

    /**
     * The buckets from startTime to endTime with their ids, one bucket per line.
     */
    public String debugPrint(long startTimeMillis, long endTimeMillis) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Long, ConcurrentSkipListSet<Long>> bucket
                : buckets.subMap(bucketOf(startTimeMillis), true, endTimeMillis, false).entrySet()) {
            sb.append(bucket.getKey()).append(": ").append(new TreeSet<>(bucket.getValue())).append('\n');
        }
        return sb.toString();
    }
}
