package com.appdynamics.platform.services.cache;

import com.appdynamics.platform.services.common.interning.InternedObjectsStore;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

/**
 * wrapped ConcurrentHashMap to be thread safe.
 *
 * @param <K>
 */
public class ReferenceCountMap<K> implements Serializable {
    /**
     * Counts per key; every update goes through compute, so concurrent adds and subtracts on one
     * key are applied one at a time and none are lost.
     */
    private final ConcurrentHashMap<K, Integer> map = new ConcurrentHashMap<>();

    /**
     * Add delta to the Integer value, if the key is not present mapping is not created.
     *
     * @param key              Key whose value is to be added with delta.
     * @param valueToBeAdded the value to be added.
     * @return returns new value or null.   May return null if a computed value is null,
     *         resulting in the removal (or no-op) of key from map;
     *         May also throw an (unchecked) exception if remapping function does so,
     *         in which case the mapping is unchanged.
     */
    public Integer addDeltaIfPresent(final K key, final int valueToBeAdded) {
        // Returning null for an absent key leaves it absent, so this never creates a mapping. A
        // present 3 plus 2 stores 5, and results of zero or below are kept. The int sum wraps
        // silently on overflow.
        return map.compute(key, new BiFunction<K, Integer, Integer>() {
            @Override
            public Integer apply(K key, Integer origVal) {
                if (origVal != null) {
                    return InternedObjectsStore.intern(origVal + valueToBeAdded);
                }
                return null;
            }
        });
    }

    /**
     * Add delta to the Integer value, if the key is not present mapping is created.
     *
     * @param key              Key whose value is to be added with delta.
     * @param valueToBeAdded The value which has to be added.
     * @return returns new value or null.   May return null if a computed value is null,
     *          resulting in the removal (or no-op) of key from map;
     *         May also throw an (unchecked) exception if remapping function does so,
     *          in which case the mapping is unchanged.
     */
    public Integer addDelta(final K key, final int valueToBeAdded) {
        return map.compute(key, new BiFunction<K, Integer, Integer>() {
            @Override
            public Integer apply(K key, Integer origVal) {
                if (origVal == null) {
                    // An absent key counts as 0, so addDelta(k, 2) on a new key stores 2.
                    origVal = 0;
                }
                return InternedObjectsStore.intern(origVal + valueToBeAdded);
            }
        });
    }


    /**
     * Decrements a present key. A result of zero or less removes the key and returns null: 3 minus
     * 5 removes it, while 3 minus 1 stores 2. An absent key stays absent.
     */
    public Integer subtract(final K key, final int valueToBeDecrement) {

        return map.compute(key, new BiFunction<K, Integer, Integer>() {
            @Override
            public Integer apply(K key, Integer origVal) {
                // decrement only if map has key
                if (origVal != null) {
                    origVal -= valueToBeDecrement;
                    // only return positive values
                    if (origVal > 0) {
                        return InternedObjectsStore.intern(origVal);
                    }
                }
                // remove key when value is 0 or less
                return null;
            }
        });

    }

    public Integer remove(K key) {
        return map.remove(key);
    }

    /**
     * This is a live view of the map, so removing a key from it removes the mapping.
     */
    public Set<K> keySet() {
        return map.keySet();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    public Integer get(final K key) {
        return map.get(key);
    }

    /**
     * Stores the value as given, without interning and without the rule in subtract that keeps
     * only counts above zero.
     */
    public void put(K key, Integer value) {
        map.put(key, value);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

}
