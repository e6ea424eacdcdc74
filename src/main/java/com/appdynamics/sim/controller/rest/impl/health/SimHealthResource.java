/*
 * Computes a health state for each requested SIM machine from the incident service's severity
 * counts over the query's time range. The time range specifier is resolved to a fixed range, the
 * machine ids are deduplicated, and one call fetches the counts for all of them. Each machine id
 * maps to its state and its info, warning and critical counts.
 */
package com.appdynamics.sim.controller.rest.impl.health;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.sim.controller.rest.health.SimHealthDataDto;
import com.appdynamics.sim.controller.rest.health.SimHealthDto;
import com.appdynamics.sim.controller.rest.health.SimHealthQueryDto;
import com.appdynamics.sim.controller.rest.health.SimHealthService;
import com.appdynamics.sim.controller.rest.health.SimMachineHealth;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The health of SIM machines over a time range, from the health rule violations that affected
 * them: critical when any critical violation, else warning when any warning violation, else
 * normal. A machine the incident store knows nothing about is unknown.
 */
@Singleton
public class SimHealthResource implements SimHealthService {

    private final IncidentQueryService incidentQueryService;

    @Inject
    public SimHealthResource(IncidentQueryService incidentQueryService) {
        this.incidentQueryService = incidentQueryService;
    }

    @Override
    public SimHealthDto queryHealth(SimHealthQueryDto query) {
        SimHealthDto result = new SimHealthDto();
        // No ids means an empty result, and the incident service is not queried.
        if (query.getMachineIds() == null || query.getMachineIds().isEmpty()) {
            return result;
        }
        TimeRange timeRange = TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(query.getTimeRangeSpecifier()).getTimeRange();
        // The HashSet drops duplicate ids, so each machine is queried and reported once.
        Set<Long> machineIds = new HashSet<>(query.getMachineIds());
        Map<Long, SeveritySummary> severities =
                incidentQueryService.getSeverityLevelForAffectedEntities(timeRange, EntityType.SIM_MACHINE, machineIds);
        for (Long machineId : machineIds) {
            // A null map and a missing entry both give UNKNOWN with all counts at zero.
            SeveritySummary summary = severities == null ? null : severities.get(machineId);
            if (summary == null) {
                result.put(machineId, new SimHealthDataDto(SimMachineHealth.UNKNOWN, 0, 0, 0));
                continue;
            }
            // Critical wins over warning. Counts of critical 1 and warning 3 give CRITICAL; 0 and
            // 3 give WARNING; 0 and 0 give NORMAL even when info is above 0.
            SimMachineHealth health = summary.getCritical() > 0 ? SimMachineHealth.CRITICAL
                    : summary.getWarning() > 0 ? SimMachineHealth.WARNING : SimMachineHealth.NORMAL;
            result.put(machineId, new SimHealthDataDto(health, summary.getInfo(), summary.getWarning(), summary.getCritical()));
        }
        return result;
    }
}
