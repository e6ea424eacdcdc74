package com.fenvetra.ee.util.httpclient;

import com.fenvetra.ee.util.logging.ILogger;

/**
 * Executes HTTP requests.
 */
public interface IHttpClientWrapper
{
    HttpExecutionResponse executeHttpOperation(HttpExecutionRequest executionRequest, ILogger logger);

    void shutdown();

    /**
     * Sets the host requests go to and, when a user name and password are given, the basic
     * credentials used for it (sent preemptively when setPreemptiveAuth is true).
     */
    void authenticateHost(String host, int port, String realm, String userName, String password,
                          boolean setPreemptiveAuth, boolean sslEnabled);
}
