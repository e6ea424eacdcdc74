package com.appdynamics.voltron.rest.client.impl.apache;

/**
 * How often the connection cleaner runs and how long a pooled connection may stay idle, both in
 * milliseconds.
 */
public class ConnectionCleanerConfig {

    private final long interval;
    private final long idleConnectionTimeout;

    public ConnectionCleanerConfig(long interval, long idleConnectionTimeout) {
        this.interval = interval;
        this.idleConnectionTimeout = idleConnectionTimeout;
    }

    public long getInterval() {
        return interval;
    }

    public long getIdleConnectionTimeout() {
        return idleConnectionTimeout;
    }
}
