package com.appdynamics.sim.controller.biz.machines;

import com.google.common.base.Optional;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Holds the machine agents that are asked to restart. A request stays until the agent's next
 * re-registration check picks it up and clears it. Requests are kept in memory only.
 */
@Singleton
public class SimMachineRestartManager {

    private static final Logger log = LoggerFactory.getLogger(SimMachineRestartManager.class);

    private final ConcurrentMap<Long, SimMachineRestartContext> restartRequests = new ConcurrentHashMap<>();

    /**
     * Asks the machine agent of the given machine instance to restart. A later request replaces
     * the context of a pending one.
     */
    public void addRestartRequest(long machineInstanceId, SimMachineRestartContext context) {
        restartRequests.put(machineInstanceId, context);
        log.info("Restart requested for machine instance id {} ({})", machineInstanceId, context);
    }

    public boolean isRestartRequested(long machineInstanceId) {
        return restartRequests.containsKey(machineInstanceId);
    }

    public Optional<SimMachineRestartContext> getRestartRequest(long machineInstanceId) {
        return Optional.fromNullable(restartRequests.get(machineInstanceId));
    }

    /**
     * Returns true when a pending request was removed.
     */
    public boolean clearRestartRequest(long machineInstanceId) {
        return restartRequests.remove(machineInstanceId) != null;
    }
}
