/*
 * Read interface over Blitz connection, reader, retry, retention and write-pool settings, plus the
 * stored source key and the BlitzConfiguration flags.
 */
package com.fenvetra.ee.controller.beans.blitz;

import com.appdynamics.blitz.shared.constants.ApiVersion;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.TimeZone;

public interface IBlitzConfigurationManager {
    /**
     * BlitzRegistrationManager counts a null or empty key as not yet registered.
     */
    String getSourceKey();

    /**
     * BlitzRegistrationManager.register calls this only after createSource returns true; a
     * ServerException thrown here is caught and logged there.
     */
    void setSourceKey(String sourceKey) throws ServerException;


    Boolean isSslEnabled();

    String getBlitzRegistrationPort();
    String getBlitzRegistrationHost();

    boolean isBlitzReadReactEnabled();
    int getBlitzReadReactConnectionRequestTimeoutInMillis();

    int getBlitzReadReactConnectTimeoutInMillis();

    int getBlitzReadReactSocketTimeoutInMillis();

    int getBlitzReadReactMaxEntitySize();

    Integer getBlitzReadReactIoPoolSize();

    void refreshCache();

    /**
     * register calls this before checking whether Blitz is enabled and again after storing a new
     * source key.
     */
    void refreshCacheAndNotify();

    String getBlitzRegistrationUri();
    String getBlitzReaderUri();

    String getBlitzReaderPort();
    String getBlitzReaderHost();
    TimeZone getBlitzBaselineTimeZone();

    public int getBlitzMetricsWriteThreadPoolSize();

    public int getBlitzMetricsWriteQueueSize();


    int getBlitzMaxConnectionsPerRoute();
    public int getBlitzReadMetricBatchSize();
    public int getBlitzReadTimeoutInMs();
    int getBlitzMaxConnections();
    Boolean isMysqlWriteEnabled();
    Boolean isBlitzReadEnabled();
    public ApiVersion getBlitzApiVersion();
    public ApiVersion getBlitzReadApiVersion();
    /**
     * register takes the BlitzClientConfiguration it passes to createSource from this object.
     */
    BlitzConfiguration getConfig();

    boolean isRetryEnabled();
    int getMaxRetries();
    int getRetryPoolSize();
    int getRetryQueueSize();

    int getMetricsMinRetentionPeriod();
    int getMetricsTenMinRetentionPeriod();
    public String getMetricReceiverUri();
}
