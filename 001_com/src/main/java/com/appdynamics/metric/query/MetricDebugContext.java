package com.appdynamics.metric.query;

public class MetricDebugContext {
    public static final String MQS_METRIC_DEBUG_LOGGER = "MQS_METRIC_DEBUG_LOGGER";
    public static Set<MetricScopePair> getMonitoredMetricIDs() {
        TODO
    }

    public static boolean isMonitored(Set<MetricScopePair> monitoredMetricIDs, EntityType entityType, long value, long value2) {
        TODO
    }

    public static void setMonitoredMetricIDs(Set<MetricScopePair> monitoredEntities) {
        TODO
    }
}
