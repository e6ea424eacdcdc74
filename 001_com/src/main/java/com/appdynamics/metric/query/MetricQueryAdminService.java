package com.appdynamics.metric.query;

public class MetricQueryAdminService {
    private Object statisticsFromCaches;

    public void setConfigurationItem(boolean enabled, String name, String name2) {
        TODO
    }

    public void resetMetadataRedisStores(RedisCacheStore redisCacheStore) {
        TODO
    }

    public void resetMetadataCaches() {
        TODO
    }

    public void invalidateMetricsFromCaches(Set<Long> metricIds) {
        TODO
    }

    public Object getStatisticsFromCaches() {
        return statisticsFromCaches;
    }

    public void nukeMetricMetadataCaches() {
        TODO
    }

    public void putMetricsIntoCache(Collection<Metric> protos) {
        TODO
    }

    public void setConfigurationItemRuntime(String name, String value) {
        TODO
    }

    public void reportMetrics() {
        TODO
    }
}
