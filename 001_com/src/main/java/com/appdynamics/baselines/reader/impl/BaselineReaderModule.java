package com.appdynamics.baselines.reader.impl;

import com.google.inject.AbstractModule;

/**
 * Binds the baseline data reader.
 */
public class BaselineReaderModule extends AbstractModule {

    @Override
    protected void configure() {
        // MetricBaselineDataReaderService: no implementation in this tree yet, so not bound here.
    }
}
