package com.fenvetra.ee.controller.servlet.api.metric;

import com.google.inject.AbstractModule;

/**
 * Guice configuration for metric api service.
 */
public class MetricApiModule extends AbstractModule {

    @Override
    protected void configure() {
        // Metric API service.
        bind(MetricApiService.class).to(MetricApiServiceImpl.class);
    }
}
