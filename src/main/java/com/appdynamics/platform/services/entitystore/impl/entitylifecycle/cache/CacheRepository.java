package com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache;

import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.google.common.base.Optional;

/**
 * (internal) CacheRepository keeps track of various caches based on type
 */
public interface CacheRepository {

    /**
     * Initialize the cache at startup for the given configurations
     *
     * @param cacheConfiguration configurations for the cache
     */
    void initializeForType(CacheConfiguration cacheConfiguration);


    /**
     * Get the id cache for the given type, returns absent if not configured
     *
     *
     * @param type entity type
     * @return the id cache
     */
    Optional<? extends StoreBackedCache<EntityReference<?>, Entity<?, ?>>> getIdCache(Class<?> type);

    /**
     * Get the natural key cache for the given type, returns absent if not configured
     *
     * @param type entity type
     * @return the naturalKey cache
     */
    Optional<? extends StoreBackedCache<EntityNaturalReference<?>, EntityReference<?>>> getNaturalKeyCache(Class<?> type);

    /**
     * clear all caches
     */
    void clearAllCaches();

    /**
     * Clear the caches for entries for a given type
     */
    void clearCaches(Class<?> type);
}
