/*
 * Implements the local IIncidentManager contract as a stateless bean with no logic of its own.
 * Create, delete and war-room changes are forwarded to the injected IncidentManager. Lookups of
 * incidents, severities and war-room incident ids go to the injected IncidentQueryService. Four
 * single-incident and count lookups are not served here and always throw
 * UnsupportedOperationException, whose message names the query service method to use instead.
 * Results and exceptions from the delegates pass back to the caller unchanged.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.MethodExecutionTimeReporterEJBInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.IncidentFilter;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IIncidentManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

/**
 * Local wrapper bean delegating to the incident manager and incident query service
 *
 */
@Stateless
@Local(IIncidentManager.class)
@Interceptors({ GuiceInterceptor.class, MethodExecutionTimeReporterEJBInterceptor.class })
public class IncidentManagerBean implements IIncidentManager {

    // Guice-injected target for every write operation in this bean: create, both deletes and both
    // war-room changes.
    @Inject
    IncidentManager incidentManager;

    // Guice-injected target for every read operation that this bean actually serves.
    @Inject
    IncidentQueryService incidentQueryService;

    @Override
    public Incident createIncident(Incident dto) throws ServerException {
        return incidentManager.createIncident(dto);
    }

    // With NEVER, the container rejects a call made while the caller holds a transaction, so this
    // read always runs outside one.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Deprecated
    public Incident[] getIncidents(long applicationId, IncidentFilter filter) throws ServerException {
        return incidentQueryService.getIncidents(applicationId, filter);
    }

    // Throws for any id before touching either delegate. The three methods below behave the same
    // way, so callers needing these lookups must go to the query service themselves.
    @Override
    public Incident getIncidentById(long id) {
        throw new UnsupportedOperationException("Use IncidentQueryService to getIncidentById");
    }

    @Override
    public Incident getIncidentAndAllEvaluationStatesById(long id) {
        throw new UnsupportedOperationException("Use IncidentQueryService to getIncidentAndAllEvaluationStatesById");
    }

    @Override
    public Incident getIncidentByIdAndEvalStateStartTime(long id, long evalStateStartTime) {
        throw new UnsupportedOperationException(
                "Use IncidentQueryService to getIncidentByIdAndEvalStateStartTime");
    }

    @Override
    public int getCurrentlyOpenIncidentsCount(long applicationId) {
        throw new UnsupportedOperationException("Use IncidentQueryService to getCurrentlyOpenIncidentsCount");
    }

    @Override
    public void deleteAllIncidents(long applicationId) throws ServerException {
        incidentManager.deleteAllIncidents(applicationId);
    }

    // The ids varargs array is passed through as is, so a call with no ids still reaches the
    // manager with an empty array.
    @Override
    public void deleteIncidents(long applicationId, long... ids) throws ServerException {
        incidentManager.deleteIncidents(applicationId, ids);
    }

    // This single-entity form takes a TimeRangeSpecifier, while the batch form below takes a
    // TimeRange and returns the query service's map unchanged.
    @Override
    public SeveritySummary getSeverityLevelForAffectedEntity(TimeRangeSpecifier timeRange,
            EntityType affectedEntityType, long affectedEntityId) {
        return incidentQueryService.getSeverityLevelForAffectedEntity(timeRange, affectedEntityType,
                affectedEntityId);
    }

    @Override
    public Map<Long, SeveritySummary> getSeverityLevelForAffectedEntities(TimeRange timeRange,
                                                                          EntityType affectedEntityType, Set<Long> affectedEntityIds) {
        return incidentQueryService.getSeverityLevelForAffectedEntities(timeRange, affectedEntityType, affectedEntityIds);
    }

    @Override
    public void startWarRoomForIncident(long incidentId, String warRoomKey) throws ServerException {
        incidentManager.startWarRoomForIncident(incidentId, warRoomKey);
    }

    @Override
    public void removeWarRoomKey(String warRoomKey, long applicationId) throws ServerException {
        incidentManager.removeWarRoomKey(warRoomKey, applicationId);
    }

    @Override
    public Long[] getIncidentIdsOfWarRoom(String warRoomKey, long applicationId) throws ServerException {
        return incidentQueryService.getIncidentIdsOfWarRoom(warRoomKey, applicationId);
    }

    // Returns the map built by the query service for the given incident id list without copying or
    // filtering it.
    @Override
    public Map<Long, Long> getJiraIDsForIncidents(List<Long> incidentIds) throws ServerException {
        return incidentQueryService.getJiraIdsForIncidents(incidentIds);
    }
}
