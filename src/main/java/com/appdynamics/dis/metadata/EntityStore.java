package com.appdynamics.dis.metadata;

import com.google.common.base.Optional;

/**
 * Looks up metadata entities by key for a backend (controller).
 */
public interface EntityStore<K, V> {

    Optional<V> find(String backendId, K key);
}
