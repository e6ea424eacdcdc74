package com.fenvetra.ee.controller.beans.manage.rca;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.rca.RcaServiceRequest;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Facade for communicating with a Root Cause Analysis service.
 * Handles sending of requests for topological root cause analysis.
 */
public class RcaConnectionClient {

    private static final Logger logger = Logger.getLogger("com.appdynamics.RCA");
    /**
     * 20 s is 20000 ms. It is used for the connect timeout, the socket read timeout and the wait
     * for a free pooled connection.
     */
    private static final int DEFAULT_READ_TIMEOUT_MILLISECONDS = (int) TimeUnit.SECONDS.toMillis(20);
    private static final int MAX_TOTAL_CONNECTIONS = 5;
    /**
     * Guice injects fields after the constructor runs, so the constructor must not use this field.
     */
    @Inject
    private IConfigurationManagerInternal configurationMgr;

    private final CloseableHttpClient httpClient;
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Inject
    public RcaConnectionClient()
    {
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        // At most five connections at once across all requests.
        connectionManager.setMaxTotal(MAX_TOTAL_CONNECTIONS);
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(DEFAULT_READ_TIMEOUT_MILLISECONDS)
                .setSocketTimeout(DEFAULT_READ_TIMEOUT_MILLISECONDS)
                .setConnectionRequestTimeout(DEFAULT_READ_TIMEOUT_MILLISECONDS)
                .build();

        httpClient = HttpClientBuilder.create().setConnectionManager(connectionManager).setDefaultRequestConfig(config).build();
    }

    /**
     * Send an object to the configured RCA service.
     *
     * @param request the request to RCA service
     * @throws IOException if we can't send the request for whatever reason
     */
    public void sendRequestToRca(RcaServiceRequest request) throws IOException {
        RequestBuilder post = RequestBuilder.post(configurationMgr.getRcaHostname() + "/api/rcaml/v1/executeRequest");
        post.setEntity(new StringEntity(objectMapper.writeValueAsString(request), ContentType.APPLICATION_JSON));

        CloseableHttpResponse execute = null;
        try {
            execute = httpClient.execute(post.build());
        } finally {
            if (execute != null) {
                execute.close();
            }
        }
    }
}
