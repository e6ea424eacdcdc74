/*
 * Caches a set of elements per key on top of RedisStoreBackedCache, storing each set as an
 * unmodifiable copy so callers cannot change cached sets in place. add and remove read the current
 * local set, build a new one and write it back through put, which updates both the local map and
 * the shared store; a key not held locally is left untouched. The nested serializer turns a set
 * into a length-prefixed byte layout for the store, and the builder wires it into a store adapter.
 */
package com.appdynamics.platform.services.cache;

import com.appdynamics.platform.services.cache.exception.SerializerException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * RedisStoreBackedCache whose values are sets of elements. The sets handed out are unmodifiable;
 * elements are added through add and addAll.
 */
public class RedisStoreBackedCollectionsCache<K, E> extends RedisStoreBackedCache<K, Set<E>>
        implements StoreBackedCollectionsCache<K, E> {

    protected RedisStoreBackedCollectionsCache(String name, StoreAdapter<K, Set<E>> storeAdapter, CacheStore<byte[]> cacheStore,
                                               ValueLoader<K, Set<E>> valueLoader, int readTtlInSeconds,
                                               int writeTtlInSeconds, int nullCacheTtlInSeconds, long maximumCapacity,
                                               VerificationFactorGetter verificationFactorGetter) {
        super(name, storeAdapter, cacheStore, valueLoader, readTtlInSeconds, writeTtlInSeconds, nullCacheTtlInSeconds,
                maximumCapacity, verificationFactorGetter);
    }

    /**
     * The set of the key; a key the loader found no elements for (a null value) reads as the empty set.
     */
    @Override
    public Set<E> get(K key) {
        Set<E> value = super.get(key);
        return value == null ? Collections.<E>emptySet() : value;
    }

    /**
     * The cached set of the key; a key that is not cached reads as the empty set, as get does.
     */
    @Override
    public Set<E> getIfPresent(K key) {
        Set<E> value = super.getIfPresent(key);
        return value == null ? Collections.<E>emptySet() : value;
    }

    @Override
    public synchronized void put(K key, Set<E> value) {
        // The copy is taken under the lock, so later changes to the caller's set do not reach the
        // cache; null still goes to super.put, which invalidates the key.
        super.put(key, value == null ? null : Collections.unmodifiableSet(new HashSet<>(value)));
    }

    /**
     * put, add and remove share this object's lock, so two read-modify-write updates of one key
     * cannot interleave and lose elements.
     */
    @Override
    public synchronized void add(K key, Collection<E> elements) {
        // Only the local entry is consulted: if the key is not held locally, or local caching is
        // off, the elements are dropped without loading or touching the store.
        Set<E> current = localValue(key);
        if (current == null) {
            return;
        }
        Set<E> updated = new HashSet<>(current);
        // addAll returns false when every element was already present, so then nothing is written.
        if (updated.addAll(elements)) {
            put(key, updated);
        }
    }

    /**
     * Not synchronized itself; each key is locked separately inside add.
     */
    @Override
    public void addAll(Map<K, ? extends Collection<E>> elements) {
        for (Map.Entry<K, ? extends Collection<E>> entry : elements.entrySet()) {
            add(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public synchronized void remove(K key, Collection<E> elements) {
        Set<E> current = localValue(key);
        if (current == null) {
            return;
        }
        Set<E> updated = new HashSet<>(current);
        // Likewise nothing is written when none of the elements were present. Removing the last
        // element stores an empty set rather than invalidating the key.
        if (updated.removeAll(elements)) {
            put(key, updated);
        }
    }

    @Override
    public void invalidate(K key, Collection<E> elements) {
        // Removes only the given elements from the key's set; the key itself stays cached.
        remove(key, elements);
    }

    /**
     * Serializes a set as its element count followed by each element's length and bytes.
     */
    static class SetSerializer<K, E> implements CacheSerializer<K, Set<E>> {
        private final DefaultSerializer<K, E> elementSerializer;

        SetSerializer(StructuredKeyFactory<K> keyFactory, Class<E> elementType) {
            this.elementSerializer = new DefaultSerializer<>(keyFactory, elementType);
        }

        @Override
        public byte[] serializeKey(K key) throws SerializerException {
            // Keys are serialized exactly as by a DefaultSerializer with the same key factory.
            return elementSerializer.serializeKey(key);
        }

        @Override
        public byte[] serializeValue(Set<E> value) throws SerializerException {
            if (value == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                // Example: two elements whose bytes are 3 and 5 long give 4 + (4 + 3) + (4 + 5) =
                // 20 bytes.
                out.writeInt(value.size());
                for (E element : value) {
                    byte[] data = elementSerializer.serializeValue(element);
                    // The length prefix tells the reader where each element's bytes end.
                    out.writeInt(data.length);
                    out.write(data);
                }
            } catch (IOException e) {
                throw new SerializerException("Failed to serialize set", e);
            }
            return bytes.toByteArray();
        }

        @Override
        public Set<E> deSerializeValue(byte[] bytes) throws SerializerException {
            if (bytes == null) {
                return null;
            }
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
                int size = in.readInt();
                // Truncated input makes readInt or readFully throw an EOFException, an
                // IOException, which is reported as a SerializerException.
                Set<E> result = new HashSet<>(size);
                for (int i = 0; i < size; i++) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    result.add(elementSerializer.deSerializeValue(data));
                }
                // Sets read from the store are unmodifiable, like those put stores.
                return Collections.unmodifiableSet(result);
            } catch (IOException e) {
                throw new SerializerException("Failed to deserialize set", e);
            }
        }
    }

    public static class Builder<K, E> {
        private final String name;
        private StoreAdapter<?, ?> storeAdapter;
        private CacheStore<byte[]> cacheStore;
        private ValueLoader<?, ?> valueLoader;
        private int localCacheReadTtlInSeconds;
        private int localCacheWriteTtlInSeconds;
        private int nullCacheTtlInSeconds;
        private long maximumCapacity;
        private VerificationFactorGetter verificationFactorCallback;

        protected Builder(String name) {
            this.name = name;
        }

        public static <K, E> Builder<K, E> newInstance(String name) {
            return new Builder<>(name);
        }

        public Builder<K, E> storeAdapter(StoreAdapter<?, ?> storeAdapter) {
            this.storeAdapter = storeAdapter;
            return this;
        }

        public Builder<K, E> storeAdapter(CacheObjectKeyBucket bucket, Class<?> elementType) {
            // Delegates with no key factory.
            return storeAdapter(bucket, elementType, null);
        }

        public Builder<K, E> storeAdapter(CacheObjectKeyBucket bucket, Class<?> elementType, StructuredKeyFactory<?> keyFactory) {
            return storeAdapter(new StoreAdapter<>(bucket, new SetSerializer<>(keyFactory, elementType)));
        }

        @SuppressWarnings("unchecked")
        public Builder<K, E> cacheStore(CacheStore cacheStore) {
            this.cacheStore = cacheStore;
            return this;
        }

        public Builder<K, E> valueLoader(ValueLoader<?, ?> valueLoader) {
            this.valueLoader = valueLoader;
            return this;
        }

        public Builder<K, E> localCacheReadTtlInSeconds(int seconds) {
            this.localCacheReadTtlInSeconds = seconds;
            return this;
        }

        public Builder<K, E> localCacheWriteTtlInSeconds(int seconds) {
            this.localCacheWriteTtlInSeconds = seconds;
            return this;
        }

        public Builder<K, E> nullCacheTtl(int seconds) {
            this.nullCacheTtlInSeconds = seconds;
            return this;
        }

        public Builder<K, E> maximumCapacity(long maximumCapacity) {
            this.maximumCapacity = maximumCapacity;
            return this;
        }

        public Builder<K, E> verificationFactorCallback(VerificationFactorGetter verificationFactorCallback) {
            this.verificationFactorCallback = verificationFactorCallback;
            return this;
        }

        /**
         * Builds the cache; its key and element types are those of the store adapter and value
         * loader given to this builder.
         */
        @SuppressWarnings("unchecked")
        public <K2, E2> RedisStoreBackedCollectionsCache<K2, E2> build() {
            // K2 and E2 are picked by the caller and the casts are unchecked, so they must match
            // the adapter and loader given.
            return new RedisStoreBackedCollectionsCache<>(name, (StoreAdapter<K2, Set<E2>>) storeAdapter, cacheStore,
                    (ValueLoader<K2, Set<E2>>) valueLoader,
                    localCacheReadTtlInSeconds, localCacheWriteTtlInSeconds, nullCacheTtlInSeconds, maximumCapacity,
                    verificationFactorCallback);
        }
    }
}
