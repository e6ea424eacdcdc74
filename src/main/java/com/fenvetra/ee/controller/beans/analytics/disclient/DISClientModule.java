/*
 * Guice module that wires DISClient to DISRestClient. It installs an Apache NIO HTTP client module
 * built from the stored name, group, config and thread factory. It also binds the given
 * DISEndpointSupplier instance so the client can resolve per-account endpoints.
 */
package com.fenvetra.ee.controller.beans.analytics.disclient;

import com.appdynamics.platform.rest.client.RestClientConfig;
import com.appdynamics.platform.rest.client.apache.ApacheNioHttpClientModule;
import com.google.inject.AbstractModule;

import java.beans.ConstructorProperties;
import java.util.concurrent.ThreadFactory;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DISClientModule extends AbstractModule {

    @Nullable
    private final String name;
    @Nullable
    private final String group;
    @Nonnull
    private final RestClientConfig config;
    @Nonnull
    private final DISEndpointSupplier endpointSupplier;
    @Nullable
    private final ThreadFactory ioThreadFactory;

    /**
     * Shorthand that uses the name "dis" with a null group and a null I/O thread factory.
     */
    public DISClientModule(RestClientConfig config, DISEndpointSupplier endpoints) {
        this("dis", null, config, endpoints, null);
    }

    @Override
    protected void configure() {
        install(ApacheNioHttpClientModule.builder().name(name).group(group).config(config).threadFactory(ioThreadFactory)
                .build());
        // Binds the single supplier instance passed to the constructor, so every injected
        // DISRestClient shares it.
        bind(DISEndpointSupplier.class).toInstance(endpointSupplier);
        bind(DISClient.class).to(DISRestClient.class);
    }

    @ConstructorProperties({"name", "group", "config", "endpointSupplier", "ioThreadFactory"})
    public DISClientModule(@Nullable final String name, @Nullable final String group, @Nonnull final RestClientConfig config,
            @Nonnull final DISEndpointSupplier endpointSupplier, @Nullable final ThreadFactory ioThreadFactory) {
        // Fails fast at construction for the two required arguments; name, group and thread
        // factory may be null.
        if (config == null) {
            throw new NullPointerException("config");
        }
        if (endpointSupplier == null) {
            throw new NullPointerException("endpointSupplier");
        }
        this.name = name;
        this.group = group;
        this.config = config;
        this.endpointSupplier = endpointSupplier;
        this.ioThreadFactory = ioThreadFactory;
    }
}
