package com.appdynamics.apm.metric;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the adapter through which the APM code queries metrics.
 */
public class MetricQueryServiceAdapterModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MetricQueryServiceAdapter.class).to(MetricQueryServiceAdapterImpl.class).in(Singleton.class);
    }
}
