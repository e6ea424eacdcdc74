package com.appdynamics.metricbrowser.event;

public class MetricTreeEvent {
    public static void metricsCreatedEvent(long accountId, long appId, Set<Long> updatedMetricIds) {
        TODO
    }

    public static void metricsUpdatedEvent(long accountId, long applicationId, Set<Long> metricIds) {
        TODO
    }
}
