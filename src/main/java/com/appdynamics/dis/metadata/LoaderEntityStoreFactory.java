/*
 * Hands out one entity store per cache name, each backed by a loader function that takes a backend
 * id and a key and returns an optional value. build looks up the loader, rejects names without
 * one, and memoizes the store in a concurrent map, so repeated calls for a name return the same
 * store. With caching on, a Guava loading cache keyed by backend id and key sits in front of the
 * loader; otherwise the store calls the loader directly.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.caching.CacheName;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

/**
 * Entity store factory whose stores load entities through a function of backend id and key. With
 * caching on, loaded values (absent ones included) are kept for a minute per cache name.
 */
class LoaderEntityStoreFactory<K, V> implements EntityStoreFactory<K, V> {

    /**
     * Entries expire this long after being loaded, whether or not they are read in the meantime.
     */
    private static final long EXPIRY_SECONDS = 60;
    private static final long MAX_ENTRIES = 10000;

    private final Map<CacheName, BiFunction<String, K, Optional<V>>> loaders;
    private final boolean cachingEnabled;
    /**
     * computeIfAbsent creates each store at most once per name, and the caching flag is read at
     * that moment, so a store keeps its mode.
     */
    private final Map<CacheName, EntityStore<K, V>> stores = new ConcurrentHashMap<>();

    LoaderEntityStoreFactory(Map<CacheName, BiFunction<String, K, Optional<V>>> loaders, boolean cachingEnabled) {
        this.loaders = loaders;
        this.cachingEnabled = cachingEnabled;
    }

    /**
     * @throws IllegalArgumentException for a cache this factory has no loader for
     */
    @Override
    public EntityStore<K, V> build(CacheName cacheName) {
        BiFunction<String, K, Optional<V>> loader = loaders.get(cacheName);
        if (loader == null) {
            throw new IllegalArgumentException("No entity store for cache " + cacheName);
        }
        return stores.computeIfAbsent(cacheName, name -> cachingEnabled ? cached(loader) : loader::apply);
    }

    private EntityStore<K, V> cached(BiFunction<String, K, Optional<V>> loader) {
        LoadingCache<Key<K>, Optional<V>> cache = CacheBuilder.newBuilder()
                .expireAfterWrite(EXPIRY_SECONDS, TimeUnit.SECONDS)
                .maximumSize(MAX_ENTRIES)
                .build(new CacheLoader<Key<K>, Optional<V>>() {
                    @Override
                    public Optional<V> load(Key<K> key) {
                        // The loader must not return null, because Guava's loading cache rejects
                        // null values; an absent Optional is cached like any other value.
                        return loader.apply(key.backendId, key.key);
                    }
                });
        // A loader that throws leaves nothing cached, so the next call retries; getUnchecked wraps
        // the failure in an unchecked exception.
        return (backendId, key) -> cache.getUnchecked(new Key<>(backendId, key));
    }

    /**
     * Both fields take part in equality, so the same key under two backend ids makes two separate
     * cache entries.
     */
    private static final class Key<K> {
        private final String backendId;
        private final K key;

        Key(String backendId, K key) {
            this.backendId = backendId;
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Key)) {
                return false;
            }
            Key<?> that = (Key<?>) o;
            return Objects.equals(backendId, that.backendId) && Objects.equals(key, that.key);
        }

        @Override
        public int hashCode() {
            return Objects.hash(backendId, key);
        }
    }
}
