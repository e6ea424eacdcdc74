/*
 * Maps each node of an APM application to the current account's SIM machine on the same machine
 * instance, using two DAO reads. The first read gives node id to machine instance id, and the
 * second gives the machines for those instance ids. Machines of other accounts are dropped. The
 * result is ordered by node id because the first map is copied into a TreeMap.
 */
package com.appdynamics.sim.controller.rest.impl.applications;

import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.appdynamics.sim.controller.rest.applications.ApmNodeHostInfoDto;
import com.appdynamics.sim.controller.rest.applications.ApmNodeHostInfoService;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The machine each node of an APM application runs on: the current account's machine of the
 * node's machine instance. Nodes on no such machine are left out.
 */
@Singleton
public class ApmNodeHostInfoResource implements ApmNodeHostInfoService {

    private final ISimMachineDao simMachineDao;
    private final IControllerRequestContextService requestContextService;

    @Inject
    public ApmNodeHostInfoResource(ISimMachineDao simMachineDao, IControllerRequestContextService requestContextService) {
        this.simMachineDao = simMachineDao;
        this.requestContextService = requestContextService;
    }

    @Override
    public List<ApmNodeHostInfoDto> getSimHostMachinesByAppId(long applicationId) throws ServerException {
        long accountId = requestContextService.getCurrentAccountId();
        // The TreeMap sorts entries by node id, which fixes the order of the result. null is
        // passed as the DAO's second argument.
        Map<Long, Long> machineInstanceIdByNodeId = new TreeMap<>(
                simMachineDao.findMachineInstanceIdsOfApplicationNodes(applicationId, null));
        Map<Long, SimMachineEntity> machineByInstanceId = new HashMap<>();
        for (SimMachineEntity machine : simMachineDao.findByMachineInstanceIds(machineInstanceIdByNodeId.values())) {
            // Only machines of the caller's account are indexed. A node whose instance has only
            // another account's machine therefore gets no entry.
            if (machine.getAccountId() == accountId) {
                machineByInstanceId.put(machine.getMachineInstanceId(), machine);
            }
        }
        List<ApmNodeHostInfoDto> result = new ArrayList<>();
        for (Map.Entry<Long, Long> entry : machineInstanceIdByNodeId.entrySet()) {
            SimMachineEntity machine = machineByInstanceId.get(entry.getValue());
            if (machine != null) {
                // The display name falls back to the host id when the machine has no name, e.g. a
                // null name with host id h1 gives h1.
                result.add(new ApmNodeHostInfoDto(entry.getKey(), machine.getId(),
                        machine.getName() != null ? machine.getName() : machine.getHostId()));
            }
        }
        return result;
    }
}
