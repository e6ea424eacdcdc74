package com.appdynamics.sim.controller.biz.legacy;

import com.appdynamics.controller.sim.agents.SimNodeManager;
import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.licensing.LicenseManager;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.SimMachineProto;
import com.appdynamics.sim.controller.biz.machines.SimMachineRestartManager;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.appdynamics.sim.controller.db.machines.SimMachineTypeDb;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.rest.controller.request.SystemAgentRegistrationRequest;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers machine agents that predate server infrastructure monitoring (before 4.2) as sim
 * machines: the machine is registered, the licence of the account is checked for it, the sim
 * machine is recorded and its node in the sim application is created. Also answers the
 * re-registration checks of such agents.
 */
@Singleton
public class Pre42RegistrationAdapter {

    /**
     * When true, plain machine agents are registered through this adapter.
     */
    public static final String BRIDGE_ENABLED_PROPERTY = "appdynamics.controller.sim.pre42.registration.bridge.enabled";

    private static final Logger log = LoggerFactory.getLogger(Pre42RegistrationAdapter.class);

    private final IMachineInstanceManagerInternal machineManager;
    private final IUserAccountManager userAccountManager;
    private final LicenseManager licenseManager;
    private final ISimApplicationManagerInternal simApplicationManager;
    private final SimNodeManager simNodeManager;
    private final ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper;
    private final SimMachineRestartManager restartManager;
    private final ISimMachineDao simMachineDao;

    @Inject
    public Pre42RegistrationAdapter(IMachineInstanceManagerInternal machineManager, IUserAccountManager userAccountManager,
                                    LicenseManager licenseManager, ISimApplicationManagerInternal simApplicationManager,
                                    SimNodeManager simNodeManager, ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper,
                                    SimMachineRestartManager restartManager, ISimMachineDao simMachineDao) {
        this.machineManager = machineManager;
        this.userAccountManager = userAccountManager;
        this.licenseManager = licenseManager;
        this.simApplicationManager = simApplicationManager;
        this.simNodeManager = simNodeManager;
        this.simMachineIdToNodeIdMapper = simMachineIdToNodeIdMapper;
        this.restartManager = restartManager;
        this.simMachineDao = simMachineDao;
    }

    public boolean isBridgeEnabled() {
        return Boolean.getBoolean(BRIDGE_ENABLED_PROPERTY);
    }

    /**
     * True when a restart of the machine's agent is pending.
     */
    public boolean restartMachineIfNeeded(long machineId) {
        return restartManager.isRestartRequested(machineId);
    }

    public void clearRestartRequest(long machineId) {
        restartManager.clearRestartRequest(machineId);
    }

    /**
     * A machine needs to register again when it is unknown or has no node in the sim application
     * of its account yet.
     */
    public boolean simMachineNeedsReregistration(String accessKey, MachineInstanceProto.MachineInstance machine) {
        if (machine == null) {
            return true;
        }
        boolean hasSimNode = simMachineIdToNodeIdMapper.getSimNodeIdForMachineInstanceId(machine.getAccount(), machine.getId()).isPresent();
        if (!hasSimNode) {
            log.debug("Machine {} of account {} has no sim node and registers again", machine.getId(), machine.getAccount());
        }
        return !hasSimNode;
    }

    /**
     * Registers the machine, checks the licence of the account for it like the other machine
     * agent registrations do (a refused licence fails the registration with a LicenseException
     * before any sim node is made), then records its sim machine (a physical host, once per machine)
     * and creates or updates its sim node. Returns the machine id.
     */
    public long callSimRegistration(String accessKey, SystemAgentRegistrationRequest registrationRequest) throws ServerException {
        AgentType agentType = registrationRequest.getAgentType();
        MachineInstance machine = machineManager.registerMachine(
                registrationRequest.getUniqueHostInformation(),
                registrationRequest.getMachineInfo(),
                registrationRequest.getJVMInfo(),
                registrationRequest.getInstallDir(),
                registrationRequest.getAgentVersion(),
                registrationRequest.getAgentProperties(),
                true,
                agentType);
        long machineId = machine.getId();
        long accountId = userAccountManager.getCurrentAccount().getId();

        licenseManager.systemAgentRegistrationLicenseCheck(accountId, accessKey, agentType, machineId);

        simApplicationManager.getOrCreateSimApplicationInternal();
        if (simMachineDao.findByMachineInstanceId(machineId) == null) {
            SimMachineEntity simMachineEntity = new SimMachineEntity();
            simMachineEntity.setAccountId(accountId);
            simMachineEntity.setHostId(machine.getInternalName());
            simMachineEntity.setName(machine.getName());
            simMachineEntity.setType(SimMachineTypeDb.PHYSICAL);
            simMachineEntity.setMachineInstanceId(machineId);
            simMachineDao.insert(simMachineEntity);
        }
        SimMachineProto.SimMachine simMachine = SimMachineProto.SimMachine.newBuilder()
                .setAccountId(accountId)
                .setHostId(machine.getInternalName())
                .build();
        List<String> ips = machine.getIpAddress() == null
                ? Collections.<String>emptyList()
                : Collections.singletonList(machine.getIpAddress());
        Long simNodeId = simNodeManager.createOrUpdateSimNode(Optional.of(simMachine), machine.getInternalName(), ips, accountId, false);
        log.info("Machine {} of account {} registered to sim node {}", machineId, accountId, simNodeId);
        return machineId;
    }
}
