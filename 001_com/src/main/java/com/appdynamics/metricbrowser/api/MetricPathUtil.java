package com.appdynamics.metricbrowser.api;

public class MetricPathUtil {
    public static void splitMetricPathToList(String name) {
        TODO
    }

    public static void getApplicationComponentMetricsPrefix(Long id) {
        TODO
    }

    public static void getBackendMetricsPrefix(UnresolvedBackendCallInfo unresolvedBackendCallInfo) {
        TODO
    }
}
