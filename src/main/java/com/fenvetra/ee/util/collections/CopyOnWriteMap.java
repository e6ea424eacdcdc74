/*
 * Keeps one volatile reference to an unmodifiable snapshot. Reads dereference it once without
 * locking. Synchronized writers copy the snapshot into a new HashMap, change the copy and swap the
 * reference, so a reader sees either the old map or the new one, never one half changed.
 */
package com.fenvetra.ee.util.collections;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Thread safe map for many reads and few writes: each write copies the map, reads use the
 * current copy without locking.
 */
public class CopyOnWriteMap<K, V> extends AbstractMap<K, V>
{
    /**
     * Starts as the shared empty map. It is only ever replaced, never mutated, so the volatile
     * write is what publishes each change.
     */
    private volatile Map<K, V> map = Collections.emptyMap();

    @Override
    public V get(Object key)
    {
        return map.get(key);
    }

    @Override
    public boolean containsKey(Object key)
    {
        return map.containsKey(key);
    }

    @Override
    public int size()
    {
        return map.size();
    }

    @Override
    public synchronized V put(K key, V value)
    {
        // Copying under the lock stops two concurrent puts from both copying the same snapshot and
        // losing one update.
        Map<K, V> copy = new HashMap<>(map);
        V previous = copy.put(key, value);
        map = Collections.unmodifiableMap(copy);
        return previous;
    }

    @Override
    public synchronized V remove(Object key)
    {
        // An absent key returns at once, with no copy made and no new reference published.
        if (!map.containsKey(key))
        {
            return null;
        }
        Map<K, V> copy = new HashMap<>(map);
        V previous = copy.remove(key);
        map = Collections.unmodifiableMap(copy);
        return previous;
    }

    @Override
    public synchronized void clear()
    {
        map = Collections.emptyMap();
    }

    @Override
    public Set<Entry<K, V>> entrySet()
    {
        // Iteration walks the snapshot current at this call and does not see later writes; its
        // entries cannot be changed through it.
        return map.entrySet();
    }
}
