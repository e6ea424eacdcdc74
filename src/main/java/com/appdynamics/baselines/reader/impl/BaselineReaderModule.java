/*
 * Guice module that binds the baseline reader service to MetricBaselineDataReaderServiceImpl as a
 * singleton, so one instance serves every injection point of the injector.
 */
package com.appdynamics.baselines.reader.impl;

import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderService;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the baseline data reader.
 */
public class BaselineReaderModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MetricBaselineDataReaderService.class).to(MetricBaselineDataReaderServiceImpl.class).in(Singleton.class);
    }
}
