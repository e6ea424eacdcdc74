/*
 * Returns a map's value for a key, creating and inserting it if absent, so concurrent callers end
 * up with the same stored value.
 */
package com.appdynamics.voltron.utils;

import com.google.common.base.Function;

import java.util.concurrent.ConcurrentMap;

public final class ConcurrentMapUtils {
    public static <K,V> V getOrPutNew(K key, ConcurrentMap<K,V> map, Function<K, V> valueFactory) {
        V found = map.get(key);
        // Several threads may run the factory for one key at the same time; putIfAbsent stores
        // only the first value and the rest are dropped, so the factory must allow extra calls.
        if (found == null) {
            found = valueFactory.apply(key);
            V oldValue = map.putIfAbsent(key, found);
            // A non-null oldValue means another thread stored first, and its value is returned
            // instead.
            if (oldValue != null) {
                found = oldValue;
            }
        }
        return found;
    }

    private ConcurrentMapUtils() {
    }
}
