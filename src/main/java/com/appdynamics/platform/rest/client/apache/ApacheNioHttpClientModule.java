/*
 * Builds a Guice module that binds one ApacheNioHttpClient, made from a name, a RestClientConfig
 * and an optional ThreadFactory gathered through a fluent Builder. The Builder only collects
 * values. build() hands the Builder to the private constructor, which rejects a missing config.
 * configure() later creates the client from the stored fields.
 */
package com.appdynamics.platform.rest.client.apache;

import com.appdynamics.platform.rest.client.RestClientConfig;
import com.google.inject.AbstractModule;

import java.util.concurrent.ThreadFactory;

/**
 * Binds an ApacheNioHttpClient built from the given configuration.
 */
public class ApacheNioHttpClientModule extends AbstractModule {

    private final String name;
    private final String group;
    private final RestClientConfig config;
    private final ThreadFactory threadFactory;

    /**
     * Checking config here makes build() fail at once rather than when an injector runs
     * configure(); name, group and threadFactory may all stay null.
     */
    private ApacheNioHttpClientModule(Builder builder) {
        if (builder.config == null) {
            throw new NullPointerException("config");
        }
        this.name = builder.name;
        this.group = builder.group;
        this.config = builder.config;
        this.threadFactory = builder.threadFactory;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * group is stored only for callers of this getter; configure() never reads it.
     */
    public String getGroup() {
        return group;
    }

    @Override
    protected void configure() {
        // toInstance binds the one client created during this configure() call, so every injection
        // from that injector shares it.
        bind(ApacheNioHttpClient.class).toInstance(new ApacheNioHttpClient(name, config, threadFactory));
    }

    public static class Builder {
        private String name;
        private String group;
        private RestClientConfig config;
        private ThreadFactory threadFactory;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder group(String group) {
            this.group = group;
            return this;
        }

        public Builder config(RestClientConfig config) {
            this.config = config;
            return this;
        }

        public Builder threadFactory(ThreadFactory threadFactory) {
            this.threadFactory = threadFactory;
            return this;
        }

        public ApacheNioHttpClientModule build() {
            return new ApacheNioHttpClientModule(this);
        }
    }
}
