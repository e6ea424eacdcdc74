/*
 * Adds initialization and cache invalidation per federated app id to the public fetcher contract.
 */
package com.appdynamics.apm.federation.api;

public interface IAsyncFederatedEntityHealthFetcherInternal extends IAsyncFederatedEntityHealthFetcher {

    void init();

    void invalidateCache(Long federatedAppId);
}
