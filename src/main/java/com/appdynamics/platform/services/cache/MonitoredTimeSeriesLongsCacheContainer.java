package com.appdynamics.platform.services.cache;

import com.appdynamics.platform.logging.AgentReportingHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Ids by key and time, for example event ids by event type: one TimeSeriesLongsCache per key.
 */
public class MonitoredTimeSeriesLongsCacheContainer<K> {

    private final TimeUnit granularity;
    private final ConcurrentHashMap<K, TimeSeriesLongsCache> caches = new ConcurrentHashMap<>();

    private MonitoredTimeSeriesLongsCacheContainer(TimeUnit granularity) {
        this.granularity = granularity;
    }

    public static <K> MonitoredTimeSeriesLongsCacheContainer<K> createForMinuteGranularity() {
        return new MonitoredTimeSeriesLongsCacheContainer<>(TimeUnit.MINUTES);
    }

    public void add(K key, long timeMillis, long id) {
        caches.compute(key, (k, cache) -> {
            TimeSeriesLongsCache target = cache != null ? cache : new TimeSeriesLongsCache(granularity);
            target.add(timeMillis, id);
            return target;
        });
    }

    public TimeSeriesLongsCache get(K key) {
        return caches.get(key);
    }

    public Set<K> keySet() {
        return caches.keySet();
    }

    public void delete(long id) {
        for (TimeSeriesLongsCache cache : caches.values()) {
            cache.delete(id);
        }
    }

    public void purge(long oldestTimeMillisToKeep) {
        for (K key : caches.keySet()) {
            TimeSeriesLongsCache cache = caches.get(key);
            if (cache != null) {
                cache.purge(oldestTimeMillisToKeep);
                if (cache.isEmpty()) {
                    caches.computeIfPresent(key, (k, current) -> current == cache && current.isEmpty() ? null : current);
                }
            }
        }
    }

    public void clear() {
        caches.clear();
    }

    /**
     * Number of ids under all keys.
     */
    public int size() {
        int size = 0;
        for (TimeSeriesLongsCache cache : caches.values()) {
            size += cache.size();
        }
        return size;
    }

    /**
     * Filters the result set by the ids of the given keys in the time and id range. Without keys
     * nothing is filtered and the given filtered flag is returned. Otherwise the ids found are added
     * to the result set when no filter applied before, or the result set keeps only the ids found
     * when one did; true is returned.
     */
    public boolean collect(boolean filtered, K[] keys, Set<Long> resultSet, long startTimeMillis, long endTimeMillis,
                           long startId, long endId) {
        if (keys == null || keys.length == 0) {
            return filtered;
        }
        Set<Long> found = new HashSet<>();
        for (K key : keys) {
            TimeSeriesLongsCache cache = caches.get(key);
            if (cache != null) {
                cache.collect(found, startTimeMillis, endTimeMillis, startId, endId);
            }
        }
        if (filtered) {
            resultSet.retainAll(found);
        } else {
            resultSet.addAll(found);
        }
        return true;
    }

    /**
     * Same as size.
     */
    public int valuesCount() {
        return size();
    }

    public static int valuesCount(MonitoredTimeSeriesLongsCacheContainer<?>[] containers) {
        int count = 0;
        for (MonitoredTimeSeriesLongsCacheContainer<?> container : containers) {
            count += container.size();
        }
        return count;
    }

    /**
     * Reports the number of ids of the containers under the metric name.
     */
    public static void report(String metricName, MonitoredTimeSeriesLongsCacheContainer<?>... containers) {
        AgentReportingHelper.reportObservedMetric(metricName, valuesCount(containers));
    }
}
