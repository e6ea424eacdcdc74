/*
 * Caches, per application ID, the set of business transaction IDs that dev mode has enabled. A
 * cache miss loads the set from the dev mode manager. Entries are evicted after 30 minutes without
 * access or once 1000 applications are held, and invalidateDevModeConfigCacheForApplication drops
 * one entry so the next read reloads it. It also maps a node to its application through the
 * metadata cache.
 */
package com.fenvetra.ee.controller.beans.manage.devmode;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class DevModeConfigCache {

    @Inject
    private IDevModeManagerInternal devModeManager;

    @Inject
    private IMetadataCache metadataCache;

    private static final int MAX_SIZE_FOR_CACHE = 1000;

    /**
     * Expiry is on access, so every read restarts the 30-minute clock; an application read often
     * keeps its entry and sees config changes only after an explicit invalidation.
     */
    private static final int EXPIRE_CACHE_ENTRY_TIME_MIN = 30;

    /**
     * Cache to hold Application ID vs list of Business Transaction IDs configured in Developer Mode.
     */
    private LoadingCache<Long, Set<Long>> devModeConfigCache =
            CacheBuilder.newBuilder()
                    .maximumSize(MAX_SIZE_FOR_CACHE)
                    .expireAfterAccess(EXPIRE_CACHE_ENTRY_TIME_MIN, TimeUnit.MINUTES)
                    .build(new CacheLoader<Long, Set<Long>>() {
                        @Override
                        public Set<Long> load(Long applicationId) throws ServerException {
                            return loadBTsConfiguredInDevModeForApp(applicationId);
                        }
                    });

    private Set<Long> loadBTsConfiguredInDevModeForApp(Long applicationId) throws ServerException {
        // Passing true for onlyEnabled means the cached set holds only enabled dev-mode configs.
        List<Long> btIdsInDevMode = devModeManager.getBusinessTransactionIdsInDevModeForApplication(applicationId, true);

        // A Guava loader may not return null, so a null or empty list is cached as an empty set.
        if (btIdsInDevMode == null || btIdsInDevMode.size() == 0) {
            return Collections.emptySet();
        }

        // Copied into a HashSet so callers can run contains checks per segment.
        return new HashSet<>(btIdsInDevMode);
    }

    public void invalidateDevModeConfigCacheForApplication(Long applicationId) {
        devModeConfigCache.invalidate(applicationId);
    }

    public Set<Long> getBusinessTransactionIdsInDevModeForApplication(long applicationId) throws ExecutionException {
        // A ServerException thrown by the loader reaches the caller wrapped in an
        // ExecutionException.
        return devModeConfigCache.get(applicationId);
    }

    public long getApplicationIdForNodeId(long nodeId) throws ExecutionException {
        ApplicationProto.Application application = metadataCache.getApplicationForNode(nodeId);
        // Unknown nodes map to -1, and callers then look up -1 as an application ID.
        return (application == null ? -1 : application.getId());
    }

}
