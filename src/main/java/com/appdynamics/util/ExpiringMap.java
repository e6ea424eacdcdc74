/*
 * Reports whether a key is new within a fixed interval. A size-bounded Guava cache keeps the
 * instant at which each key was loaded. An interval of zero or less disables the cache, and every
 * key then counts as expired.
 */
package com.appdynamics.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.time.Instant;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

public class ExpiringMap<K> {
    private final boolean enabled;
    private final LoadingCache<K, Instant> cache;

    public ExpiringMap(long size, long interval) {
        this.enabled = interval > 0;

        if (this.enabled) {
            cache = CacheBuilder.newBuilder()
                    .maximumSize(size)
                    .expireAfterWrite(interval, TimeUnit.MILLISECONDS)
                    .build(new CacheLoader<K, Instant>() {
                        @Override
                        public Instant load(@NotNull K key) {
                            return getCurrentTime();
                        }
                    });
        } else {
            this.cache = null;
        }
    }

    @VisibleForTesting
    public Instant getCurrentTime() {
        return Instant.now();
    }

    @VisibleForTesting
    public Instant getUnchecked(@NotNull K key) {
        return isEnabled() ? cache.getUnchecked(key) : Instant.now();
    }

    public boolean wasKeyExpired(@NotNull K key) {
        Instant now = getCurrentTime();
        Instant updateInstant = getUnchecked(key);

        // A freshly loaded instant is taken after now, so it compares equal or later and gives
        // true, while a cached one is earlier and gives false. With a 1000 ms interval, calls at
        // t, t+500 and t+1200 give true, false and true.
        return updateInstant.compareTo(now) >= 0;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
