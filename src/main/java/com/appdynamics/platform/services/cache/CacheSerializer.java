package com.appdynamics.platform.services.cache;

import com.appdynamics.platform.services.cache.exception.SerializerException;

/**
 * Turns cache keys and values into the bytes kept in a cache store, and values back.
 */
public interface CacheSerializer<K, V> {

    byte[] serializeKey(K key) throws SerializerException;

    byte[] serializeValue(V value) throws SerializerException;

    V deSerializeValue(byte[] bytes) throws SerializerException;
}
