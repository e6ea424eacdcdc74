/*
 * Serves reads from a local ConcurrentHashMap of timestamped entries first, then from the shared
 * byte store through the store adapter, then from the value loader, copying each value it finds
 * into the layers above. Writes go to both the local map and the store, and put of null and
 * invalidate remove from both. Local entries age out by read idle time, by write age and, for
 * remembered misses, by a separate null TTL, with an optional size cap. Swapping the cache store
 * at run time drops every local entry. Counters for hits, misses, writes and evictions feed
 * getStats and agent reporting.
 */
package com.appdynamics.platform.services.cache;

import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.services.cache.exception.CacheServiceException;
import com.google.protobuf.Parser;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * StoreBackedCache keeping its values in local memory and, when a cache store and a store adapter
 * are set, in the shared (Redis) cache store. Values missing from both are loaded by the value
 * loader. Local values live for the local read TTL after their last read; with a read TTL of 0
 * nothing is kept locally.
 */
public class RedisStoreBackedCache<K, V> implements StoreBackedCache<K, V> {

    private static final Logger logger = Logger.getLogger(RedisStoreBackedCache.class.getName());

    /**
     * A locally held value with its timestamps: writtenAt is fixed at creation and drives the
     * write and null TTLs, while readAt moves forward on every local hit and drives the read TTL.
     * A null value marks a key the loader had nothing for.
     */
    private static final class Entry<V> {
        private final V value;
        private final long writtenAt;
        /**
         * Volatile because readers on other threads refresh it without any lock.
         */
        private volatile long readAt;

        private Entry(V value, long now) {
            this.value = value;
            this.writtenAt = now;
            this.readAt = now;
        }
    }

    private final String name;
    private final StoreAdapter<K, V> storeAdapter;
    /**
     * Volatile so a resetCacheStore call is seen by every thread; methods copy it into a local
     * variable once, so one call works against a single store throughout.
     */
    private volatile CacheStore<byte[]> cacheStore;
    private final ValueLoader<K, V> valueLoader;
    private final long readTtlMs;
    private final long writeTtlMs;
    private final long nullTtlMs;
    /**
     * 0 or less means no size limit at all.
     */
    private final long maximumCapacity;
    private final VerificationFactorGetter verificationFactorGetter;

    private final ConcurrentHashMap<K, Entry<V>> local = new ConcurrentHashMap<>();
    private final AtomicLong hits = new AtomicLong();
    private final AtomicLong misses = new AtomicLong();
    private final AtomicLong writes = new AtomicLong();
    private final AtomicLong evictions = new AtomicLong();
    /**
     * Holds the last mismatch found by verify until clearVerificationFailed resets it.
     */
    private volatile Exception verificationFailure;

