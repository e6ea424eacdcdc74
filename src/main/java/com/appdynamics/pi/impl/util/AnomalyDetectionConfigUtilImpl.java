package com.appdynamics.pi.impl.util;

import com.appdynamics.pi.api.AnomalyDetectionService;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reads the anomaly detection configuration status of an application from the anomaly detection
 * service.
 */
@Singleton
public class AnomalyDetectionConfigUtilImpl implements AnomalyDetectionConfigUtil {

    private final AnomalyDetectionService anomalyDetectionService;

    @Inject
    public AnomalyDetectionConfigUtilImpl(AnomalyDetectionService anomalyDetectionService) {
        this.anomalyDetectionService = anomalyDetectionService;
    }

    @Override
    public int getPiConfigStatus(long appId) {
        return anomalyDetectionService.getConfigStatus(appId);
    }
}
