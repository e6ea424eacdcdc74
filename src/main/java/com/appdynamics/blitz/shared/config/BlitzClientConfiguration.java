/*
 * Holds the settings a blitz client uses: registration and metric receiver endpoints, reader
 * endpoint, connection limits, write queue and thread pool sizes, retry behaviour, retention
 * periods and read tuning. Almost every member is a plain getter and setter. The one derived value
 * is the reader URL, which getReaderUrl takes from readerUrl when that is set and otherwise
 * assembles from the SSL flag, reader host, port and URI.
 */
package com.appdynamics.blitz.shared.config;

import com.appdynamics.blitz.shared.constants.ApiVersion;

public class BlitzClientConfiguration {
    /**
     * Takes precedence over the host, port and URI parts in getReaderUrl; no setter or constructor
     * in this class assigns it.
     */
    private CharSequence readerUrl;
    private String sourceKey;
    private Boolean sslEnabled;
    private String registrationHost;
    private String registrationPort;
    private String registrationUri;
    private String metricReceiverUri;
    private String readerHost;
    private String readerPort;
    private String readerUri;
    private int maxConnections;
    private int maxConnectionsPerRoute;
    private int metricsWriteQueueSize;
    private int metricsWriteThreadPoolSize;
    private boolean retryEnabled;
    private int maxRetries;
    private int retryPoolSize;
    private int retryQueueSize;
    private int minuteRetentionPeriodHours;
    private int tenMinuteRetentionPeriodHours;
    private int readMetricBatchSize;
    private int readTimeoutInMillis;
    /**
     * Typed as Object and returned by getSourceId, but no method here assigns it.
     */
    private Object sourceId;
    /**
     * Picks V1 or V2 for reads; null until setReadApiVersion is called.
     */
    private ApiVersion readApiVersion;

    /**
     * The URL of the blitz reader, made from the reader host, port and URI; null while no reader
     * host is configured.
     */
    public String getReaderUrl() {
        // An explicit reader URL is returned unchanged, whatever the host, port and SSL settings
        // hold.
        if (readerUrl != null) {
            return readerUrl.toString();
        }
        // With no host, no URL can be built; a null host and an empty host both give null, not an
        // exception.
        if (readerHost == null || readerHost.isEmpty()) {
            return null;
        }
        String uri = readerUri == null ? "" : readerUri;
        if (!uri.isEmpty() && !uri.startsWith("/")) {
            uri = "/" + uri;
        }
        return (Boolean.TRUE.equals(sslEnabled) ? "https://" : "http://") + readerHost
                + (readerPort == null || readerPort.isEmpty() ? "" : ":" + readerPort) + uri;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    /**
     * Returns the raw Boolean, which can be null; isSslEnabled gives the null-safe answer with
     * null counted as false.
     */
    public Boolean getSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(Boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    public String getRegistrationHost() {
        return registrationHost;
    }

    public void setRegistrationHost(String registrationHost) {
        this.registrationHost = registrationHost;
    }

    public String getRegistrationPort() {
        return registrationPort;
    }

    public void setRegistrationPort(String registrationPort) {
        this.registrationPort = registrationPort;
    }

    public String getRegistrationUri() {
        return registrationUri;
    }

    public void setRegistrationUri(String registrationUri) {
        this.registrationUri = registrationUri;
    }

    public String getMetricReceiverUri() {
        return metricReceiverUri;
    }

    public void setMetricReceiverUri(String metricReceiverUri) {
        this.metricReceiverUri = metricReceiverUri;
    }

    public String getReaderHost() {
        return readerHost;
    }

    public void setReaderHost(String readerHost) {
        this.readerHost = readerHost;
    }

    public String getReaderPort() {
        return readerPort;
    }

    public void setReaderPort(String readerPort) {
        this.readerPort = readerPort;
    }

    public String getReaderUri() {
        return readerUri;
    }

    public void setReaderUri(String readerUri) {
        this.readerUri = readerUri;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public int getMaxConnectionsPerRoute() {
        return maxConnectionsPerRoute;
    }

    public void setMaxConnectionsPerRoute(int maxConnectionsPerRoute) {
        this.maxConnectionsPerRoute = maxConnectionsPerRoute;
    }

    public int getMetricsWriteQueueSize() {
        return metricsWriteQueueSize;
    }

    public void setMetricsWriteQueueSize(int metricsWriteQueueSize) {
        this.metricsWriteQueueSize = metricsWriteQueueSize;
    }

    public int getMetricsWriteThreadPoolSize() {
        return metricsWriteThreadPoolSize;
    }

    public void setMetricsWriteThreadPoolSize(int metricsWriteThreadPoolSize) {
        this.metricsWriteThreadPoolSize = metricsWriteThreadPoolSize;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getRetryPoolSize() {
        return retryPoolSize;
    }

    public void setRetryPoolSize(int retryPoolSize) {
        this.retryPoolSize = retryPoolSize;
    }

    public int getRetryQueueSize() {
        return retryQueueSize;
    }

    public void setRetryQueueSize(int retryQueueSize) {
        this.retryQueueSize = retryQueueSize;
    }

    public int getMinuteRetentionPeriodHours() {
        return minuteRetentionPeriodHours;
    }

    public void setMinuteRetentionPeriodHours(int minuteRetentionPeriodHours) {
        this.minuteRetentionPeriodHours = minuteRetentionPeriodHours;
    }

    public int getTenMinuteRetentionPeriodHours() {
        return tenMinuteRetentionPeriodHours;
    }

    public void setTenMinuteRetentionPeriodHours(int tenMinuteRetentionPeriodHours) {
        this.tenMinuteRetentionPeriodHours = tenMinuteRetentionPeriodHours;
    }

    public int getReadMetricBatchSize() {
        return readMetricBatchSize;
    }

    public void setReadMetricBatchSize(int readMetricBatchSize) {
        this.readMetricBatchSize = readMetricBatchSize;
    }

    public int getReadTimeoutInMillis() {
        return readTimeoutInMillis;
    }

    public void setReadTimeoutInMillis(int readTimeoutInMillis) {
        this.readTimeoutInMillis = readTimeoutInMillis;
    }

    public Object getSourceId() {
        return sourceId;
    }

    public ApiVersion getReadApiVersion() {
        return readApiVersion;
    }

    public void setReadApiVersion(ApiVersion readApiVersion) {
        this.readApiVersion = readApiVersion;
    }

    public boolean isSslEnabled() {
        return Boolean.TRUE.equals(sslEnabled);
    }
}
