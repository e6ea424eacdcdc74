/*
 * Each method is a one-line forward to the same-named method of the injected configuration
 * manager. No default, range check or caching is added here, so whatever the manager returns,
 * including zero or a negative number, reaches the caller as is. Nothing is stored, so the class
 * holds no state beyond the manager reference.
 */
package com.appdynamics.apm.federation.impl;

import com.appdynamics.apm.federation.api.FederationConfigurationService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

/**
 * Reads the federation settings from the controller configuration, on every call, so changed
 * settings apply without a restart.
 */
public class FederationConfigurationServiceImpl implements FederationConfigurationService {

    private final IConfigurationManagerInternal configurationManager;

    @Inject
    public FederationConfigurationServiceImpl(IConfigurationManagerInternal configurationManager) {
        this.configurationManager = configurationManager;
    }

    /**
     * Read anew on every call, so two calls can see different values if the configuration changed
     * between them.
     */
    @Override
    public long getFederatedEntityStatusUpdatingPeriod() {
        return configurationManager.getFederatedEntityStatusUpdatingPeriod();
    }

    @Override
    public boolean isFetchFederatedEntityStatusInParallelEnabled() {
        return configurationManager.isFetchFederatedEntityStatusInParallelEnabled();
    }

    /**
     * No lower bound is enforced here, so a caller comparing a friend count against this must
     * handle 0 itself.
     */
    @Override
    public int getMaxFederationFriendConfigurationsPermitted() {
        return configurationManager.getMaxFederationFriendConfigurationsPermitted();
    }

    @Override
    public int getMaxOutstandingSelfBackendResolutionsPerFriend() {
        return configurationManager.getMaxOutstandingSelfBackendResolutionsPerFriend();
    }

    /**
     * Cache size, duration and enabled flag are three separate reads, so a caller reading all
     * three can see them from different moments of the configuration.
     */
    @Override
    public long getFederatedBackendResolutionCacheSize() {
        return configurationManager.getFederatedBackendResolutionCacheSize();
    }

    @Override
    public long getFederatedBackendResolutionCacheDurationInMinutes() {
        return configurationManager.getFederatedBackendResolutionCacheDurationInMinutes();
    }

    @Override
    public boolean isFederatedBackendResolutionCacheEnabled() {
        return configurationManager.isFederatedBackendResolutionCacheEnabled();
    }

    @Override
    public long getFederatedResolvedExternalMetadataEntityResolutionCacheSize() {
        return configurationManager.getFederatedResolvedExternalMetadataEntityResolutionCacheSize();
    }

    @Override
    public int getFederatedEntityStatusUpdatingBatchSize() {
        return configurationManager.getFederatedEntityStatusUpdatingBatchSize();
    }

    @Override
    public int getFederatedEntityResolutionMaxRequestTries() {
        return configurationManager.getFederatedEntityResolutionMaxRequestTries();
    }

    @Override
    public int getAccountInfoVsUnresolvedFederationEntitiesQueueSize() {
        return configurationManager.getAccountInfoVsUnresolvedFederationEntitiesQueueSize();
    }

    @Override
    public int getFederationThreadPoolSize() {
        return configurationManager.getFederationThreadPoolSize();
    }

    @Override
    public int getNumThreadsForFetchingFederatedEntitiesHealth() {
        return configurationManager.getNumThreadsForFetchingFederatedEntitiesHealth();
    }

    /**
     * The per-route and total connection limits are read separately, and nothing here checks that
     * the per-route limit is at most the total.
     */
    @Override
    public int getFederationMaximumConnectionsPerRoute() {
        return configurationManager.getFederationMaximumConnectionsPerRoute();
    }

    @Override
    public int getFederationMaximumConnectionsTotal() {
        return configurationManager.getFederationMaximumConnectionsTotal();
    }

    /**
     * Both timeouts come back as int, with no check here for zero or negative values.
     */
    @Override
    public int getFederationResourceReadTimeOutMs() {
        return configurationManager.getFederationResourceReadTimeOutMs();
    }

    @Override
    public int getFederationResourceConnectTimeOutMs() {
        return configurationManager.getFederationResourceConnectTimeOutMs();
    }
}
