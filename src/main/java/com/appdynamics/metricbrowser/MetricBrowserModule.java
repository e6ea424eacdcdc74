/*
 * Guice module that binds three metric browser interfaces to their implementation classes, so
 * injecting any of those interfaces yields the matching implementation.
 */
package com.appdynamics.metricbrowser;

import com.appdynamics.metricbrowser.api.MetricBrowserAdmin;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.metricbrowser.api.MetricNodeTraversal;
import com.appdynamics.metricbrowser.impl.DefaultMetricNodeTraversal;
import com.appdynamics.metricbrowser.impl.MetricBrowserAdminImpl;
import com.appdynamics.metricbrowser.impl.MetricBrowserServiceImpl;
import com.google.inject.AbstractModule;

/**
 * Binds the metric browser components of this module.
 */
public class MetricBrowserModule extends AbstractModule {

    @Override
    protected void configure() {
        // Without these bindings, Guice cannot build an injected interface, because an interface
        // has no constructor to call.
        bind(MetricNodeTraversal.class).to(DefaultMetricNodeTraversal.class);
        bind(MetricBrowserService.class).to(MetricBrowserServiceImpl.class);
        bind(MetricBrowserAdmin.class).to(MetricBrowserAdminImpl.class);
    }
}
