package com.appdynamics.platform.services.cache;

import com.appdynamics.platform.services.cache.exception.CacheServiceException;
import com.appdynamics.platform.services.cache.exception.SerializerException;

/**
 * Reads and writes the entries of one cache in a cache store: the bucket names the store keys and
 * the serializer turns keys and values into bytes.
 */
public class StoreAdapter<K, V> {

    private final CacheObjectKeyBucket bucket;
    private final CacheSerializer<K, V> serializer;

    public StoreAdapter(CacheObjectKeyBucket bucket, CacheSerializer<K, V> serializer) {
        this.bucket = bucket;
        this.serializer = serializer;
    }

    public CacheObjectKeyBucket getBucket() {
        return bucket;
    }

    public CacheSerializer<K, V> getSerializer() {
        return serializer;
    }

    private byte[] serializeKey(K key) throws CacheServiceException {
        try {
            return serializer.serializeKey(key);
        } catch (SerializerException e) {
            throw new CacheServiceException("Cannot serialize key " + key, e, CacheServiceException.Type.SERIALIZATION_FAILED);
        }
    }

    /**
     * The entry of the key: the field named by the serialized key in the store map of the bucket
     * that holds it.
     */
    public V read(CacheStore<byte[]> store, K key) throws CacheServiceException {
        final byte[] field = serializeKey(key);
        byte[] bytes = store.getMapEntry(bucket.keyFor(field), () -> field);
        try {
            return serializer.deSerializeValue(bytes);
        } catch (SerializerException e) {
            throw new CacheServiceException("Cannot deserialize value of " + key, e, CacheServiceException.Type.SERIALIZATION_FAILED);
        }
    }

    public void write(CacheStore<byte[]> store, K key, V value) throws CacheServiceException {
        byte[] bytes;
        try {
            bytes = serializer.serializeValue(value);
        } catch (SerializerException e) {
            throw new CacheServiceException("Cannot serialize value of " + key, e, CacheServiceException.Type.SERIALIZATION_FAILED);
        }
        byte[] field = serializeKey(key);
        if (bytes == null) {
            store.deleteMapEntry(bucket.keyFor(field), field);
        } else {
            store.putMapEntry(bucket.keyFor(field), field, bytes, bucket.getLife().getTtlInSeconds());
        }
    }

    public void delete(CacheStore<byte[]> store, K key) throws CacheServiceException {
        byte[] field = serializeKey(key);
        store.deleteMapEntry(bucket.keyFor(field), field);
    }
}
