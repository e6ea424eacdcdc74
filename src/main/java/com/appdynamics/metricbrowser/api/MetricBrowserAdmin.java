package com.appdynamics.metricbrowser.api;

/**
 * Maintenance of the metric browser.
 */
public interface MetricBrowserAdmin {

    /** Drops all cached metric trees. */
    void clearCaches();

    /** Reports the browser's cache statistics as metrics. */
    void reportMetrics();
}
