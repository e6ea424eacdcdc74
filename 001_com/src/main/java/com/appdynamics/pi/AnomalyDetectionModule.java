package com.appdynamics.pi;

import com.appdynamics.pi.api.AnomalyDetectionService;
import com.appdynamics.pi.impl.AnomalyDetectionServiceImpl;
import com.appdynamics.pi.impl.util.AnomalyDetectionConfigUtil;
import com.appdynamics.pi.impl.util.AnomalyDetectionConfigUtilImpl;
import com.appdynamics.pi.lifecycle.handlers.AnomalyDetectionLifecycleCallbackHandler;
import com.appdynamics.pi.lifecycle.handlers.AnomalyDetectionLifecycleCallbackHandlerImpl;
import com.google.inject.AbstractModule;

/**
 * Binds the anomaly detection services.
 */
public class AnomalyDetectionModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AnomalyDetectionService.class).to(AnomalyDetectionServiceImpl.class);
        bind(AnomalyDetectionConfigUtil.class).to(AnomalyDetectionConfigUtilImpl.class);
        bind(AnomalyDetectionLifecycleCallbackHandler.class).to(AnomalyDetectionLifecycleCallbackHandlerImpl.class);
    }
}
