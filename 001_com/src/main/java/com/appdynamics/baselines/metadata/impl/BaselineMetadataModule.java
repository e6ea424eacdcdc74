package com.appdynamics.baselines.metadata.impl;

import com.google.inject.AbstractModule;

/**
 * Binds the baseline definition services.
 */
public class BaselineMetadataModule extends AbstractModule {

    @Override
    protected void configure() {
        // MetricBaselineService: no implementation in this tree yet, so not bound here.
    }
}
