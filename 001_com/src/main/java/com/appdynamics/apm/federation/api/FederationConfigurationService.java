package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.util.collections.bounded.SharedBoundedConcurrentHashMap;
import java.util.Set;

public interface FederationConfigurationService {

    long getFederatedEntityStatusUpdatingPeriod();

    boolean isFetchFederatedEntityStatusInParallelEnabled();

    int getMaxFederationFriendConfigurationsPermitted();

    int getMaxOutstandingSelfBackendResolutionsPerFriend();

    long getFederatedBackendResolutionCacheSize();

    long getFederatedBackendResolutionCacheDurationInMinutes();

    boolean isFederatedBackendResolutionCacheEnabled();

    long getFederatedResolvedExternalMetadataEntityResolutionCacheSize();

    int getFederatedEntityStatusUpdatingBatchSize();

    int getFederatedEntityResolutionMaxRequestTries();

    SharedBoundedConcurrentHashMap<String, Set<FederationEntityDefinition>> getAccountInfoVsUnresolvedFederationEntitiesQueueSize();

    int getFederationThreadPoolSize();

    int getNumThreadsForFetchingFederatedEntitiesHealth();

    int getFederationMaximumConnectionsPerRoute();

    int getFederationMaximumConnectionsTotal();

    int getFederationResourceReadTimeOutMs();

    int getFederationResourceConnectTimeOutMs();
}
