package com.appdynamics.sim.controller.biz.machines;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells whether a historical machine instance belongs to a SIM machine, whose machine agent
 * registers again under a new machine instance. Metric packets still sent for such an instance
 * are dropped by the caller.
 */
@Singleton
public class SimMachineReuseManager {

    private static final Logger log = LoggerFactory.getLogger(SimMachineReuseManager.class);

    private final ISimMachineManager simMachineManager;

    @Inject
    public SimMachineReuseManager(ISimMachineManager simMachineManager) {
        this.simMachineManager = simMachineManager;
    }

    /**
     * True when the machine instance is linked to a SIM machine. A lookup failure counts as not
     * eligible, so the packet is kept.
     */
    public boolean isMachineInstanceEligibleForReuse(long machineInstanceId) {
        try {
            Optional<Long> simMachineId = simMachineManager.getSimMachineIdFromMachineInstanceId(machineInstanceId);
            return simMachineId.isPresent();
        } catch (ServerException e) {
            log.warn("Cannot look up the SIM machine of machine instance {}", machineInstanceId, e);
            return false;
        }
    }
}
