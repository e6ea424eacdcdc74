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

    public CacheObjectKey storeKey(K key) throws CacheServiceException {
        try {
            return bucket.keyFor(serializer.serializeKey(key));
        } catch (SerializerException e) {
            throw new CacheServiceException("Cannot serialize key " + key, e, CacheServiceException.Type.SERIALIZATION_FAILED);
        }
    }

    public V read(CacheStore<byte[]> store, K key) throws CacheServiceException {
        byte[] bytes = store.get(storeKey(key));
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
        if (bytes == null) {
            store.delete(storeKey(key));
        } else {
            store.put(storeKey(key), bytes, bucket.getLife().getTtlInSeconds());
        }
    }

    public void delete(CacheStore<byte[]> store, K key) throws CacheServiceException {
        store.delete(storeKey(key));
    }
}
