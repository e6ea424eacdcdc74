/*
 * Exposes the admin maintenance operations by forwarding them to the service singleton: dropping
 * all cached application trees and reporting how many are cached.
 */
package com.appdynamics.metricbrowser.impl;

import com.appdynamics.metricbrowser.api.MetricBrowserAdmin;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Maintenance of the application trees the metric browser service caches.
 */
@Singleton
public class MetricBrowserAdminImpl implements MetricBrowserAdmin {

    /**
     * Typed as the implementation rather than the interface because clearCaches and
     * reportCacheMetrics are package-private members of it.
     */
    private final MetricBrowserServiceImpl metricBrowserService;

    @Inject
    public MetricBrowserAdminImpl(MetricBrowserServiceImpl metricBrowserService) {
        this.metricBrowserService = metricBrowserService;
    }

    @Override
    public void clearCaches() {
        metricBrowserService.clearCaches();
    }

    @Override
    public void reportMetrics() {
        metricBrowserService.reportCacheMetrics();
    }
}
