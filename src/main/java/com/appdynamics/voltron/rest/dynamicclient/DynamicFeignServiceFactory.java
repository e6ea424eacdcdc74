/*
 * Builds Feign client proxies whose base URL is chosen from configuration when a request is made,
 * not fixed when the proxy is created, by pairing the shared injected builder with targets from
 * DynamicTargetFactory.
 */
package com.appdynamics.voltron.rest.dynamicclient;

import com.appdynamics.voltron.rest.client.FeignServiceFactory;
import com.appdynamics.voltron.rest.client.VoltronFeign;
import com.google.inject.Inject;

import feign.Feign;

public class DynamicFeignServiceFactory implements FeignServiceFactory {
    private final Feign.Builder feignBuilder;
    private final DynamicTargetFactory dynamicTargetFactory;

    @Inject
    DynamicFeignServiceFactory(@VoltronFeign Feign.Builder feignBuilder,
                                      DynamicTargetFactory dynamicTargetFactory) {
        this.feignBuilder = feignBuilder;
        this.dynamicTargetFactory = dynamicTargetFactory;
    }

    @Override
    public <T> T makeServiceProxyFor(Class<T> serviceInterface, String path) {
        // The target supplies both the interface type and its URL, so every proxy reuses the same
        // builder settings.
        return feignBuilder.target(dynamicTargetFactory.createTarget(serviceInterface));
    }
}
