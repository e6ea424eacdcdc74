/*
 * Describes how TierEntity objects are cached by the entity store. It gives a fixed cache name,
 * the entity class, a local time-to-live, a large key bucket and long expiry, all under the tier
 * cache family.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity;
import com.appdynamics.platform.services.cache.CacheObjectKeyBucket;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;

public class TierEntityCacheConfiguration implements CacheConfiguration<TierEntity> {

    private static final String NAME = "TierEntity";
    /**
     * Read as seconds through getLocalCacheTtlInSeconds, so 300 keeps a local copy for five
     * minutes.
     */
    private static final int LOCAL_CACHE_TTL = 300;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Class<TierEntity> getType() {
        return TierEntity.class;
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
        return CacheFamily.TIER;
    }
}
