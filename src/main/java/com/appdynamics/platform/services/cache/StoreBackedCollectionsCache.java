package com.appdynamics.platform.services.cache;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Cache whose values are sets of elements, to which elements can be added.
 */
public interface StoreBackedCollectionsCache<K, E> extends StoreBackedCache<K, Set<E>> {

    /**
     * Adds the elements to the cached set of the key. A key that is not cached is left alone, so that
     * a later get loads its complete set.
     */
    void add(K key, Collection<E> elements);

    /**
     * Adds the elements of every key of the map, as add does.
     */
    void addAll(Map<K, ? extends Collection<E>> elements);

    void remove(K key, Collection<E> elements);

    /**
     * Removes the elements from the cached set of the key, as remove does.
     */
    void invalidate(K key, Collection<E> elements);
}
