package com.fenvetra.ee.util.httpclient;

import com.fenvetra.ee.util.logging.ILogger;

/**
 * Executes HTTP requests.
 */
public interface IHttpClientWrapper
{
    HttpExecutionResponse executeHttpOperation(HttpExecutionRequest executionRequest, ILogger logger);

    void shutdown();
}
