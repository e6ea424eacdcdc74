/*
 * Binds the cache factory according to a runtime flag and binds the cache repository to its
 * implementation.
 */
package com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache;

import com.appdynamics.platform.services.cache.CacheImplType;
import com.appdynamics.platform.services.config.Flags;
import com.appdynamics.platform.services.config.FlagsImpl;
import com.google.inject.AbstractModule;

public class EntityStoreCachingModule extends AbstractModule {
    @Override
    protected void configure() {
        Flags flags = FlagsImpl.getInstance();
        // Only an exact match on the REDISBACKED name selects the Redis factory; any other value,
        // including null, selects the no-store factory.
        if (CacheImplType.REDISBACKED.name().equals(flags.getCacheImplementationType())) {
            bind(CacheFactory.class).to(DefaultCacheFactory.class);
        } else {
            bind(CacheFactory.class).to(NoCacheStoreCacheFactory.class);
        }

        bind(CacheRepository.class).to(CacheRepositoryImpl.class);
    }
}
