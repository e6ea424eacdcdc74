package com.appdynamics.platform.services.cache;

import java.util.Collection;
import java.util.Map;

/**
 * Cache with a local copy of its values, optionally backed by a shared cache store, that loads
 * missing values through its value loader.
 */
public interface StoreBackedCache<K, V> extends CacheDebugSupport {

    String getName();

    /**
     * The value of the key, loaded when it is not cached; null when the loader has none.
     */
    V get(K key);

    /**
     * The values of the keys, loading the missing ones in one call; keys without a value are left out.
     */
    Map<K, V> getAll(Collection<K> keys);

    /**
     * The cached value of the key, without loading it.
     */
    V getIfPresent(K key);

    void put(K key, V value);

    void putAll(Map<K, V> values);

    void invalidate(K key);

    void invalidateAll(Collection<K> keys);

    /**
     * Same as invalidateAll.
     */
    void invalidate(Collection<K> keys);

    /**
     * Number of values kept locally.
     */
    int size();
}
