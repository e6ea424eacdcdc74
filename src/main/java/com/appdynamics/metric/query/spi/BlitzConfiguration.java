/*
 * Read-only settings contract: every member is a no-argument getter, so an implementation supplies
 * the values and callers only read them. Hosts, ports and URIs come back as strings, while sizes,
 * counts, retention periods and timeouts come back as int.
 */
package com.appdynamics.metric.query.spi;

import com.appdynamics.blitz.shared.constants.ApiVersion;
import java.util.TimeZone;

public interface BlitzConfiguration {

    String getSourceKey();

    /**
     * Boxed Boolean: an implementation may return null, and a caller that unboxes it in an if
     * condition then gets a NullPointerException.
     */
    Boolean isSslEnabled();

    String getBlitzRegistrationPort();

    String getBlitzRegistrationHost();

    String getBlitzRegistrationUri();

    String getBlitzReaderUri();

    String getBlitzReaderPort();

    String getBlitzReaderHost();

    TimeZone getBlitzBaselineTimeZone();

    int getBlitzMetricsWriteThreadPoolSize();

    int getBlitzMetricsWriteQueueSize();

    int getBlitzMaxConnectionsPerRoute();

    int getBlitzReadMetricBatchSize();

    int getBlitzReadTimeoutInMs();

    int getBlitzMaxConnections();

    Boolean isMysqlWriteEnabled();

    Boolean isBlitzReadEnabled();

    ApiVersion getBlitzReadApiVersion();

    boolean isRetryEnabled();

    int getMaxRetries();

    int getRetryPoolSize();

    int getRetryQueueSize();

    int getMetricsMinRetentionPeriod();

    int getMetricsTenMinRetentionPeriod();

    String getMetricReceiverUri();

    boolean isBlitzReadReactEnabled();

    int getBlitzReadReactConnectionRequestTimeoutInMillis();

    int getBlitzReadReactConnectTimeoutInMillis();

    int getBlitzReadReactSocketTimeoutInMillis();

    int getBlitzReadReactMaxEntitySize();

    /**
     * Boxed Integer, unlike the other sizes, so null is a possible value that callers must check
     * before unboxing.
     */
    Integer getBlitzReadReactIoPoolSize();
}
