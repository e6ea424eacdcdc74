package com.appdynamics.platform.services.cache;

/**
 * Interns and serializes the keys of a cache whose keys are composed of several parts.
 */
public interface StructuredKeyFactory<K> {

    /**
     * Returns the canonical instance of the key, to be kept in the local cache.
     */
    K intern(K key);

    byte[] serialize(K key);
}
