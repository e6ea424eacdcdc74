package com.appdynamics.pi.api;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import java.util.Set;

public interface AnomalyDetectionService {

    void init();

    /**
     * Tells the anomaly detection service that entities it may model were added, changed or
     * deleted.
     */
    void onEntitiesChanged(EntityType entityType, ApplicationMetricTreeEventType changeType, long accountId,
                           long applicationId, Set<Long> entityIds);

    /**
     * @return the anomaly detection configuration status of the application as the service
     *         reports it; 0 when the service does not answer
     */
    int getConfigStatus(long applicationId);
}
