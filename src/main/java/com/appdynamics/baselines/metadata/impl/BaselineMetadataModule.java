/*
 * Guice module mapping MetricBaselineService to MetricBaselineServiceImpl, whose own Singleton
 * annotation gives one shared instance.
 */
package com.appdynamics.baselines.metadata.impl;

import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.google.inject.AbstractModule;

/**
 * Binds the baseline definition services.
 */
public class BaselineMetadataModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MetricBaselineService.class).to(MetricBaselineServiceImpl.class);
    }
}
