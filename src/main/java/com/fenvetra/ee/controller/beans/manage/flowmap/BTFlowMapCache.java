package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.metric.query.spi.BtCacheableInfo;
import com.fenvetra.ee.controller.api.dto.MetricScopePair;

import java.util.Set;

/**
 * Tracks metric scope pairs per BT and which pairs count as cacheable. Loading is asynchronous.
 */
public interface BTFlowMapCache extends BtCacheableInfo {
    void addToCacheableMetrics(Set<MetricScopePair> metricScopePairs);
    void asyncLoadBTMetricData(long btId, long appId, long[] metricIds);
    void removeBT(long btId);
    void clearCache();
    boolean isLoadingMetricData();

    /**
     * @return true when the business transaction's flow map metric data is held in the cache
     */
    boolean isCachedBt(long btId);
}
