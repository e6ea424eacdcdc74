package com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache;

import com.google.inject.Singleton;

/**
 * Use when redis cache is not configured/disabled
 */
@Singleton
public class NoCacheStoreCacheFactory extends DefaultCacheFactory {
    /**
     * Caches are still built by DefaultCacheFactory.create, just with a null store.
     */
    NoCacheStoreCacheFactory() {
        //Use when no cache is configured/disabled
        super(null);
    }
}
