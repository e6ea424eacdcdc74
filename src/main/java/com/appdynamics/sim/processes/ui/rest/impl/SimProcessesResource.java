package com.appdynamics.sim.processes.ui.rest.impl;

import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.sim.processes.ui.rest.SimProcessBucketDto;
import com.appdynamics.sim.processes.ui.rest.SimProcessDto;
import com.appdynamics.sim.processes.ui.rest.SimProcessDtoSortingType;
import com.appdynamics.sim.processes.ui.rest.SimProcessesDeleteStatusDto;
import com.appdynamics.sim.processes.ui.rest.SimProcessesService;
import com.google.common.base.Splitter;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Update;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;

/**
 * The processes reported for a machine of the current account, one bucket per process class (as
 * kept in the sim_process table). The kept processes carry no run state, command line or user, and
 * the process DTO requires a run state (whose enum has no values), so a bucket lists no processes
 * of its own; the buckets are ordered by class.
 */
@Singleton
public class SimProcessesResource implements SimProcessesService {

    private static final String FIND_CLASSES = "SELECT class_id, MIN(name) AS name FROM sim_process"
            + " WHERE account_id = :accountId AND sim_machine_id = :machineId GROUP BY class_id ORDER BY class_id";
    private static final String DELETE_CLASS = "DELETE FROM sim_process"
            + " WHERE account_id = :accountId AND sim_machine_id = :machineId AND class_id = :classId";

    private final DBI dbi;
    private final IControllerRequestContextService requestContextService;

    @Inject
    public SimProcessesResource(DBI dbi, IControllerRequestContextService requestContextService) {
        this.dbi = dbi;
        this.requestContextService = requestContextService;
    }

    @Override
    public List<SimProcessBucketDto> getProcesses(long machineId, String timeRange, Integer limit,
                                                  SimProcessDtoSortingType sortBy) {
        List<SimProcessBucketDto> buckets = new ArrayList<>();
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : handle.createQuery(FIND_CLASSES).bind("accountId", currentAccountId())
                    .bind("machineId", machineId).list()) {
                if (limit != null && buckets.size() >= limit) {
                    break;
                }
                buckets.add(new SimProcessBucketDto((String) row.get("name"), (String) row.get("class_id"),
                        new ArrayList<SimProcessDto>()));
            }
        }
        return buckets;
    }

    /**
     * Deletes the machine's processes of the given classes (comma separated); all are deleted at
     * once, so no more records are left to delete.
     */
    @Override
    public SimProcessesDeleteStatusDto deleteProcesses(long machineId, String classIds) {
        long accountId = currentAccountId();
        try (Handle handle = dbi.open()) {
            for (String classId : Splitter.on(',').trimResults().omitEmptyStrings().split(classIds == null ? "" : classIds)) {
                Update delete = handle.createStatement(DELETE_CLASS);
                delete.bind("accountId", accountId).bind("machineId", machineId).bind("classId", classId).execute();
            }
        }
        return new SimProcessesDeleteStatusDto(false);
    }

    private long currentAccountId() {
        try {
            return requestContextService.getCurrentAccountId();
        } catch (Exception e) {
            throw new WebApplicationException(e, 401);
        }
    }
}
