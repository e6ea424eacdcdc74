package com.appdynamics.platform.services.cache;

/**
 * Base of the caches that keep values by key and time bucket.
 */
public abstract class BaseTimeSeriesCache<K> {

    /**
     * Selects the keys a query counts.
     */
    public interface Filter<K> {
        boolean matches(K key);
    }

    /**
     * Receives the count of each selected key.
     */
    public interface HitCollector<K> {
        void collect(K key, int count);
    }

    /**
     * Number of keys in the cache.
     */
    public abstract int keysCount();

    public abstract void clear();
}
