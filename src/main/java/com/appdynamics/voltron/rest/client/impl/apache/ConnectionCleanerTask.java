/*
 * Keeps the Apache client's connection pool trimmed. The constructor puts the task on the injected
 * scheduler, and each run closes connections past their expiry and then those idle longer than the
 * configured timeout.
 */
package com.appdynamics.voltron.rest.client.impl.apache;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.HttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodically closes the expired connections of the pool and those idle longer than the
 * configured timeout. Scheduled when created.
 */
class ConnectionCleanerTask implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(ConnectionCleanerTask.class);

    private final HttpClientConnectionManager connectionManager;
    private final ConnectionCleanerConfig config;

    @Inject
    ConnectionCleanerTask(@ApacheFeignClient ScheduledExecutorService executor,
                          @ApacheFeignClient ConnectionCleanerConfig config,
                          @ApacheFeignClient HttpClientConnectionManager connectionManager) {
        // Both fields are set before the task is scheduled, so a run that starts at once sees
        // them.
        this.connectionManager = connectionManager;
        this.config = config;
        // The first run comes after one interval and then one runs every interval; a period of
        // zero or less makes scheduleAtFixedRate throw IllegalArgumentException.
        executor.scheduleAtFixedRate(this, config.getInterval(), config.getInterval(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void run() {
        // An exception escaping run would stop all later runs of a fixed-rate task, so failures
        // are only logged.
        try {
            connectionManager.closeExpiredConnections();
            connectionManager.closeIdleConnections(config.getIdleConnectionTimeout(), TimeUnit.MILLISECONDS);
        } catch (RuntimeException e) {
            log.warn("Cleaning the HTTP connection pool failed", e);
        }
    }
}
