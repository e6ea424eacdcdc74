/*
 * Immutable holder of the two pool limits, read only through the getters; neither value is checked
 * here, so zero or negative limits pass through unchanged.
 */
package com.appdynamics.voltron.rest.client.impl.apache;

/**
 * Limits of the pooled connection manager: connections per route and in total.
 */
public class ConnectionManagerConfig {

    private final int maxConnectionsPerRoute;
    private final int maxConnectionsTotal;

    public ConnectionManagerConfig(int maxConnectionsPerRoute, int maxConnectionsTotal) {
        this.maxConnectionsPerRoute = maxConnectionsPerRoute;
        this.maxConnectionsTotal = maxConnectionsTotal;
    }

    public int getMaxConnectionsPerRoute() {
        return maxConnectionsPerRoute;
    }

    public int getMaxConnectionsTotal() {
        return maxConnectionsTotal;
    }
}
