/*
 * Cache settings for ApplicationEntity, naming the cache and choosing a five-minute local TTL, a
 * large key bucket, a long expiry and the application cache family.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity;
import com.appdynamics.platform.services.cache.CacheObjectKeyBucket;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;

public class ApplicationEntityCacheConfiguration implements
        CacheConfiguration<ApplicationEntity> {
    private static final String NAME = "ApplicationEntity";
    /** Local cache TTL in seconds */
    private static final int LOCAL_CACHE_TTL = 5 * 60;
    
    @Override
    public String getName() {
        return NAME;
    }
    
    @Override
    public Class<ApplicationEntity> getType() {
        return ApplicationEntity.class;
    }

    @Override
    public int getLocalCacheTtlInSeconds() {
        // 5 * 60 gives 300 seconds.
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
        return CacheFamily.APPLICATION;
    }
}
