package com.appdynamics.metadata.cache.entitycache;

import com.fenvetra.ee.controller.api.constants.EntityType;

/**
 * Implementations fill the entity cache from the database, either completely or for one entity
 * type.
 */
public interface IMetadataCacheLoader {

    /**
     * Pre-loads cache with data from the database, logs on failure. If @param reload is true, cache will be refreshed
     * with newest data.
     */
    void loadEntityCache(boolean reload);

    /**
     * Pre-loads cache with data from the database for particular entity type, logs on failure.
     * Cache will be refreshed by new data.
     */
    boolean loadEntityCacheByEntityType(EntityType entityType);

}
