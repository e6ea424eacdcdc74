package com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache;

import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;

/**
 * Contract for creating Caches
 */
public interface CacheFactory {

    /**
     * Initialize a cache for the given configuration
     *
     * @param configuration             cache configuration
     * @param valueLoader               ValueLoader to read the data from the original source if not present in cache
     * @param <K>                       Key Type
     * @param <V>                       Value Type
     * @param valueType   Value Type class
     * @return an initialized cache
     */
    <K, V> StoreBackedCache<K, V> create(Class<V> valueType, CacheConfiguration<?> configuration, ValueLoader<K, V> valueLoader);
}
