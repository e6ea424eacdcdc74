/*
 * Declares the administrative contract for a set of caches. It covers a verification-failure flag
 * with its stored exception, statistics and reset, an initialized flag, clearing every cache or
 * the cache for one entity type, switching the cache implementation type (reporting success as a
 * boolean), and metric reporting.
 */
package com.appdynamics.metadata.cache;

import com.appdynamics.platform.services.cache.CacheImplType;
import com.appdynamics.platform.services.cache.Stats;
import com.fenvetra.ee.controller.api.constants.EntityType;

/**
 * Cache Admin interface
 *
 */
public interface CacheAdmin {
    void clearVerificationFailed();
    boolean isVerificationFailed();

    Exception getAnyVerificationException();

    Stats[] getStats();
    void reset();

    Boolean isInitialized();
    void setInitialized(boolean initialized);

    void clearAllCaches();
    void clearCache(EntityType entityType);

    boolean moveToCacheImplType(CacheImplType cacheImplType);
    void reportMetrics();
}
