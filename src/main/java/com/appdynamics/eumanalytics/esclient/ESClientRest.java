package com.appdynamics.eumanalytics.esclient;

import com.appdynamics.analytics.shared.rest.client.DefaultAnalyticsClient;

import java.net.URI;

/**
 * Reaches the EUM event service over HTTP through a DefaultAnalyticsClient.
 */
public class ESClientRest implements ESClient {

    private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 443;

    private DefaultAnalyticsClient analyticsClient;

    /**
     * @param restHost the event service URL, such as https://host:9080; a bare host name is taken
     *                 as http
     */
    public ESClientRest(String restHost, String proxyHost, int proxyPort, String proxyUser, String proxyPassword,
                        int socketTimeout, int connectionTimeout) {
        URI uri = URI.create(restHost.contains("://") ? restHost : "http://" + restHost);
        String scheme = uri.getScheme();
        int port = uri.getPort() != -1 ? uri.getPort() : ("https".equalsIgnoreCase(scheme) ? HTTPS_PORT : HTTP_PORT);
        this.analyticsClient = new DefaultAnalyticsClient(scheme, uri.getHost(), port,
                proxyHost, proxyPort > 0 ? Integer.valueOf(proxyPort) : null, proxyUser, proxyPassword,
                socketTimeout, connectionTimeout);
    }

    public DefaultAnalyticsClient getAnalyticsClient() {
        return analyticsClient;
    }
}
