/*
 * Immutable holder of the event store client's connection limits, filled in by the constructor and
 * exposed only through getters; it is bound for injection by EmbeddedServerConfigModule. No values
 * are checked, so zero or negative numbers pass through unchanged.
 */
package com.appdynamics.dis.eventstore.config;

/**
 * Connection settings of the asynchronous event store client: pool size and timeouts in
 * milliseconds.
 */
public class ConnectionConfiguration {

    private final int maxConnections;
    private final int connectTimeoutMillis;
    private final int connectionRequestTimeoutMillis;
    private final int socketTimeoutMillis;

    /**
     * The three timeout arguments are all ints in milliseconds, so mixing up their order still
     * compiles; keep them as connect, connection request, then socket timeout.
     */
    public ConnectionConfiguration(int maxConnections, int connectTimeoutMillis, int connectionRequestTimeoutMillis,
                                   int socketTimeoutMillis) {
        this.maxConnections = maxConnections;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.connectionRequestTimeoutMillis = connectionRequestTimeoutMillis;
        this.socketTimeoutMillis = socketTimeoutMillis;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public int getConnectionRequestTimeoutMillis() {
        return connectionRequestTimeoutMillis;
    }

    public int getSocketTimeoutMillis() {
        return socketTimeoutMillis;
    }
}
