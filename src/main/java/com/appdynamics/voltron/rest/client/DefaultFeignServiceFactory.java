package com.appdynamics.voltron.rest.client;

import com.google.inject.Inject;

import feign.Feign;

/**
 * This is the default implementation of the service factory; you usually shouldn't need to override it
 */
class DefaultFeignServiceFactory implements FeignServiceFactory {
    private final String url;
    private final Feign.Builder feignBuilder;


    @Inject
    DefaultFeignServiceFactory(@RestClientBaseUrl String url, @VoltronFeign Feign.Builder feignBuilder) {
        this.url = url;
        this.feignBuilder = feignBuilder;
    }

    @Override
    public <T> T makeServiceProxyFor(Class<T> serviceInterface, String path) {
        // Plain concatenation with no separator added, so either the base URL or the path must
        // carry the slash. An empty path targets the base URL itself.
        return feignBuilder.target(serviceInterface, this.url + path);
    }
}
