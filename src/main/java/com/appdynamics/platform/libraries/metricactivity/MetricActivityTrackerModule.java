package com.appdynamics.platform.libraries.metricactivity;

import com.appdynamics.platform.libraries.metricactivity.api.MetricActivityTracker;
import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;

/**
 * Binds the metric activity tracker of the metric ids of the entities.
 */
public class MetricActivityTrackerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(new TypeLiteral<MetricActivityTracker<Long, Long>>() { }).to(InMemoryMetricActivityTracker.class);
    }
}
