package com.appdynamics.pi;

import com.google.inject.AbstractModule;

/**
 * Binds the anomaly detection services.
 */
public class AnomalyDetectionModule extends AbstractModule {

    @Override
    protected void configure() {
        // AnomalyDetectionService, AnomalyDetectionLifecycleCallbackHandler: no implementation in this tree yet, so not bound here.
    }
}
