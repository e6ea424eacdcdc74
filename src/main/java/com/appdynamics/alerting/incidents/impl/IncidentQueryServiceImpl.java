/*
 * Read-only incident queries over the same IncidentDao the manager writes through. Each filter or
 * time range becomes millisecond bounds, and a bound is null when it is not given. SQLException is
 * wrapped in IllegalStateException. Severity summaries start as NORMAL with zero counts for every
 * asked entity, and each incident the dao returns is then folded into the summary of its entity.
 */
package com.appdynamics.alerting.incidents.impl;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IncidentStatus;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.IncidentFilter;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads incidents from the controller database.
 */
@Singleton
public class IncidentQueryServiceImpl implements IncidentQueryService {

    private final IncidentDao incidentDao;

    @Inject
    public IncidentQueryServiceImpl(IncidentDao incidentDao) {
        this.incidentDao = incidentDao;
    }

    /**
     * Per entity, the incidents open at some time of the range counted by severity; the
     * performance state is that of the worst incident still open, or NORMAL. Every asked entity
     * gets a summary.
     */
    @Override
    public Map<Long, SeveritySummary> getSeverityLevelForAffectedEntities(TimeRange timeRange, EntityType entityType, Set<Long> nodeIds) {
        Map<Long, SeveritySummary> summaries = new HashMap<>();
        // For a null or empty id set the result is an empty map, never null.
        if (nodeIds == null || nodeIds.isEmpty()) {
            return summaries;
        }
        // Every asked id gets a summary up front, so an entity without incidents still appears, as
        // NORMAL with zero counts.
        for (Long id : nodeIds) {
            summaries.put(id, newSummary());
        }
        // Each bound is null when the range or that end of it is missing, and it is passed on as
        // null.
        Long from = timeRange != null && timeRange.getStartTime() != null ? timeRange.getStartTime().getTime() : null;
        Long to = timeRange != null && timeRange.getEndTime() != null ? timeRange.getEndTime().getTime() : null;
        try {
            for (Incident incident : incidentDao.findForAffectedEntities(entityType, nodeIds, from, to)) {
                // Incidents without an affected entity are skipped, and so are incidents for
                // entities outside the asked set, whose lookup yields no summary.
                if (incident.getAffectedEntityDefinition() == null) {
                    continue;
                }
                SeveritySummary summary = summaries.get(incident.getAffectedEntityDefinition().getEntityId());
                if (summary != null) {
                    count(summary, incident);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to read incidents of " + entityType + " " + nodeIds, e);
        }
        return summaries;
    }

    @Override
    public SeveritySummary getSeverityLevelForAffectedEntity(TimeRangeSpecifier timeRange, EntityType affectedEntityType, long affectedEntityId) {
        // The single id is always seeded by the method it calls, so the lookup finds a summary. A
        // null specifier becomes a null range.
        return getSeverityLevelForAffectedEntities(timeRange != null ? timeRange.getTimeRange() : null, affectedEntityType,
                Collections.singleton(affectedEntityId)).get(affectedEntityId);
    }

    @Override
    public Incident[] getIncidents(long appId, IncidentFilter filter) {
        // Uses optimize false, so the evaluation states are loaded.
        return getIncidents(appId, filter, false);
    }

    /**
     * @param optimize true leaves out the evaluation states of the incidents
     */
    @Override
    public Incident[] getIncidents(long id, IncidentFilter incidentFilter, boolean optimize) {
        EntityType entityType = null;
        List<Long> entityIds = null;
        IncidentStatus status = null;
        Long from = null;
        Long to = null;
        if (incidentFilter != null) {
            entityType = incidentFilter.getEntityType();
            // The array is wrapped as a fixed-size list view and is not copied.
            entityIds = incidentFilter.getAffectedEntityIds() != null ? Arrays.asList(incidentFilter.getAffectedEntityIds()) : null;
            status = incidentFilter.getStatusFilter();
            if (incidentFilter.getRangeSpecifier() != null) {
                TimeRange range = incidentFilter.getRangeSpecifier().getTimeRange();
                // Once a range specifier is present, getTimeRange must return a non-null range;
                // only its two ends may be null.
                from = range.getStartTime() != null ? range.getStartTime().getTime() : null;
                to = range.getEndTime() != null ? range.getEndTime().getTime() : null;
            }
        }
        try {
            // The last argument is the inverse of optimize and tells the dao whether to include
            // evaluation states.
            return incidentDao.find(id, entityType, entityIds, status, from, to, !optimize).toArray(new Incident[0]);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to read incidents of application " + id, e);
        }
    }

    @Override
    public Long[] getIncidentIdsOfWarRoom(String warRoomKey, long applicationId) {
        try {
            return incidentDao.findWarRoomIncidentIds(warRoomKey, applicationId).toArray(new Long[0]);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to read incidents of war room " + warRoomKey, e);
        }
    }

    @Override
    public Map<Long, Long> getJiraIdsForIncidents(List<Long> incidentIds) {
        try {
            return incidentDao.findJiraIssueIds(incidentIds);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to read Jira issues of incidents " + incidentIds, e);
        }
    }

    @Override
    public Incident getIncidentAndAllEvaluationStatesById(long incidentId) {
        // Passes 0 as the start for evaluation states; getIncidentById passes null, and
        // getIncidentByIdAndEvalStateStartTime passes the caller's start time.
        return read(incidentId, 0L);
    }

    @Override
    public Incident getIncidentById(long incidentId) {
        return read(incidentId, null);
    }

    @Override
    public Incident getIncidentByIdAndEvalStateStartTime(long incidentId, long evalStateStartTime) {
        return read(incidentId, evalStateStartTime);
    }

    private Incident read(long incidentId, Long evalStatesFrom) {
        try {
            return incidentDao.findById(incidentId, evalStatesFrom);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to read incident " + incidentId, e);
        }
    }

    private static SeveritySummary newSummary() {
        SeveritySummary summary = new SeveritySummary();
        // NORMAL is the state an entity keeps until an open warning or critical incident is
        // counted.
        summary.setPerformanceState(PerformanceState.NORMAL);
        return summary;
    }

    private static void count(SeveritySummary summary, Incident incident) {
        // Every open incident raises currentlyOpen, whatever its severity, even a null one.
        boolean open = incident.getStatus() == IncidentStatus.OPEN;
        if (open) {
            summary.setCurrentlyOpen(summary.getCurrentlyOpen() + 1);
        }
        // With a null severity, the incident counts only toward currentlyOpen and neither a
        // severity count nor the state changes.
        if (incident.getSeverity() == null) {
            return;
        }
        switch (incident.getSeverity()) {
            case CRITICAL:
                summary.setCritical(summary.getCritical() + 1);
                if (open) {
                    // An open critical incident always sets CRITICAL, whatever was counted before.
                    summary.setPerformanceState(PerformanceState.CRITICAL);
                }
                break;
            case WARNING:
                summary.setWarning(summary.getWarning() + 1);
                // WARNING never overwrites CRITICAL, so the order of incidents does not matter.
                // Open warning then open critical gives CRITICAL, and the reverse order also stays
                // CRITICAL. Closed incidents raise the counts but leave the state alone.
                if (open && summary.getPerformanceState() != PerformanceState.CRITICAL) {
                    summary.setPerformanceState(PerformanceState.WARNING);
                }
                break;
            default:
                // Any severity other than CRITICAL or WARNING is counted as info and never changes
                // the state.
                summary.setInfo(summary.getInfo() + 1);
                break;
        }
    }
}
