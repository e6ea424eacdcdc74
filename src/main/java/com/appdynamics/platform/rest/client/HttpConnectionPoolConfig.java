/*
 * Holds mutable connection pool settings with defaults of 20 connections per route, 200 in total
 * and a 60 second idle timeout. The setters do not check their values, and ApacheNioHttpClient
 * reads them once when it is constructed.
 */
package com.appdynamics.platform.rest.client;

/**
 * Sizes of the HTTP connection pool of a REST client, and how long idle connections are kept.
 */
public class HttpConnectionPoolConfig {
    private int maxConnectionsPerRoute = 20;
    private int maxConnections = 200;
    /**
     * Idle time in milliseconds after which the client's eviction closes a pooled connection.
     */
    private long idleConnectionTimeoutMillis = 60000L;

    public int getMaxConnectionsPerRoute() {
        return maxConnectionsPerRoute;
    }

    public void setMaxConnectionsPerRoute(int maxConnectionsPerRoute) {
        this.maxConnectionsPerRoute = maxConnectionsPerRoute;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public long getIdleConnectionTimeoutMillis() {
        return idleConnectionTimeoutMillis;
    }

    public void setIdleConnectionTimeoutMillis(long idleConnectionTimeoutMillis) {
        this.idleConnectionTimeoutMillis = idleConnectionTimeoutMillis;
    }
}
