/*
 * Supplies a REST client proxy by asking the injected FeignServiceFactory to build one for the
 * target interface at the path from the injected path provider. Both fields are filled by the
 * setter methods through member injection and must be set before get, otherwise get throws a
 * NullPointerException.
 */
package com.appdynamics.voltron.rest.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Provider for REST clients created by constructing service proxies.
 * 
 * @param <T> the client type
 */
class RestClientProvider<T> implements Provider<T> {
    private final Class<T> targetClass;
    /**
     * Volatile so values set by injection are seen by whichever thread later calls get.
     */
    private volatile FeignServiceFactory serviceFactory;
    private volatile Provider<String> path;


    RestClientProvider(Class<T> targetClass) {
        this.targetClass = targetClass;
    }

    @Override
    public T get() {
        // The path provider is read on each call, so a provider-bound path is resolved again each
        // time a proxy is built.
        return serviceFactory.makeServiceProxyFor(targetClass, path.get());
    }

    
    /** injection method */
    @Inject @VisibleForTesting 
    void setServiceFactory(FeignServiceFactory serviceFactory) {
        this.serviceFactory = serviceFactory;
    }
    
    
    /** injection method */
    @Inject @VisibleForTesting 
    void setPath(@RestClientPath Provider<String> path) {
        this.path = path;
    }
}
