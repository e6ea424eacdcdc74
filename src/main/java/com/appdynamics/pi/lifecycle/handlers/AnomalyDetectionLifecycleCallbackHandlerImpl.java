/*
 * Before applications are deleted, sends their ids to the anomaly detection service as one
 * APPLICATION DELETE change, unless there are no ids or the feature is off.
 */
package com.appdynamics.pi.lifecycle.handlers;

import com.appdynamics.pi.api.AnomalyDetectionService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Set;

/**
 * Tells the anomaly detection service about applications about to be deleted, while anomaly
 * detection is enabled.
 */
@Singleton
public class AnomalyDetectionLifecycleCallbackHandlerImpl implements AnomalyDetectionLifecycleCallbackHandler {

    private final AnomalyDetectionService anomalyDetectionService;
    private final IConfigurationManagerInternal configurationManager;

    @Inject
    public AnomalyDetectionLifecycleCallbackHandlerImpl(AnomalyDetectionService anomalyDetectionService,
                                                        IConfigurationManagerInternal configurationManager) {
        this.anomalyDetectionService = anomalyDetectionService;
        this.configurationManager = configurationManager;
    }

    @Override
    public void onBeforeDelete(Class<?> clazz, Set<Long> appIds) {
        // Null or empty ids return before the configuration is read, so a delete with no ids costs
        // no lookup.
        if (appIds == null || appIds.isEmpty() || !configurationManager.isAnomalyDetectionEnabled()) {
            return;
        }
        // The application ids travel as the entity ids, with account -1 and application 0 sent as
        // they stand; the clazz argument is not read.
        anomalyDetectionService.onEntitiesChanged(EntityType.APPLICATION, ApplicationMetricTreeEventType.DELETE, -1, 0, appIds);
    }
}
