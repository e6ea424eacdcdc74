package com.appdynamics.platform.services.cache;

import com.appdynamics.platform.services.cache.exception.CacheServiceException;

import java.util.Map;

/**
 * Shared store behind the local caches.
 */
public interface CacheStore<T> {

    T get(CacheObjectKey key) throws CacheServiceException;

    void put(CacheObjectKey key, T value) throws CacheServiceException;

    /**
     * Stores the value with a time to live in seconds; a negative ttl means no expiry.
     */
    void put(CacheObjectKey key, T value, long ttlInSeconds) throws CacheServiceException;

    void delete(CacheObjectKey key) throws CacheServiceException;

    /**
     * Reads the field that the reader supplies from the map stored under the key.
     */
    T getMapEntry(CacheObjectKey key, DataReader reader) throws CacheServiceException;

    /**
     * Sets the field of the map stored under the key; the map then lives ttlInSeconds from now, or
     * without expiry when the ttl is negative.
     */
    void putMapEntry(CacheObjectKey key, byte[] field, T value, long ttlInSeconds) throws CacheServiceException;

    /**
     * Removes the field from the map stored under the key.
     */
    void deleteMapEntry(CacheObjectKey key, byte[] field) throws CacheServiceException;

    /**
     * Removes every entry of the keyspace.
     */
    void invalidateAllInKeyspace(CacheKeyspace keyspace) throws CacheServiceException;

    /**
     * Health check of the store: "iamok" when it is reachable.
     */
    String ruok();

    Stats getStats();

    Map<String, Long> getMetricsToReport();
}
