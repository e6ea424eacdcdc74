package com.appdynamics.metric.query;

import com.appdynamics.platform.services.cache.CacheDebugSupport;
import java.util.List;

public interface MetricMetadataStatisticsService {
    void addRegisteredMetricsNumberController(int delta);

    void addRegisteredMetricsAccount(long accountId, int delta);

    void addRegisteredMetricsNumberApplication(long appId, int delta);

    void addRegisteredCustomMetricsNumberApplication(long appId, int customMetricDelta);

    void invalidateRegisteredMetricsNumberApplication(Long applicationId);

    void invalidateRegisteredCustomMetricsNumberApplication(Long appId);

    void invalidateRegisteredMetricsAccount(Long accountId);

    void invalidateRegisteredMetricsNumberController();

    void getRegisteredMetricsNumberController();

    void getRegisteredMetricsAccount(long accountId);

    void getRegisteredCustomMetricsNumberApplication(long appId);

    void getRegisteredMetricsNumberApplication(long appId);

    void addTo(List<CacheDebugSupport> allCaches);

    void reportMetrics();
}
