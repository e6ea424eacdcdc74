package com.appdynamics.apm.federation.api;

public interface IAsyncFederatedEntityHealthFetcherInternal {

    void init();

    void invalidateCache(Long federatedAppId);
}
