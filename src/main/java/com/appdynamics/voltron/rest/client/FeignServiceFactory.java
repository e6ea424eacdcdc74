package com.appdynamics.voltron.rest.client;

/**
 * Creates REST client proxies for service interfaces.
 */
public interface FeignServiceFactory {

    /**
     * Returns a client for the given JAX-RS service interface whose requests go to the given path
     * below the client's base URL.
     */
    <T> T makeServiceProxyFor(Class<T> serviceInterface, String path);
}
