/*
 * Tells the entity store's cache how to hold AccountEntity: its cache name, the entity class, a
 * local time-to-live, a bucket size and life, and the cache family. Every value is a constant.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.cache.CacheObjectKeyBucket;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;

/**
 * Cache settings for AccountEntity, in the ACCOUNT cache family: accounts are read on every
 * authentication and token check.
 */
public class AccountEntityCacheConfiguration implements CacheConfiguration<AccountEntity> {
    private static final String NAME = "AccountEntity";
    /** Local cache TTL in seconds */
    private static final int LOCAL_CACHE_TTL = 5 * 60;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Class<AccountEntity> getType() {
        return AccountEntity.class;
    }

    @Override
    public int getLocalCacheTtlInSeconds() {
        // Returns 300, that is 5 × 60 seconds.
        return LOCAL_CACHE_TTL;
    }

    /**
     * Size and life are fixed constants, so changing either changes caching for every
     * AccountEntity.
     */
    @Override
    public CacheObjectKeyBucket.Size getBucketSize() {
        return CacheObjectKeyBucket.Size.MEDIUM;
    }

    @Override
    public CacheObjectKeyBucket.Life getExpiry() {
        return CacheObjectKeyBucket.Life.LONG;
    }

    @Override
    public CacheFamily getCacheFamily() {
        return CacheFamily.ACCOUNT;
    }
}
