package com.appdynamics.metricbrowser.api;

public interface MetricBrowserAdmin {
    void reportMetrics();

    void clearCaches();
}
