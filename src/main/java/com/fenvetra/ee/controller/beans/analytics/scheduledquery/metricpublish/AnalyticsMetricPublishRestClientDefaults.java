/*
 * Holds the retry, subscriber-thread and HTTP client settings shared by the publish module and the
 * remote DIS publisher. getDefaultRestClientConfig builds a new config object on each call.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery.metricpublish;

import com.appdynamics.platform.rest.client.HttpConnectionPoolConfig;
import com.appdynamics.platform.rest.client.RestClientConfig;

public class AnalyticsMetricPublishRestClientDefaults {
  /**
   * By default, lets have 5 subscribers. This is to publish and manage subscription retries.
   */
  public static final int DEFAULT_SUBSCRIBER_THREADS = 5;
  /**
   * AnalyticsMetricPublishModule reads these two values to build the fixed-delay retry strategy;
   * the delay is in milliseconds.
   */
  public static final int MAX_RETRIES_ON_ERROR = 2;
  public static final int DELAY_IN_MILLIS_RETRY_ON_ERROR = 2000;

  private AnalyticsMetricPublishRestClientDefaults() {}

  public static RestClientConfig getDefaultRestClientConfig() {
    final RestClientConfig restClientConfig = new RestClientConfig();
    final HttpConnectionPoolConfig httpConnectionPoolConfig = new HttpConnectionPoolConfig();
    httpConnectionPoolConfig.setMaxConnectionsPerRoute(10);
    httpConnectionPoolConfig.setMaxConnections(100);
    httpConnectionPoolConfig.setIdleConnectionTimeoutMillis(75 * 1000);
    restClientConfig.setPoolConfig(httpConnectionPoolConfig);
    restClientConfig.setIoThreadPoolSize(10);

    // Waits up to 5 s for a pooled connection, 2 s to connect, and 5 s on a socket read.
    restClientConfig.setConnectionRequestTimeoutMillis(5 * 1000);
    restClientConfig.setConnectTimeoutMillis(2 * 1000);
    restClientConfig.setSocketTimeoutMillis(5 * 1000);
    return restClientConfig;
  }
}
