/*
 * Declares the incident lifecycle: init and shutdown, creating incidents, deleting them by
 * application or by id, and purging. It also covers setting and removing war room keys, cancelling
 * by a schedule id, resolving a health rule violation, cleanup before entities of a class are
 * deleted for given applications, and reporting the processor queue size.
 */
package com.appdynamics.alerting.incidents.api;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleEvalResult;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.Set;

public interface IncidentManager {

    void onBeforeDelete(Class<?> clazz, Set<Long> appIds);

    void purgeIncidents();

    void init();

    void shutdown();

    void reportIncidentProcessorQueueSize();

    void removeWarRoomKey(String warRoomKey, long applicationId) throws ServerException;

    void cancelIncidentsForHealthRulesWithExpiredCronSchedule(long scheduleId);

    Incident createIncident(Incident dto);

    void deleteAllIncidents(long applicationId);

    void deleteIncidents(long applicationId, long[] ids);

    void startWarRoomForIncident(long incidentId, String warRoomKey);

    /**
     * Returns a boxed Long, so an implementation is free to return null.
     */
    Long resolveHealthRuleViolation(Object policy, EntityDefinition entityDefinition, PerformanceState performanceState, HealthRuleEvalResult healthRuleEvalResult, Object value4, boolean arg) throws ServerException;
}
