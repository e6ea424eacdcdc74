/*
 * Declares incident lookups. It covers incident lists for an id under an IncidentFilter, with an
 * overload that adds an optimize flag, and single incidents by id, alone, with all evaluation
 * states, or with states from a start time. It also gives incident ids linked to a war room key
 * and Jira issue ids keyed by incident id. Severity summaries come for one affected entity or,
 * within a time range, for a set of ids of an entity type.
 */
package com.appdynamics.alerting.incidents.api;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.IncidentFilter;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IncidentQueryService {

    Map<Long,SeveritySummary> getSeverityLevelForAffectedEntities(TimeRange timeRange, EntityType entityType, Set<Long> nodeIds);

    Incident[] getIncidents(long appId, IncidentFilter filter);

    SeveritySummary getSeverityLevelForAffectedEntity(TimeRangeSpecifier timeRange, EntityType affectedEntityType, long affectedEntityId);

    Long[] getIncidentIdsOfWarRoom(String warRoomKey, long applicationId);

    Map<Long, Long> getJiraIdsForIncidents(List<Long> incidentIds);

    Incident[] getIncidents(long id, IncidentFilter incidentFilter, boolean optimize);

    Incident getIncidentAndAllEvaluationStatesById(long incidentId);

    Incident getIncidentById(long incidentId);

    Incident getIncidentByIdAndEvalStateStartTime(long incidentId, long evalStateStartTime);
}
