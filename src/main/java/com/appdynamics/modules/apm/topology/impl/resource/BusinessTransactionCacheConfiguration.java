/*
 * Supplies fixed cache settings for business transaction entities: the cache name and entity
 * class, a local TTL, a large key bucket, long expiry and the business transaction cache family.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity;
import com.appdynamics.platform.services.cache.CacheObjectKeyBucket;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;

public class BusinessTransactionCacheConfiguration implements CacheConfiguration<BusinessTransactionEntity> {

    private static final String NAME = "BusinessTransactionEntity";
    /**
     * Seconds, as returned by getLocalCacheTtlInSeconds, so local entries live for five minutes.
     */
    private static final int LOCAL_CACHE_TTL = 300;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Class<BusinessTransactionEntity> getType() {
        return BusinessTransactionEntity.class;
    }

    @Override
    public int getLocalCacheTtlInSeconds() {
        return LOCAL_CACHE_TTL;
    }

    /**
     * Each getter returns a constant, so the settings are the same on every call.
     */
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
        return CacheFamily.BUSINESS_TRANSACTION;
    }
}
