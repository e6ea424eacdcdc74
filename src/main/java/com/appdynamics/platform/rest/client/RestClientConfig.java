/*
 * Holds the mutable settings of a REST client. ApacheNioHttpClient reads the pool, thread and
 * timeout values once in its constructor, but reads the endpoint each time a call builder is
 * created. With the no-argument constructor the endpoint stays null until it is set.
 */
package com.appdynamics.platform.rest.client;

/**
 * Settings of a REST client: the default endpoint, the connection pool, the I/O threads and the
 * timeouts in milliseconds.
 */
public class RestClientConfig {
    private Endpoint endpoint;
    private HttpConnectionPoolConfig poolConfig = new HttpConnectionPoolConfig();
    /**
     * Taken from the processor count when the config object is created, not when the client is
     * built.
     */
    private int ioThreadPoolSize = Runtime.getRuntime().availableProcessors();
    /**
     * Maximum wait in milliseconds for a free connection from the pool.
     */
    private int connectionRequestTimeoutMillis = 10000;
    /**
     * Maximum wait in milliseconds to open a TCP connection.
     */
    private int connectTimeoutMillis = 10000;
    /**
     * Maximum time in milliseconds without data while reading a response.
     */
    private int socketTimeoutMillis = 30000;

    public RestClientConfig() {
    }

    public RestClientConfig(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public HttpConnectionPoolConfig getPoolConfig() {
        return poolConfig;
    }

    public void setPoolConfig(HttpConnectionPoolConfig poolConfig) {
        this.poolConfig = poolConfig;
    }

    public int getIoThreadPoolSize() {
        return ioThreadPoolSize;
    }

    public void setIoThreadPoolSize(int ioThreadPoolSize) {
        this.ioThreadPoolSize = ioThreadPoolSize;
    }

    public int getConnectionRequestTimeoutMillis() {
        return connectionRequestTimeoutMillis;
    }

    public void setConnectionRequestTimeoutMillis(int connectionRequestTimeoutMillis) {
        this.connectionRequestTimeoutMillis = connectionRequestTimeoutMillis;
    }

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public void setConnectTimeoutMillis(int connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
    }

    public int getSocketTimeoutMillis() {
        return socketTimeoutMillis;
    }

    public void setSocketTimeoutMillis(int socketTimeoutMillis) {
        this.socketTimeoutMillis = socketTimeoutMillis;
    }
}
