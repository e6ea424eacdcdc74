/*
 * Keeps a bounded, time-expiring in-memory map from a federated backend id to a time in
 * milliseconds. Its size limit and expiry come from configuration and are read once, when the
 * cache is built.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.federation.api.FederationConfigurationService;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

public class FederationBackendResolutionCache
{
    private final FederationConfigurationService configurationService;
    private final Cache<Long, Long> backendResolutionCache;

    @Inject
    FederationBackendResolutionCache(FederationConfigurationService configurationService)
    {
        this.configurationService = configurationService;

        // Entries expire a fixed number of minutes after they were last written, not after they
        // were last read. Once the size limit is reached, Guava evicts entries.
        this.backendResolutionCache = CacheBuilder.newBuilder().maximumSize(configurationService
            .getFederatedBackendResolutionCacheSize()).expireAfterWrite(configurationService
            .getFederatedBackendResolutionCacheDurationInMinutes(), TimeUnit.MINUTES).build();
    }

    /**
     * Returns null when the id was never stored, was invalidated, has expired or was evicted.
     */
    public Long getIfPresent(Long federatedBackendId)
    {
        return backendResolutionCache.getIfPresent(federatedBackendId);
    }

    public void put(Long federatedBackendId, Long timeInMillies)
    {
        backendResolutionCache.put(federatedBackendId, timeInMillies);
    }

    public void invalidate(Long federatedBackendId)
    {
        backendResolutionCache.invalidate(federatedBackendId);
    }

    /**
     * This reads the configuration on every call, unlike the size and duration. The cache is built
     * whether or not it is enabled, so callers must check this themselves.
     */
    public boolean isEnabled()
    {
        return configurationService.isFederatedBackendResolutionCacheEnabled();
    }
}
