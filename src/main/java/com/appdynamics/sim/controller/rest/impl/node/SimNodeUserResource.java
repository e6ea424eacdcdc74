/*
 * Answers REST calls about APM nodes from the machine side. getApplicationComponentNodeById
 * fetches the node from the application component manager in the global bean context.
 * getDockerInfoForNode walks from node id to machine instance id to machine entity through the
 * machine DAO, then asks the Docker manager for the hosts of that container machine. Both methods
 * turn a ServerException into an HTTP 500.
 */
package com.appdynamics.sim.controller.rest.impl.node;

import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.sim.controller.biz.docker.ISimDockerManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineType;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.appdynamics.sim.controller.rest.node.SimNodeDataUserDto;
import com.appdynamics.sim.controller.rest.node.SimNodeUserDto;
import com.appdynamics.sim.controller.rest.node.SimNodeUserService;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.WebApplicationException;

/**
 * APM nodes seen from server infrastructure monitoring: the node, and the container machine its
 * machine instance is with the host machine the container runs on.
 */
@Singleton
public class SimNodeUserResource implements SimNodeUserService {

    private final ISimMachineDao simMachineDao;
    private final ISimDockerManager dockerManager;
    private final IControllerRequestContextService requestContextService;

    @Inject
    public SimNodeUserResource(ISimMachineDao simMachineDao, ISimDockerManager dockerManager,
                               IControllerRequestContextService requestContextService) {
        this.simMachineDao = simMachineDao;
        this.dockerManager = dockerManager;
        this.requestContextService = requestContextService;
    }

    @Override
    public ApplicationComponentNode getApplicationComponentNodeById(long nodeId) {
        try {
            // The manager is fetched from the global context on every call instead of being held
            // in a field.
            return ContextImpl.getInstance().getGlobalBeanInstance(IApplicationComponentManager.class)
                    .getApplicationComponentNodeById(nodeId);
        } catch (ServerException e) {
            throw new WebApplicationException(e, 500);
        }
    }

    /**
     * Keyed by the node id; empty when the node's machine instance is no container machine of the
     * account with a known host.
     */
    @Override
    public SimNodeDataUserDto getDockerInfoForNode(long nodeId) {
        Map<Long, SimNodeUserDto> result = new HashMap<>();
        try {
            long accountId = requestContextService.getCurrentAccountId();
            // The DAO answers for a set of node ids, so a singleton set is passed and the map is
            // read at this node; the lookup gives null when the node has no machine instance.
            Long machineInstanceId = simMachineDao.findMachineInstanceIdsByNodeIds(Collections.singleton(nodeId)).get(nodeId);
            SimMachineEntity container = machineInstanceId == null ? null
                    : simMachineDao.findByMachineInstanceId(machineInstanceId);
            // A machine of another account is treated like a missing one and leaves the result
            // empty.
            if (container != null && container.getAccountId() == accountId) {
                // All machine types are passed, so no type is filtered out when the container is
                // mapped to host machine ids.
                Set<Long> hosts = dockerManager.mapContainerMachine(accountId, container.getId(),
                        EnumSet.allOf(SimMachineType.class));
                // Every entry goes under the same node id key, so each put replaces the one
                // before. For hosts {7, 9}, only the entry for the id the set yields last remains,
                // and an empty set leaves the map empty.
                for (Long hostId : hosts) {
                    result.put(nodeId, new SimNodeUserDto(hostId, container.getId(), container.getHostId()));
                }
            }
        } catch (ServerException e) {
            throw new WebApplicationException(e, 500);
        }
        return new SimNodeDataUserDto(result);
    }
}
