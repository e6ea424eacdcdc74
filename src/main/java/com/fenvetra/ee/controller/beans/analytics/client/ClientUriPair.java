/*
 * Immutable holder that ties an event service client and its data transfer client to the URL
 * string, parsed URI and proxy settings they were built from. Keeping these together lets a caller
 * compare the current settings against the stored ones and build a new pair when either differs.
 */
package com.fenvetra.ee.controller.beans.analytics.client;

import com.appdynamics.analytics.shared.rest.client.DefaultAnalyticsClient;
import com.appdynamics.platform.services.config.model.ProxyConfiguration;
import com.fenvetra.ee.controller.api.util.annotation.Nullable;

import java.net.URI;

/**
 * Safety holder for the client and it's dependencies
 */
class ClientUriPair {

    private final String uriString;

    private final URI uri;

    private final ProxyConfiguration proxyConfiguration;

    /**
     * Null in the placeholder pair built before any configuration is read, so callers must allow
     * for a null client.
     */
    @Nullable
    private final DefaultAnalyticsClient client;

    @Nullable
    private final AnalyticsDataTransferClient dataTransferClient;

    /**
     * Stores the references as given, with no checks or copies.
     */
    ClientUriPair(final String uriString,
                  final URI uri,
                  final ProxyConfiguration proxyConfiguration,
                  final DefaultAnalyticsClient client,
                  final AnalyticsDataTransferClient dataTransferClient) {
        this.uriString = uriString;
        this.uri = uri;
        this.proxyConfiguration = proxyConfiguration;
        this.client = client;
        this.dataTransferClient = dataTransferClient;
    }

    public String getUriString() {
        return uriString;
    }

    public URI getUri() {
        return uri;
    }

    public ProxyConfiguration getProxyConfiguration() {
        return proxyConfiguration;
    }

    @Nullable
    public DefaultAnalyticsClient getClient() {
        return client;
    }

    @Nullable
    public AnalyticsDataTransferClient getDataTransferClient() {
        return dataTransferClient;
    }
}
