package com.fenvetra.ee.util.httpclient;

import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;

import org.apache.http.conn.HttpClientConnectionManager;

import java.util.concurrent.TimeUnit;

/**
 * Periodic task closing the expired connections and the connections idle for more than 30
 * seconds of a connection manager.
 */
public class ConnectionCleanerTask implements IAgentRunnable
{
    private static final long IDLE_TIMEOUT_SECONDS = 30;

    private final HttpClientConnectionManager connectionManager;

    public ConnectionCleanerTask(HttpClientConnectionManager connectionManager)
    {
        this.connectionManager = connectionManager;
    }

    @Override
    public void run()
    {
        connectionManager.closeExpiredConnections();
        connectionManager.closeIdleConnections(IDLE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }
}
