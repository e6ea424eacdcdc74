/*
 * Keeps an integer count per key and time slot, nested as key, then hour start, then slot start,
 * in concurrent maps so updates and queries can overlap. increment and decrement adjust one slot,
 * getCount sums the slots of a time range over the keys a filter selects, and purge drops slots
 * before a cutoff. A slot is removed once its count falls to zero or below; purge also removes the
 * cutoff hour when it empties and keys left with no hours.
 */
package com.appdynamics.platform.services.cache;

import com.appdynamics.platform.logging.AgentReportingHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;

/**
 * Counts by key and time slot (of the granularity of the cache), grouped in hour buckets.
 */
public class MonitoredTimeSeriesCountCache<K> extends BaseTimeSeriesCache<K> {

    private static final long HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);

    private final long slotMillis;
    /**
     * Key to hour start to slot start to count. Hour starts are multiples of one hour from the
     * epoch and slot starts are multiples of slotMillis; the hour level lets queries and purges
     * skip whole hours.
     */
    private final ConcurrentHashMap<K, ConcurrentSkipListMap<Long, ConcurrentSkipListMap<Long, Integer>>> counts =
            new ConcurrentHashMap<>();

    private MonitoredTimeSeriesCountCache(TimeUnit granularity) {
        // One unit of the granularity in milliseconds; MINUTES gives 60000.
        this.slotMillis = granularity.toMillis(1);
    }

    public static <K> MonitoredTimeSeriesCountCache<K> create(TimeUnit granularity) {
        return new MonitoredTimeSeriesCountCache<>(granularity);
    }

    public static void report(String metricName, long value) {
        AgentReportingHelper.reportObservedMetric(metricName, value);
    }

    private long slotOf(long timeMillis) {
        // Start of the slot holding the time; floorMod keeps the result at or below the time even
        // for negative times. With MINUTES, 125000 gives 120000.
        return timeMillis - Math.floorMod(timeMillis, slotMillis);
    }

    private static long hourOf(long timeMillis) {
        return timeMillis - Math.floorMod(timeMillis, HOUR_MILLIS);
    }

    public void increment(K key, long timeMillis) {
        add(key, timeMillis, 1);
    }

    public void decrement(K key, long timeMillis) {
        add(key, timeMillis, -1);
    }

    private void add(K key, long timeMillis, int delta) {
        ConcurrentSkipListMap<Long, ConcurrentSkipListMap<Long, Integer>> hours =
                counts.computeIfAbsent(key, k -> new ConcurrentSkipListMap<>());
        ConcurrentSkipListMap<Long, Integer> slots = hours.computeIfAbsent(hourOf(timeMillis), h -> new ConcurrentSkipListMap<>());
        // merge adds delta atomically and starts from delta when the slot is absent.
        Integer count = slots.merge(slotOf(timeMillis), delta, Integer::sum);
        // A decrement on an empty slot stores -1 and removes it at once, so no negative count is
        // kept. The remove is conditional on the same count, so a concurrent update made in
        // between is not lost. The slot map and hour stay even when emptied.
        if (count != null && count <= 0) {
            slots.remove(slotOf(timeMillis), count);
        }
    }

    /**
     * The total count of the selected keys from startTime (inclusive) to endTime (exclusive).
     */
    public int getCount(long startTimeMillis, long endTimeMillis, Filter<K> filter) {
        return getCount(startTimeMillis, endTimeMillis, filter, null);
    }

    /**
     * The total count of the selected keys from startTime (inclusive) to endTime (exclusive); the
     * collector, when given, receives the count of each selected key that has one.
     */
    public int getCount(long startTimeMillis, long endTimeMillis, Filter<K> filter, HitCollector<K> collector) {
        int total = 0;
        for (Map.Entry<K, ConcurrentSkipListMap<Long, ConcurrentSkipListMap<Long, Integer>>> entry : counts.entrySet()) {
            if (filter != null && !filter.matches(entry.getKey())) {
                continue;
            }
            int keyCount = 0;
            for (ConcurrentSkipListMap<Long, Integer> slots
                    : entry.getValue().subMap(hourOf(startTimeMillis), true, endTimeMillis, false).values()) {
                for (Integer count : slots.subMap(slotOf(startTimeMillis), true, endTimeMillis, false).values()) {
                    keyCount += count;
                }
            }
            // Keys whose range sums to zero or less are neither added to the total nor passed to
            // the collector.
            if (keyCount > 0) {
                total += keyCount;
                if (collector != null) {
                    collector.collect(entry.getKey(), keyCount);
                }
            }
        }
        return total;
    }

    /**
     * Drops the counts of the slots older than the given time.
     */
    public void purge(long earliestTimeMillisToKeep) {
        // The cutoff is rounded down to its slot, so the slot holding earliestTimeMillisToKeep
        // survives.
        long slot = slotOf(earliestTimeMillisToKeep);
        for (K key : counts.keySet()) {
            ConcurrentSkipListMap<Long, ConcurrentSkipListMap<Long, Integer>> hours = counts.get(key);
            if (hours == null) {
                continue;
            }
            // Whole hours before the cutoff's hour are dropped at once; only the cutoff hour needs
            // trimming slot by slot.
            hours.headMap(hourOf(earliestTimeMillisToKeep), false).clear();
            ConcurrentSkipListMap<Long, Integer> firstHour = hours.get(hourOf(earliestTimeMillisToKeep));
            if (firstHour != null) {
                firstHour.headMap(slot, false).clear();
                if (firstHour.isEmpty()) {
                    // Conditional remove drops the hour only if this same map is still mapped to
                    // it.
                    hours.remove(hourOf(earliestTimeMillisToKeep), firstHour);
                }
            }
            if (hours.isEmpty()) {
                // Likewise drops the key only if its hour map is unchanged and empty.
                counts.remove(key, hours);
            }
        }
    }

    @Override
    public int keysCount() {
        return counts.size();
    }

    /**
     * Number of hour buckets under all keys.
     */
    public int totalBucketCount() {
        int total = 0;
        for (ConcurrentSkipListMap<Long, ConcurrentSkipListMap<Long, Integer>> hours : counts.values()) {
            total += hours.size();
        }
        return total;
    }

    /**
     * Number of time slots with a count under all keys.
     */
    public int valuesCount() {
        int total = 0;
        for (ConcurrentSkipListMap<Long, ConcurrentSkipListMap<Long, Integer>> hours : counts.values()) {
            for (ConcurrentSkipListMap<Long, Integer> slots : hours.values()) {
                total += slots.size();
            }
        }
        return total;
    }

    @Override
    public void clear() {
        counts.clear();
    }
}
