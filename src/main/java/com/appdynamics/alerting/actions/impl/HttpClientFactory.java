package com.appdynamics.alerting.actions.impl;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The HTTP client that the actions (HTTP request actions, notifications to integrations) share.
 * It is created when the controller starts and closed when it stops.
 */
public final class HttpClientFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpClientFactory.class);

    private static final int MAX_CONNECTIONS = 200;
    private static final int MAX_CONNECTIONS_PER_ROUTE = 20;
    private static final int TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30);

    private static PoolingHttpClientConnectionManager connectionManager;
    private static CloseableHttpClient httpClient;

    private HttpClientFactory() {
    }

    /**
     * Creates the shared client; calling it again while a client exists does nothing.
     */
    public static synchronized void init() {
        if (httpClient != null) {
            return;
        }
        connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setMaxTotal(MAX_CONNECTIONS);
        connectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS_PER_ROUTE);
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MS)
                .setConnectionRequestTimeout(TIMEOUT_MS)
                .setSocketTimeout(TIMEOUT_MS)
                .build();
        httpClient = HttpClients.custom()
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(requestConfig)
                .build();
        LOGGER.info("Created the HTTP client of the actions");
    }

    /**
     * @throws IllegalStateException before init or after shutdown
     */
    public static synchronized CloseableHttpClient getHttpClient() {
        if (httpClient == null) {
            throw new IllegalStateException("The HTTP client of the actions is not initialised");
        }
        return httpClient;
    }

    /**
     * Closes the shared client and its connections.
     */
    public static synchronized void shutdown() {
        if (httpClient == null) {
            return;
        }
        try {
            httpClient.close();
        } catch (IOException e) {
            LOGGER.warn("Failed to close the HTTP client of the actions", e);
        } finally {
            connectionManager.shutdown();
            httpClient = null;
            connectionManager = null;
        }
    }
}
