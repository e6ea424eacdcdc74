/*
 * Supplies the entity store's cache settings for BackendEntity objects: a fixed cache name, the
 * entity class, a local time to live, a large key bucket, long expiry and the backend cache
 * family. Every getter returns a constant, so the settings are the same on every call.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendEntity;
import com.appdynamics.platform.services.cache.CacheObjectKeyBucket;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;

public class BackendEntityCacheConfiguration implements CacheConfiguration<BackendEntity> {
    private static final String NAME = "BackendEntity";
    /**
     * Returned by getLocalCacheTtlInSeconds, so 300 means five minutes.
     */
    private static final int LOCAL_CACHE_TTL = 300;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Class<BackendEntity> getType() {
        return BackendEntity.class;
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
    public CacheConfiguration.CacheFamily getCacheFamily() {
        return CacheFamily.BACKEND;
    }

}
