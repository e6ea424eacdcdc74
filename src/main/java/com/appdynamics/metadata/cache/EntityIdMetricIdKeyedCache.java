/*
 * Thread-safe cache mapping an (entityId, metricId) pair to a value, backed by a
 * ConcurrentHashMap. Each keyed method builds a fresh EntityIdMetricIdTuple, so lookups depend on
 * that class's value-based equals and hashCode. Bulk removal scans all keys against a set of
 * entity or metric ids, and collect streams filtered entries to a callback. Because
 * ConcurrentHashMap rejects null keys and values, storing null throws NullPointerException, and a
 * null return always means the pair is absent.
 */
package com.appdynamics.metadata.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

public class EntityIdMetricIdKeyedCache<T> {
    private final Map<EntityIdMetricIdTuple, T> map = new ConcurrentHashMap<>();

    /**
     * Copies the other cache's entries into this one; the value objects themselves are shared, not
     * cloned.
     */
    public EntityIdMetricIdKeyedCache(EntityIdMetricIdKeyedCache<T> from) {
        merge(from);
    }

    public EntityIdMetricIdKeyedCache() {}

    public T put(long entityId, long metric, T value) {
        EntityIdMetricIdTuple key = new EntityIdMetricIdTuple(entityId, metric);

        return map.put(key, value);
    }

    public T putIfAbsent(long entityId, long metricId, T value) {
        EntityIdMetricIdTuple key = new EntityIdMetricIdTuple(entityId, metricId);

        return map.putIfAbsent(key, value);
    }

    public void merge(EntityIdMetricIdKeyedCache<T> from) {
        map.putAll(from.map);
    }

    public T get(long entityId, long metric) {
        // Skips allocating a tuple key when nothing is cached.
        if (isEmpty()) {
            return null;
        }

        EntityIdMetricIdTuple key = new EntityIdMetricIdTuple(entityId, metric);

        return map.get(key);
    }

    public T remove(long entityId, long metric) {
        EntityIdMetricIdTuple key = new EntityIdMetricIdTuple(entityId, metric);

        return map.remove(key);
    }

    public T compute(long entityId, long metric, BiFunction<? super EntityIdMetricIdTuple, ? super T, ? extends T> biFunction) {
        EntityIdMetricIdTuple key = new EntityIdMetricIdTuple(entityId, metric);

        return map.compute(key, biFunction);
    }

    public T computeIfPresent(long entityId, long metric, BiFunction<? super EntityIdMetricIdTuple, ? super T, ? extends T> biFunction) {
        EntityIdMetricIdTuple key = new EntityIdMetricIdTuple(entityId, metric);

        return map.computeIfPresent(key, biFunction);
    }

    public boolean containsKey(long entityId, long metric) {
        // Testing get for non-null is exact here, because the backing map can never hold a null
        // value.
        return !isEmpty() && get(entityId, metric) != null;
    }

    public void collect(EntityIdMetricIdTuple.Filter filter, HitCollector<T> collector) {
        // ConcurrentHashMap iteration is weakly consistent, so entries added or removed during the
        // walk may or may not be reported, and no ConcurrentModificationException is thrown.
        for (Map.Entry<EntityIdMetricIdTuple, T> entry : map.entrySet()) {
            if (filter.matches(entry.getKey())) {
                collector.collect(entry.getKey(), entry.getValue());
            }
        }
    }

    public void deleteMatchingEntities(Set<Long> entityIds) {
        // Removing through the key-set view deletes the whole entry from the backing map; every
        // key is checked, so cost grows with cache size.
        map.keySet().removeIf(key -> entityIds.contains(key.getEntityId()));
    }

    public void deleteMatchingMetrics(Set<Long> metricIds) {
        map.keySet().removeIf(key -> metricIds.contains(key.getMetricId()));
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Returns the live key view rather than a copy, so removals through it change the cache.
     */
    public Set<EntityIdMetricIdTuple> keySet() {
        return map.keySet();
    }

    /**
     * Callback invoked once per entry that passes the filter given to collect.
     */
    public interface HitCollector<T> {
        void collect(EntityIdMetricIdTuple entityIdMetricIdTuple, T value);
    }
}
