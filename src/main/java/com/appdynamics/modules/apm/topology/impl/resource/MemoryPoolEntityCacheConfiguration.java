/*
 * Supplies the entity store's cache settings for MemoryPoolEntity: a cache named after the class,
 * a local TTL, a large key bucket with long expiry, and the memory-pool cache family.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MemoryPoolEntity;
import com.appdynamics.platform.services.cache.CacheObjectKeyBucket;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;

public class MemoryPoolEntityCacheConfiguration implements CacheConfiguration<MemoryPoolEntity> {

    /**
     * Resolves to "MemoryPoolEntity".
     */
    private static final String NAME = MemoryPoolEntity.class.getSimpleName();
    /**
     * In seconds, so local entries last five minutes.
     */
    private static final int LOCAL_CACHE_TTL = 300;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Class<MemoryPoolEntity> getType() {
        return MemoryPoolEntity.class;
    }

    @Override
    public int getLocalCacheTtlInSeconds() {
        return LOCAL_CACHE_TTL;
    }

    @Override
    public CacheObjectKeyBucket.Size getBucketSize() {
        return CacheObjectKeyBucket.Size.LARGE;
    }

    @Override
    public CacheObjectKeyBucket.Life getExpiry() {
        return CacheObjectKeyBucket.Life.LONG;
    }

    @Override
    public CacheFamily getCacheFamily() {
        return CacheFamily.MEMORY_POOL;
    }
}
