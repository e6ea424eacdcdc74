/*
 * Builds a RedisStoreBackedCollectionsCache named "test" with an in-memory loader and a 60-second
 * local read TTL, then reads two keys: one the loader maps to null and one it maps to a
 * single-element set.
 */
package com.appdynamics.platform.services.cache;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.testng.annotations.Test;

/**
 * A key the value loader finds no elements for reads as the empty set.
 */
public class RedisStoreBackedCollectionsCacheTest {

    @Test
    public void keyWithoutElementsReadsAsEmptySet() {
        ValueLoader<Long, Set<Long>> loader = keys -> {
            Map<Long, Set<Long>> loaded = new HashMap<>();
            // A null value, not a missing key: the cache must turn it into an empty set, or the
            // isEmpty call below would throw.
            loaded.put(1L, null);
            loaded.put(2L, Collections.singleton(7L));
            return loaded;
        };
        RedisStoreBackedCollectionsCache<Long, Long> cache = RedisStoreBackedCollectionsCache.Builder
                .newInstance("test")
                .valueLoader(loader)
                .localCacheReadTtlInSeconds(60)
                .build();

        assertTrue(cache.get(1L).isEmpty());
        // Set equality compares elements only, so any Set holding just 7 passes.
        assertEquals(cache.get(2L), Collections.singleton(7L));
    }
}
