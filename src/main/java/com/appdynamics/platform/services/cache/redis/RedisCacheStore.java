package com.appdynamics.platform.services.cache.redis;

import com.appdynamics.platform.services.cache.CacheStore;
import com.appdynamics.platform.services.cache.Stats;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the cache stores kept in a Redis server. It counts the operations of the store; the
 * connection to the server is given by the concrete store.
 */
public abstract class RedisCacheStore implements CacheStore<byte[]> {

    private final String name;
    protected final AtomicLong hits = new AtomicLong();
    protected final AtomicLong misses = new AtomicLong();
    protected final AtomicLong writes = new AtomicLong();
    protected final AtomicLong deletes = new AtomicLong();

    protected RedisCacheStore(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Number of keys held by the server.
     */
    protected abstract long keyCount();

    @Override
    public Stats getStats() {
        return new Stats(name, keyCount(), hits.get(), misses.get(), writes.get(), deletes.get());
    }
}
