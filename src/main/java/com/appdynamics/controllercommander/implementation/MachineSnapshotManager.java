/*
 * Wraps the controller's machine snapshot service. Listing snapshots adds to each summary a
 * machine name looked up from the agent list, while fetching, deleting and archiving by id pass
 * straight through to the service. The names are set on the summary objects the service returned,
 * and the same array is handed back.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.MachineAgent;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotDataSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMachineSnapshotManager;

import java.util.HashMap;
import java.util.Map;

public class MachineSnapshotManager extends ControllerManager
{
    private final IMachineSnapshotManager machineSnapshotManager = getMachineSnapshotManager();

    /**
     * Unlike the other managers in these files, this constructor takes no client and relies on the
     * base class's no-argument constructor.
     */
    public MachineSnapshotManager()
    {
    }

    public MachineSnapshotDataSummary[] getMachineSnapshots(MachineSnapshotFilter filter) throws ServerException
    {
        MachineSnapshotDataSummary[] machineDS = this.machineSnapshotManager.getMachineSnapshots(filter);

        // Fill in machine names from the known machine agents
        MachineAgent[] machineAgents = this.getAgentManager().getMachineAgents();
        // Maps machine id to host name; if two agents share an id, the later one in the array
        // wins, because HashMap.put replaces the earlier entry.
        Map<Long, String> mapMachineIdToName = new HashMap<Long, String>();
        for (int i = 0; i < machineAgents.length; i++)
        {
            MachineAgent mA = machineAgents[i];
            mapMachineIdToName.put(mA.getMachineId(), mA.getHostName());
        }
        for (int iMS = 0; iMS < machineDS.length; iMS++)
        {
            MachineSnapshotDataSummary machDataSummary = machineDS[iMS];
            // A summary whose machine id matches no agent keeps whatever name it already had.
            if (mapMachineIdToName.containsKey(machDataSummary.getMachineId()))
            {
                machDataSummary.setMachineName(mapMachineIdToName.get(machDataSummary.getMachineId()));
            }
        }

        return machineDS;
    }

    public MachineSnapshotData getMachineSnapshotDataById(long snapshotId, TimeRangeSpecifier rangeSpecifier) throws ServerException
    {
        return this.machineSnapshotManager.getMachineSnapshotDataById(snapshotId, rangeSpecifier);
    }

    public void deleteMachineSnapshotByIds(long[] snapshotIds) throws ServerException
    {
        this.machineSnapshotManager.deleteMachineSnapshotByIds(snapshotIds);
    }

    public int archiveMachineSnapshots(long[] snapshotIds, TimeRangeSpecifier rangeSpecifier) throws ServerException
    {
        return this.machineSnapshotManager.archiveMachineSnapshots(snapshotIds, rangeSpecifier);
    }

}
