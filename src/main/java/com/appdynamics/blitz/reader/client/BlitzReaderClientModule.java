/*
 * Guice module created only through its Builder. It installs an ApacheNioHttpClientModule under a
 * fixed name with the given config and thread factory, then binds BlitzReaderApi to
 * BlitzReaderApiClient as a singleton. A config is required when the module is built; the thread
 * factory is optional and passed on as given, possibly null.
 */
package com.appdynamics.blitz.reader.client;

import com.appdynamics.blitz.reader.api.BlitzReaderApi;
import com.appdynamics.platform.rest.client.RestClientConfig;
import com.appdynamics.platform.rest.client.apache.ApacheNioHttpClientModule;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import java.util.concurrent.ThreadFactory;

/**
 * Binds the blitz reader API to an HTTP client of the given reader endpoint.
 */
public class BlitzReaderClientModule extends AbstractModule {

    /**
     * Name given to the installed HTTP client module.
     */
    private static final String CLIENT_NAME = "blitz-reader";

    private final RestClientConfig config;
    private final ThreadFactory threadFactory;

    private BlitzReaderClientModule(Builder builder) {
        // A missing config fails at build() rather than later, when the injector is created.
        if (builder.config == null) {
            throw new NullPointerException("config");
        }
        this.config = builder.config;
        this.threadFactory = builder.threadFactory;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void configure() {
        install(ApacheNioHttpClientModule.builder()
                .name(CLIENT_NAME)
                .config(config)
                .threadFactory(threadFactory)
                .build());
        // Singleton, so one client instance per injector shares the installed HTTP client.
        bind(BlitzReaderApi.class).to(BlitzReaderApiClient.class).in(Singleton.class);
    }

    public static class Builder {

        private RestClientConfig config;
        private ThreadFactory threadFactory;

        public Builder config(RestClientConfig config) {
            this.config = config;
            return this;
        }

        public Builder threadFactory(ThreadFactory threadFactory) {
            this.threadFactory = threadFactory;
            return this;
        }

        /**
         * May be called with only a config set; a missing config throws NullPointerException here.
         */
        public BlitzReaderClientModule build() {
            return new BlitzReaderClientModule(this);
        }
    }
}
