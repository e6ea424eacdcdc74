package com.appdynamics.metric.query;

import com.appdynamics.platform.services.cache.CacheDebugSupport;

import java.util.List;

/**
 * Counts of registered metrics for the controller, per account and per application, kept up to
 * date by deltas and reloaded when invalidated.
 */
public interface MetricMetadataStatisticsService {

    long getRegisteredMetricsNumberController();

    long getRegisteredMetricsAccount(long accountId);

    long getRegisteredMetricsNumberApplication(long appId);

    long getRegisteredCustomMetricsNumberApplication(long appId);

    void addRegisteredMetricsNumberController(int delta);

    void addRegisteredMetricsAccount(long accountId, int delta);

    void addRegisteredMetricsNumberApplication(long appId, int delta);

    void addRegisteredCustomMetricsNumberApplication(long appId, int delta);

    void invalidateRegisteredMetricsNumberController();

    void invalidateRegisteredMetricsAccount(Long accountId);

    void invalidateRegisteredMetricsNumberApplication(Long appId);

    void invalidateRegisteredCustomMetricsNumberApplication(Long appId);

    /** Adds the service's caches to the list for debugging. */
    void addTo(List<CacheDebugSupport> caches);

    void reportMetrics();
}
