package com.appdynamics.topology.service;

import com.fenvetra.ee.controller.api.dto.MachineInstance;

/**
 * Dual write journal for machine instances for the topology metadata service.
 */

public interface MachineInstanceMdsDualWriteJournal {
    /**
     * Deletes the machine from the metadata service asynchronously
     *
     * @param accountId the account ID to which the machine with the given ID belongs
     * @param machineId the ID of the machine that was deleted in the application database
     */
    public void registerDeleteFromMds(long machineId, long accountId);

    /**
     * Registers that the create operation must be written to the metadata service
     */
    public void registerCreateMdsMachine(MachineInstance machine);

    /**
     * Registers that an update operation must be written to the metadata service
     */
    public void registerUpdateMdsMachine(MachineInstance machine);
}
