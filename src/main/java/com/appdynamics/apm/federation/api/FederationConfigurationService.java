/*
 * Exposes the tunable settings of federation. These cover status refresh period and batch size,
 * the parallel fetch switch, caps on friends and outstanding resolutions, and backend resolution
 * cache settings. They also cover retry count, queue and thread pool sizes, and HTTP connection
 * pool and timeout values.
 */
package com.appdynamics.apm.federation.api;

public interface FederationConfigurationService {

    long getFederatedEntityStatusUpdatingPeriod();

    boolean isFetchFederatedEntityStatusInParallelEnabled();

    int getMaxFederationFriendConfigurationsPermitted();

    int getMaxOutstandingSelfBackendResolutionsPerFriend();

    long getFederatedBackendResolutionCacheSize();

    /**
     * The cache duration is in minutes, while the two timeouts at the end are in milliseconds.
     */
    long getFederatedBackendResolutionCacheDurationInMinutes();

    boolean isFederatedBackendResolutionCacheEnabled();

    long getFederatedResolvedExternalMetadataEntityResolutionCacheSize();

    int getFederatedEntityStatusUpdatingBatchSize();

    int getFederatedEntityResolutionMaxRequestTries();

    int getAccountInfoVsUnresolvedFederationEntitiesQueueSize();

    int getFederationThreadPoolSize();

    int getNumThreadsForFetchingFederatedEntitiesHealth();

    int getFederationMaximumConnectionsPerRoute();

    int getFederationMaximumConnectionsTotal();

    int getFederationResourceReadTimeOutMs();

    int getFederationResourceConnectTimeOutMs();
}
