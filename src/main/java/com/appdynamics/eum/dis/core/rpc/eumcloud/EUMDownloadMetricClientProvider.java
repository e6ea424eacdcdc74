/*
 * Builds REST clients for a controller's EUM cloud, all backed by one pooled Apache HttpClient
 * that is created on first use. getClient looks up the host and schema version for each call. Pool
 * size, connection lifetime and timeouts are read only once, when the shared client is built, so
 * later changes to those settings do not reach this instance.
 */
package com.appdynamics.eum.dis.core.rpc.eumcloud;

import com.appdynamics.eum.dis.metadata.api.AIPConfigService;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.Serializable;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

@Singleton
public class EUMDownloadMetricClientProvider implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Passed to every RESTClient as the pause, in seconds, before its single retry.
     */
    private static final int RETRY_WAIT_SECONDS = 1;

    private final transient AIPConfigService configService;
    /**
     * Volatile so the double-checked locking in getHttpClient hands other threads a fully built
     * client.
     */
    private transient volatile CloseableHttpClient httpClient;

    @Inject
    public EUMDownloadMetricClientProvider(AIPConfigService configService) {
        this.configService = configService;
    }

    /**
     * @return a client of the EUM cloud of the controller, sharing one pool of download connections
     */
    public IRESTClient getClient(String controllerId) {
        String host = configService.getEUMCloudHostName(controllerId);
        // An absent schema version becomes null, and RESTClient then leaves out its schema-version
        // header.
        String schemaVersion = configService.getSchemaVersion(controllerId).orNull();
        // Each call makes a new RESTClient, but all of them share the one pooled HttpClient.
        return new RESTClient(host, schemaVersion, RETRY_WAIT_SECONDS, getHttpClient());
    }

    private CloseableHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (this) {
                if (httpClient == null) {
                    // Converts seconds to milliseconds, so 30 seconds gives 30000 ms; the value is
                    // used for both the connect and the socket timeout.
                    int timeoutMS = configService.getEumDownloadTimeoutSec() * 1000;
                    PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
                            configService.getEumCloudDataDownloadConnectionTTLMins(), java.util.concurrent.TimeUnit.MINUTES);
                    connectionManager.setMaxTotal(configService.getEumCloudDataDownloadConnectionsCount());
                    // The per-route limit equals the total, so requests to a single host may use
                    // the whole pool.
                    connectionManager.setDefaultMaxPerRoute(configService.getEumCloudDataDownloadConnectionsCount());
                    httpClient = HttpClients.custom()
                            .setConnectionManager(connectionManager)
                            .setDefaultRequestConfig(RequestConfig.custom()
                                    .setConnectTimeout(timeoutMS)
                                    .setSocketTimeout(timeoutMS)
                                    .build())
                            .build();
                }
            }
        }
        return httpClient;
    }
}
