/*
 * Describes how MachineEntity objects are cached: a fixed name, a 300-second local TTL, a large
 * key bucket with long expiry, and the machine cache family. Every getter returns a constant, so
 * instances hold no state and all of them behave the same.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineEntity;
import com.appdynamics.platform.services.cache.CacheObjectKeyBucket;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;

/**
 * Machine cache configuration
 */
public class MachineEntityCacheConfiguration implements CacheConfiguration<MachineEntity> {

    private static final String NAME = "MachineEntity";
    /**
     * Time in seconds, returned by getLocalCacheTtlInSeconds and printed by toString.
     */
    private static final int LOCAL_CACHE_TTL = 300;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Class<MachineEntity> getType() {
        return MachineEntity.class;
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
        return CacheFamily.MACHINE;
    }

    @Override
    public String toString() {
        // The TTL is printed under both localCacheTTL and localCacheReadTtlInSeconds. Both come
        // from LOCAL_CACHE_TTL, so the two values always match (300).
        final StringBuilder sb = new StringBuilder("MachineEntityCacheConfiguration{");
        sb.append("name='").append(NAME).append('\'');
        sb.append(", localCacheTTL=").append(LOCAL_CACHE_TTL);
        sb.append(", type=").append(getType());
        sb.append(", localCacheReadTtlInSeconds=").append(getLocalCacheTtlInSeconds());
        sb.append(", bucketSize=").append(getBucketSize());
        sb.append(", expiry=").append(getExpiry());
        sb.append(", cacheFamilyShortName='").append(getCacheFamily()).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
