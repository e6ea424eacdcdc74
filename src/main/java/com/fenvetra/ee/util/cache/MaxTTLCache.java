package com.fenvetra.ee.util.cache;

import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Map whose entries expire a fixed time after their insertion. Putting a key again resets its
 * timestamp. Expired entries are dropped lazily by get and remove, and by sweeps run from put.
 */
public class MaxTTLCache <K, V> {
    public static final int MAX_PUTS_BEFORE_REAP = 10;
    /** A threadsafe map of the wrapped values */
    private final Map<K,ValueWrapper<V>> cache;
    /** The max-time-to-live in milliseconds, use to keep this at the reference level and not have to recompute it all the time */
    private final long maxTTLMSec;

    /** A lock used to serialize access to the counter, so counter updates are thread safe */
    private final Object counterLock = new Object();
    /** The number of calls to {@link #put} that have been done, this is used to decide when to reap */
    private int counter;

    public MaxTTLCache(int maxTimeToLiveSeconds) {
        cache = Collections.synchronizedMap(new HashMap<K,ValueWrapper<V>>());
        if (maxTimeToLiveSeconds < 1) {
            throw new IllegalArgumentException("max ttl must be at least 1 sec: " + maxTimeToLiveSeconds);
        }
        // Converts seconds to milliseconds, for example 30 becomes 30000. The 1000L keeps the
        // multiply in long; 3,000,000 seconds would overflow int.
        maxTTLMSec = maxTimeToLiveSeconds * 1000L;
    }

    /**
     * Retrieve the value associated with the given key
     * @param key
     * @return
     */
    public V get(K key) {
        ValueWrapper<V> valueWrapper = cache.get(key);
        if (valueWrapper != null) {
            // The comparison is strict, so an entry exactly maxTTLMSec old is still returned.
            if ((ClockUtils.getCurrentTime() - valueWrapper.getInsertTimestamp() > maxTTLMSec)) {
                cache.remove(key);
            } else {
                return valueWrapper.getValue();
            }
        }

        // If there is nothing in the cache, or the value has expoired, then return null
        return null;
    }

    /**
     * Put the given key/value into the cache.
     * @param key
     * @param value
     */
    public void put(K key, V value) {
        // Null values are refused because get returns null to mean absent or expired, so a stored
        // null could not be told apart.
        if (key == null) {
            throw new NullPointerException("key is null");
        } else if (value == null) {
            throw new NullPointerException("value is null");
        }
        cache.put(key, new ValueWrapper<V>(ClockUtils.getCurrentTime(), value));

        // Periodically check to see if we need to reap the cache for expired entries
        boolean reapCache = false;
        // Only the reap decision is made under counterLock; the sweep itself runs outside it.
        synchronized (counterLock) {
            if (counter++ % MAX_PUTS_BEFORE_REAP == 0) {
                counter = 0;
                reapCache = true;
            }
        }

        if (reapCache) {
            // While the sweep holds this lock, every other cache call waits for it.
            synchronized (cache) { // have to lock (unfortunately) on the cache because we are about to iterate over it
                Iterator<Map.Entry<K,ValueWrapper<V>>> iter = cache.entrySet().iterator();

                // The time is read once so all entries are judged against the same instant.
                final long currentTime = ClockUtils.getCurrentTime();
                final long maxTTL = maxTTLMSec;

                while (iter.hasNext()) {
                    Map.Entry<K,ValueWrapper<V>> entry = iter.next();
                    ValueWrapper<V> valueWrapper = entry.getValue();
                    if ((currentTime - valueWrapper.getInsertTimestamp() > maxTTL)) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Return true iff there is a non-expired entry in the cache for this key, otherwise returns false
     * @param key
     */
    public boolean containsKey(K key) {
        // Like get, this evicts the entry if it has expired.
        return get(key) != null;
    }

    /**
     * Remove the value associated with the given key, and return it if it is not expired.
     * @param key
     */
    public V remove(K key) {
        ValueWrapper<V> valueWrapper = cache.remove(key);
        // The entry is always removed, but an expired one returns null.
        if (valueWrapper == null || (ClockUtils.getCurrentTime() - valueWrapper.getInsertTimestamp()) > maxTTLMSec) {
            return null;
        } else {
            return valueWrapper.getValue();
        }
    }

    public int size() {
        // Counts expired entries that have not been removed yet.
        return cache.size();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner classes
    ///////////////////////////////////////////////////////////////////////////

    /**
     * A private inner class used to expire values after a given ttl
     */
    private static class ValueWrapper<V> {
        /** When the value was added into the cache */
        private final long insertTimestamp;
        /** The cache value */
        private final V value;

        public ValueWrapper(long insertTimestamp, V value) {
            this.insertTimestamp = insertTimestamp;
            this.value = value;
        }

        /** Return when this value was inserted into the cache */
        public long getInsertTimestamp() {
            return insertTimestamp;
        }

        public V getValue() {
            return value;
        }
    }
}
