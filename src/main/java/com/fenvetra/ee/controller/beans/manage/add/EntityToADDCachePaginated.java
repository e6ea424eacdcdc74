/*
 * Caches paginated lists of application diagnostic data ids linked to one config entity. A
 * caller's get builds a key from the entity and the page window and asks a Guava LoadingCache for
 * it. On a miss, the loader runs a JPQL query on the entity manager bound to the calling thread.
 * Entries are shared across callers and live briefly, so reads may lag recent mapping changes by
 * up to the expiry times.
 */
package com.fenvetra.ee.controller.beans.manage.add;

import com.appdynamics.platform.persistence.EntityManagerInterceptor;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataConfigMapEntity;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;
import javax.persistence.Query;

@Singleton
public class EntityToADDCachePaginated {
    private static final int MAX_CACHE_ENTRIES = 100;
    private static final int WRITE_TTL_SECS = 30;
    private static final int READ_TTL_SECS = 10;
    /**
     * An entry is dropped 10 seconds after its last read or 30 seconds after loading, whichever
     * comes first, so even a hot entry is reloaded at least every 30 seconds; above 100 entries
     * the cache evicts to stay bounded.
     */
    private final LoadingCache<EntityToADDCachePaginatedKey, List<Long>> cache =
        CacheBuilder.newBuilder()
        .maximumSize(MAX_CACHE_ENTRIES)
        .expireAfterWrite(WRITE_TTL_SECS, TimeUnit.SECONDS)
        .expireAfterAccess(READ_TTL_SECS, TimeUnit.SECONDS)
        .build(createCacheLoader());

    @Inject
    public EntityToADDCachePaginated() {

    }

    private CacheLoader<EntityToADDCachePaginatedKey, List<Long>> createCacheLoader() {
            return new CacheLoader<EntityToADDCachePaginatedKey, List<Long>>() {
                @Override
                public List<Long> load(EntityToADDCachePaginatedKey key) throws Exception {
                    // Distinct ids sorted ascending give each offset a stable meaning: with
                    // startPosition 20 and maxResults 10 the page holds the 21st to 30th distinct
                    // id; the entity type is quoted as text while the entity id goes in unquoted.
                    Query query = getEntityManager().createQuery(
                            "select distinct e.applicationDiagnosticData.id from " + ApplicationDiagnosticDataConfigMapEntity.class.getSimpleName() +
                                    " e where  e.configEntityType = '" + key.getEntityDefinition().getEntityType() + "'" +
                                    " AND e.configEntityId = " + key.getEntityDefinition().getEntityId() +
                                    " order by e.applicationDiagnosticData.id"
                    );
                    return query.setFirstResult(key.getStartPosition())
                            .setMaxResults(key.getMaxResults())
                            .getResultList();

                }
            };
    }

    /**
     * Guava runs the loader on the thread calling get, so the query uses that caller's
     * thread-local entity manager; overriding this supplies another manager.
     */
    protected EntityManager getEntityManager() {
           return EntityManagerInterceptor.getThreadLocalEntityManager();
    }

    public List<Long> get(EntityDefinition configEntity, int startPosition, int maxResults) {
        EntityToADDCachePaginatedKey cacheKey = new EntityToADDCachePaginatedKey(configEntity, startPosition, maxResults);
        try {
            return this.cache.get(cacheKey);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }


}
