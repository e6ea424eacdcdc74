package com.appdynamics.platform.services.cache;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

/**
 * Immutable copies of sets that use the smallest representation for their size: the shared empty
 * set, a singleton, or an immutable hash set.
 */
public final class ImmutableOptimizedSet {

    private ImmutableOptimizedSet() {
    }

    public static <E> Set<E> of(Set<E> set) {
        if (set == null || set.isEmpty()) {
            return Collections.emptySet();
        }
        if (set.size() == 1) {
            return Collections.singleton(set.iterator().next());
        }
        return ImmutableSet.copyOf(set);
    }
}
