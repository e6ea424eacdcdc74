package com.appdynamics.dis.metadata;

import com.appdynamics.dis.caching.CacheName;

/**
 * Provides the entity store behind a named cache.
 */
public interface EntityStoreFactory<K, V> {

    EntityStore<K, V> build(CacheName cacheName);
}