    protected RedisStoreBackedCache(String name, StoreAdapter<K, V> storeAdapter, CacheStore<byte[]> cacheStore,
                                    ValueLoader<K, V> valueLoader, int readTtlInSeconds, int writeTtlInSeconds,
                                    int nullCacheTtlInSeconds, long maximumCapacity,
                                    VerificationFactorGetter verificationFactorGetter) {
        this.name = name;
        this.storeAdapter = storeAdapter;
        this.cacheStore = cacheStore;
        this.valueLoader = valueLoader;
        this.readTtlMs = TimeUnit.SECONDS.toMillis(readTtlInSeconds);
        this.writeTtlMs = TimeUnit.SECONDS.toMillis(writeTtlInSeconds);
        this.nullTtlMs = TimeUnit.SECONDS.toMillis(nullCacheTtlInSeconds);
        this.maximumCapacity = maximumCapacity;
        this.verificationFactorGetter = verificationFactorGetter;
        // When the loader supports callbacks it is handed this cache's putAll, so maps it passes
        // to the callback are stored locally and in the store exactly as by put.
        if (valueLoader instanceof ValueLoaderCallbackSupport) {
            @SuppressWarnings("unchecked")
            ValueLoaderCallbackSupport<K, V> support = (ValueLoaderCallbackSupport<K, V>) valueLoader;
            support.registerCallback(this::putAll);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public V get(K key) {
        Entry<V> entry = readLocal(key);
        // A local entry counts as a hit even when its value is null (a remembered miss); then null
        // comes back without asking the store or loader, unless verify picks this read.
        if (entry != null) {
            hits.incrementAndGet();
            return verify(key, entry.value);
        }
        misses.incrementAndGet();
        // On a miss the single key goes through load: store first, then loader.
        return load(Collections.singleton(key)).get(key);
    }

    @Override
    public Map<K, V> getAll(Collection<K> keys) {
        Map<K, V> result = new HashMap<>();
        Set<K> missing = new LinkedHashSet<>();
        for (K key : keys) {
            Entry<V> entry = readLocal(key);
            if (entry != null) {
                hits.incrementAndGet();
                // Remembered misses count as hits but add nothing, so keys with no value are
                // simply absent from the returned map.
                if (entry.value != null) {
                    result.put(key, entry.value);
                }
            } else {
                misses.incrementAndGet();
                missing.add(key);
            }
        }
        // All missing keys go to load together, so the loader sees one batch in the order the keys
        // were given.
        if (!missing.isEmpty()) {
            for (Map.Entry<K, V> loaded : load(missing).entrySet()) {
                if (loaded.getValue() != null) {
                    result.put(loaded.getKey(), loaded.getValue());
                }
            }
        }
        return result;
    }

    @Override
    public V getIfPresent(K key) {
        Entry<V> entry = readLocal(key);
        if (entry != null) {
            hits.incrementAndGet();
            // Never consults the store or loader and is never verified.
            return entry.value;
        }
        misses.incrementAndGet();
        return null;
    }

    @Override
    public void put(K key, V value) {
        // A null value is not stored; it clears the key locally and in the store instead.
        if (value == null) {
            invalidate(key);
            return;
        }
        putLocal(key, value);
        writeStore(key, value);
    }

    @Override
    public void putAll(Map<K, V> values) {
        for (Map.Entry<K, V> entry : values.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void invalidate(K key) {
        local.remove(key);
        CacheStore<byte[]> store = cacheStore;
        if (store != null && storeAdapter != null) {
            try {
                storeAdapter.delete(store, key);
            } catch (CacheServiceException e) {
                // Store deletes are best effort: the local entry is already gone and the failure
                // is only logged.
                logger.log(Level.WARNING, "Failed to delete " + key + " of cache " + name + " from the cache store", e);
            }
        }
    }

    @Override
    public void invalidateAll(Collection<K> keys) {
        for (K key : keys) {
            invalidate(key);
        }
    }

    @Override
    public void invalidate(Collection<K> keys) {
        invalidateAll(keys);
    }

    @Override
    public int size() {
        // Counts local entries only, including remembered misses and expired entries not yet
        // removed.
        return local.size();
    }

    @Override
    public boolean nuke() {
        // Only the local map is cleared; entries in the shared store stay and are read back on the
        // next miss.
        local.clear();
        return true;
    }

    @Override
    public Stats getStats() {
        return new Stats(name, local.size(), hits.get(), misses.get(), writes.get(), evictions.get());
    }

    @Override
    @Deprecated
    public Stats stats() {
        return getStats();
    }

    @Override
    public void clearVerificationFailed() {
        verificationFailure = null;
    }

    @Override
    public boolean isVerificationFailed() {
        return verificationFailure != null;
    }

    @Override
    public Exception getAnyVerificationFailure() {
        return verificationFailure;
    }

    @Override
    public boolean resetCacheStore(CacheStore<byte[]> cacheStore) {
        // Local entries are dropped because they may have come from the previous store.
        this.cacheStore = cacheStore;
        local.clear();
        return true;
    }

    @Override
    public void reportStatsToAgent() {
        // Metrics sit under "JVM|Caches|<name>|", one per counter plus the current local size.
        String prefix = "JVM|Caches|" + name + "|";
        AgentReportingHelper.reportObservedMetric(prefix + "Size", local.size());
        AgentReportingHelper.reportObservedMetric(prefix + "Hits", hits.get());
        AgentReportingHelper.reportObservedMetric(prefix + "Misses", misses.get());
        AgentReportingHelper.reportObservedMetric(prefix + "Writes", writes.get());
        AgentReportingHelper.reportObservedMetric(prefix + "Evictions", evictions.get());
    }

    protected StoreAdapter<K, V> getStoreAdapter() {
        return storeAdapter;
    }

    protected CacheStore<byte[]> getCacheStore() {
        return cacheStore;
    }

    /**
     * The cached value of the key, or null when the key is not cached or the cached value is no
     * longer current. The value of the returned entry may be null for a cached miss.
     */
    protected Entry<V> readLocal(K key) {
        if (readTtlMs <= 0) {
            // a read TTL of 0 keeps nothing locally: every read goes to the store
            return null;
        }
        Entry<V> entry = local.get(key);
        if (entry == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (isExpired(entry, now)) {
            // The two-argument remove deletes only this exact entry, so a newer entry put by
            // another thread meanwhile survives.
            local.remove(key, entry);
            evictions.incrementAndGet();
            return null;
        }
        // Reading counts as use, so a value read at least once per read TTL stays for as long as
        // the write TTL allows.
        entry.readAt = now;
        return entry;
    }

    protected V localValue(K key) {
        Entry<V> entry = readLocal(key);
        return entry == null ? null : entry.value;
    }

    private boolean isExpired(Entry<V> entry, long now) {
        if (entry.value == null) {
            // Remembered misses ignore reads and live only nullTtl from creation; with a null TTL
            // of 0 they are expired at once.
            return nullTtlMs <= 0 || now - entry.writtenAt > nullTtlMs;
        }
        // Example with read TTL 60 s and write TTL 300 s: an entry written at 0 and read every 30
        // s lasts until just past 300 s, while one never read is gone after 60 s. A write TTL of 0
        // leaves only the read TTL.
        return (writeTtlMs > 0 && now - entry.writtenAt > writeTtlMs) || now - entry.readAt > readTtlMs;
    }

    protected void putLocal(K key, V value) {
        // Same switch as in readLocal: with no read TTL nothing is kept, so writes reach only the
        // store.
        if (readTtlMs <= 0) {
            return;
        }
        local.put(key, new Entry<>(value, System.currentTimeMillis()));
        writes.incrementAndGet();
        enforceCapacity();
    }

    private void enforceCapacity() {
        if (maximumCapacity <= 0 || local.size() <= maximumCapacity) {
            return;
        }
        long now = System.currentTimeMillis();
        // Expired entries go first and are not counted as evictions; only if the map is still over
        // the cap are more keys removed, in the map's iteration order, which is not by age or use.
        // Example: cap 100 with 103 entries, one expired: that one and then two more are removed.
        local.entrySet().removeIf(e -> isExpired(e.getValue(), now));
        Iterator<K> keys = local.keySet().iterator();
        while (local.size() > maximumCapacity && keys.hasNext()) {
            keys.next();
            keys.remove();
            evictions.incrementAndGet();
        }
    }

    private void writeStore(K key, V value) {
        CacheStore<byte[]> store = cacheStore;
        // Store writes are best effort: a failure is logged and the local value stays.
        if (store != null && storeAdapter != null) {
            try {
                storeAdapter.write(store, key, value);
            } catch (CacheServiceException e) {
                logger.log(Level.WARNING, "Failed to write " + key + " of cache " + name + " to the cache store", e);
            }
        }
    }

    /**
     * Reads the keys from the cache store, then loads the rest through the value loader, and keeps
     * what was found locally.
     */
    private Map<K, V> load(Set<K> keys) {
        Map<K, V> result = new HashMap<>();
        Set<K> remaining = new LinkedHashSet<>(keys);
        CacheStore<byte[]> store = cacheStore;
        if (store != null && storeAdapter != null) {
            // Keys found in the store leave the remaining set; keys the store lacks or fails on
            // are left for the loader.
            for (Iterator<K> it = remaining.iterator(); it.hasNext(); ) {
                K key = it.next();
                try {
                    V value = storeAdapter.read(store, key);
                    if (value != null) {
                        result.put(key, value);
                        putLocal(key, value);
                        it.remove();
                    }
                } catch (CacheServiceException e) {
                    // Logged only at FINE because the key simply falls through to the loader.
                    logger.log(Level.FINE, "Failed to read " + key + " of cache " + name + " from the cache store", e);
                }
            }
        }
        // Without a loader, keys the store lacked are absent from the result and are not
        // remembered as misses.
        if (remaining.isEmpty() || valueLoader == null) {
            return result;
        }
        // One loader call covers all remaining keys; a null map is treated as no values.
        Map<K, V> loaded = valueLoader.load(remaining);
        for (K key : remaining) {
            V value = loaded == null ? null : loaded.get(key);
            if (value != null) {
                result.put(key, value);
                putLocal(key, value);
                // Loaded values also go to the store, so later misses are served from it without
                // the loader.
                writeStore(key, value);
            } else if (nullTtlMs > 0 && readTtlMs > 0) {
                local.put(key, new Entry<>(null, System.currentTimeMillis()));
            }
        }
        return result;
    }

    /**
     * Checks a share of the local hits, as set by the verification factor, against the value
     * loader and records a failure when they differ.
     */
    private V verify(K key, V cached) {
        VerificationFactorGetter getter = verificationFactorGetter;
        // nextFloat lies in [0, 1), so a factor of 0.25 checks about a quarter of local hits, 1 or
        // more checks every hit and 0 or less none.
        if (getter == null || valueLoader == null || ThreadLocalRandom.current().nextFloat() >= getter.getValue()) {
            return cached;
        }
        Map<K, V> loaded = valueLoader.load(Collections.singleton(key));
        V fresh = loaded == null ? null : loaded.get(key);
        // On a mismatch the fresh value replaces the local one, or the entry is dropped when the
        // loader now has nothing; the store is not touched here.
        if (!Objects.equals(fresh, cached)) {
            verificationFailure = new IllegalStateException("Cache " + name + " has a stale value for key " + key);
            if (fresh == null) {
                local.remove(key);
            } else {
                putLocal(key, fresh);
            }
        }
        // Whenever a check runs, the loader's value is returned, matching or not.
        return fresh;
    }

    public static class Builder<K, V> {
        private final String name;
        /**
         * Held with wildcard types; the real types are fixed only when build() casts.
         */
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

        public static <K, V> Builder<K, V> newInstance(String name) {
            return new Builder<>(name);
        }

        /**
         * Cache of protobuf values kept in the bucket, read with the given parser.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public static <K, V> RedisStoreBackedCache<K, V> build(String name, CacheObjectKeyBucket bucket, CacheStore cacheStore,
                                                               Parser<V> parser, Class<V> valueType,
                                                               ValueLoader<K, V> valueLoader, int localCacheTtlInSeconds,
                                                               VerificationFactorGetter verificationFactorCallback) {
            // Only the read TTL is set here; write TTL, null TTL and capacity stay 0, so there is
            // no write age limit, no remembered misses and no size cap.
            return Builder.<K, V>newInstance(name)
                    .storeAdapter(new StoreAdapter<>(bucket, new DefaultSerializer<K, V>(null, valueType, parser)))
                    .cacheStore(cacheStore)
                    .valueLoader(valueLoader)
                    .localCacheReadTtlInSeconds(localCacheTtlInSeconds)
                    .verificationFactorCallback(verificationFactorCallback)
                    .<K, V>build();
        }

        /**
         * Cache of simple values (numbers, strings, serializable objects) kept in the bucket.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public static <K, V> RedisStoreBackedCache<K, V> build(String name, CacheObjectKeyBucket bucket, CacheStore cacheStore,
                                                               Class<V> valueType, ValueLoader<K, V> valueLoader,
                                                               int localCacheTtlInSeconds,
                                                               VerificationFactorGetter verificationFactorCallback) {
            // Passes a null parser to the overload above.
            return build(name, bucket, cacheStore, null, valueType, valueLoader, localCacheTtlInSeconds, verificationFactorCallback);
        }

        public Builder<K, V> storeAdapter(StoreAdapter<?, ?> storeAdapter) {
            this.storeAdapter = storeAdapter;
            return this;
        }

        public Builder<K, V> storeAdapter(CacheObjectKeyBucket bucket, Class<?> valueType) {
            return storeAdapter(new StoreAdapter<>(bucket, new DefaultSerializer<>(valueType)));
        }

        public Builder<K, V> storeAdapter(CacheObjectKeyBucket bucket, Class<?> valueType, StructuredKeyFactory<?> keyFactory) {
            return storeAdapter(new StoreAdapter<>(bucket, new DefaultSerializer<>(keyFactory, valueType)));
        }

        @SuppressWarnings("unchecked")
        public Builder<K, V> cacheStore(CacheStore cacheStore) {
            this.cacheStore = cacheStore;
            return this;
        }

        public Builder<K, V> valueLoader(ValueLoader<? extends K, ? extends V> valueLoader) {
            this.valueLoader = valueLoader;
            return this;
        }

        /**
         * Left at its default of 0, nothing is kept locally and every get goes to the store or
         * loader.
         */
        public Builder<K, V> localCacheReadTtlInSeconds(int seconds) {
            this.localCacheReadTtlInSeconds = seconds;
            return this;
        }

        public Builder<K, V> localCacheWriteTtlInSeconds(int seconds) {
            this.localCacheWriteTtlInSeconds = seconds;
            return this;
        }

        public Builder<K, V> nullCacheTtl(int seconds) {
            this.nullCacheTtlInSeconds = seconds;
            return this;
        }

        public Builder<K, V> maximumCapacity(long maximumCapacity) {
            this.maximumCapacity = maximumCapacity;
            return this;
        }

        public Builder<K, V> verificationFactorCallback(VerificationFactorGetter verificationFactorCallback) {
            this.verificationFactorCallback = verificationFactorCallback;
            return this;
        }

        /**
         * Builds the cache; its key and value types are those of the store adapter and value loader
         * given to this builder.
         */
        @SuppressWarnings("unchecked")
        public <K2, V2> RedisStoreBackedCache<K2, V2> build() {
            // K2 and V2 are picked by the caller and the casts are unchecked, so a mismatch with
            // the adapter or loader shows up as a ClassCastException only where values are used.
            return new RedisStoreBackedCache<>(name, (StoreAdapter<K2, V2>) storeAdapter, cacheStore,
                    (ValueLoader<K2, V2>) valueLoader, localCacheReadTtlInSeconds,
                    localCacheWriteTtlInSeconds, nullCacheTtlInSeconds, maximumCapacity, verificationFactorCallback);
        }
    }
}
