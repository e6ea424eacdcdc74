package com.appdynamics.platform.services.cache;

import java.util.Map;
import java.util.Set;

/**
 * Loads the values of the given keys for a cache on a miss. Keys without a value may be left out
 * of the result or mapped to null.
 */
public interface ValueLoader<K, V> {

    /**
     * Set to true on a thread while the cache verifies loaded values, so loaders skip their
     * callbacks for those loads.
     */
    ThreadLocal<Boolean> verificationMode = new ThreadLocal<>();

    Map<K, V> load(Set<K> keys);
}
