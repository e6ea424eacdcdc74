package com.fenvetra.ee.controller.beans.model;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.modules.apm.registration.agent.model.AgentRegistrationInfo;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.IControllerManagerInternal;
import com.fenvetra.ee.controller.beans.dbmon.DBMonNamingHelper;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AgentTypeUtils;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentIDGenEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.util.version.AgentVersion;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({IApplicationComponentManager.class, IApplicationComponentManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class ApplicationComponentManagerBean extends AAppConfigObjectPersistorBean<ApplicationComponent, ApplicationComponentEntity>
        implements IApplicationComponentManager, IApplicationComponentManagerInternal {

    private static final Logger log = LoggerFactory.getLogger(ApplicationComponentManagerBean.class);

    @EJB
    private IControllerManagerInternal controllerManager;

    // A reference to this bean through the container. Calls made through it get the container's
    // transaction and interceptor handling, which a direct call on this would bypass.
    @EJB
    private IApplicationComponentManagerInternal myself;

    @Inject
    private IMachineInstanceManagerInternal machineMngr;

    @EJB
    private IComponentTypeManager componentTypeMgr;

    @EJB
    private INodeTypeManagerInternal nodeTypeMngr;

    @Inject
    private ApplicationComponentNodeDao applicationComponentNodeDao;

    // Static because stateless beans are pooled. An instance field would give each pooled instance
    // its own map, and concurrent creates of one tier would not be serialized.
    private static final ConcurrentHashMap<String, ReentrantLock> applicationComponentWriteLockMap =
            new ConcurrentHashMap<String, ReentrantLock>();

    // Read by getNextAvailableTierID on every draw, so it must be assigned before any tier id is
    // requested. volatile makes a replacement of the whole set visible to all threads.
    private static volatile Set<Long> componentIDsToSkip;


    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void onCreate(APersistentObject object) throws ServerException {
        // Only Application objects are accepted here. Each new application gets its EUM fake
        // component and node ids at creation.
        ConfigObjectListenerHelper.assertAConfigObjectType(object, com.fenvetra.ee.controller.api.dto.Application.class);

        ApplicationEntity application = getEntityManager().find(ApplicationEntity.class, object.getId());
        setEUMComponentAndNodeSequenceIds(application);
    }

    private void setEUMComponentAndNodeSequenceIds(ApplicationEntity application) {

        EntityManager entityManager = getEntityManager();

        // The EUM fake component id comes from the same sequence and skip list as real tier ids,
        // so it shares their range and their overflow limit.
        long componentId = getNextAvailableTierID(entityManager);
        Validate.isTrue(componentId > 0);
        application.setEumFakeComponentId(componentId);

        long nodeId = AEntity.getNextSequenceId(ApplicationComponentNodeEntity.class, entityManager);
        Validate.isTrue(nodeId > 0);
        application.setEumFakeNodeId(nodeId);
    }

    // Draws ids from the tier id sequence until one is not in componentIDsToSkip. Each skipped id
    // still uses up a sequence value. An id that reaches maxTierId is refused: with a maximum of
    // 1000, id 999 is returned and id 1000 throws.
    public static long getNextAvailableTierID(EntityManager entityManager) {

        int maxTierId = getMaxTierId(entityManager);
        while (true) {

            long nextSequenceId = AEntity.getNextSequenceId(ApplicationComponentIDGenEntity.class, entityManager);
            if (!componentIDsToSkip.contains(nextSequenceId)) {
                if (nextSequenceId >= maxTierId)
                    throw new RuntimeException("Unable to create a new tier id " + nextSequenceId + " due to overflow in metric data tables (" + maxTierId + ")");
                return nextSequenceId;
            } else {
                log.info("Skipping tier id " + nextSequenceId + " due to collision with eum_fake_tier_id or application_component id");
            }
        }

    }

    // With NEVER this must be called outside a transaction. Each inner create then commits on its
    // own, and the lookups that follow a failure can see rows committed by other threads.
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponent createApplicationComponentDupsOk(ApplicationComponent component,
                                                                 boolean checkAgentTypeCompatible)
            throws ServerException {

        long applicationId = component.getApplicationId();

        checkPermission(com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION, applicationId,
                com.fenvetra.ee.controller.api.constants.PermissionAction.EDIT, true);

        String componentName = component.getName();
        if (componentName == null) {
            throw new IllegalObjectStateException("Application tier name is not specified");
        }

        String key = applicationId + "|" + componentName;

        ReentrantLock newLock = new ReentrantLock();
        // One lock per application id and tier name, for example "7|web" for application 7 and
        // tier "web". Concurrent creators of the same tier wait on each other, while different
        // tiers or applications never block each other. putIfAbsent returns the lock already in
        // the map, so every racing thread ends up holding the same instance.
        ReentrantLock lock = applicationComponentWriteLockMap.putIfAbsent(key, newLock);
        if (lock == null) {
            lock = newLock;
        }

        // This first lookup takes no lock, so registering against an existing tier never touches
        // the lock.
        ApplicationComponent existingComp = _getByNameForApplication(applicationId, componentName, true);
        if (existingComp == null) {

            try {

                //acquire lock to create new one
                lock.lockInterruptibly();

                // Checked again after acquiring the lock because another thread may have created
                // the tier while this one was waiting.
                existingComp = _getByNameForApplication(applicationId, componentName, true);

                if (existingComp == null) {

                    try {
                        // Called through the container reference so that the target method's own
                        // transaction attribute applies. Because this method runs with no
                        // transaction, the new tier is committed before the cache refresh and
                        // before other threads re-check.
                        existingComp = myself.createApplicationComponent(component);

                        controllerManager.refreshCachesForApplication(existingComp.getApplicationId());

                    } catch (IllegalObjectStateException e) {
                        // Invalid input is rethrown as it is, without the second lookup, so it is
                        // never mistaken for a lost race.
                        throw e;
                    } catch (ServerException e) {

                        // Have a look again if the entity already exists
                        existingComp = _getByNameForApplication(applicationId, componentName, true);
                        // A create can fail because a concurrent writer already inserted the same
                        // tier. In that case the row it inserted is returned instead of the error.
                        if (existingComp == null) {
                            // It still does not exist so throw the original exception
                            throw e;
                        }

                        if (checkAgentTypeCompatible) {
                            checkComponentAgentTypeCompatibility(component, existingComp);
                        }
                    }
                }
            } catch (InterruptedException e) {
                log.warn("Write lock for application '" + componentName + "' got interrupted!");
            } finally {
                lock.unlock();
                applicationComponentWriteLockMap.remove(key);
            }
        }

        // This check runs whether the tier was found or created here. When
        // checkAgentTypeCompatible is false, an existing tier is returned whatever its type.
        if (checkAgentTypeCompatible) {
            checkComponentAgentTypeCompatibility(component, existingComp);
        }

        return existingComp;
    }

    private void checkComponentAgentTypeCompatibility(ApplicationComponent component,
                                                      ApplicationComponent existingComp) throws ServerException {

        ComponentType componentTypeToCheck = component.getComponentType();
        // A request with no tier type is rejected rather than treated as compatible.
        if (componentTypeToCheck == null) {
            throw new IllegalObjectStateException(
                    "Cannot check agent type compatibility since the [" +
                            component.getName() + "] tier does not have a specified tier type");
        }

        // Only the agent types are compared. Two different tier types sharing one agent type pass
        // this check.
        if (componentTypeToCheck.getAgentType() != existingComp.getComponentType().getAgentType()) {
            throw new IllegalOperationException(
                    "The agent type [" +
                            componentTypeToCheck.getAgentType() +
                            "] is not compatible with the agent type [" +
                            existingComp.getComponentType().getAgentType() +
                            "] specified for the [" + component.getName() +
                            "] tier. Is your agent attempting to register to the wrong tier?");
        }

    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode createApplicationComponentNodeDupsOk(ApplicationComponentNode appComponentNode)
            throws ServerException {

        checkPermission(com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION_COMPONENT, appComponentNode.getComponentId(),
                com.fenvetra.ee.controller.api.constants.PermissionAction.EDIT, true);

        String uniqueLocalId = appComponentNode.getUniqueLocalId();
        long machineId = appComponentNode.getMachineId();
        if (StringUtils.isBlank(uniqueLocalId)) {
            throw new IllegalObjectStateException("Application component node image node local id is not specified");
        }

        if (machineId <= 0) {
            throw new IllegalObjectStateException("Application component node machine id is invalid: " + machineId);
        }

        // A node is identified by the pair of unique local id and machine id. An existing match is
        // returned without creating anything.
        ApplicationComponentNodeEntity existingCompEntity = getApplicationComponentNode(uniqueLocalId, machineId);

        if (existingCompEntity != null) {
            return existingCompEntity.toDTO();
        }

        ApplicationComponentNode createdNode;
        try {
            // Same recovery as for tiers: if the create fails but a row with this id and machine
            // now exists, that row is returned.
            createdNode = myself.createApplicationComponentNode(appComponentNode);
        } catch (IllegalObjectStateException e) {
            throw e;
        } catch (ServerException e) {

            // Have a look again if the entity already exists
            existingCompEntity = getApplicationComponentNode(uniqueLocalId, machineId);

            if (existingCompEntity == null) {
                // It still does not exist so throw the original exception
                throw e;
            }
            createdNode = existingCompEntity.toDTO();
        }
        return createdNode;
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode createApplicationComponentNodeDupsOk(ApplicationComponentNode appComponentNode, boolean enableAudit) throws ServerException {
        // The caller's previous thread-local audit flag is restored in finally, so an exception
        // cannot leave auditing switched on or off for later work on this thread.
        boolean oldEnabledValue = AuditManager.setEnabledThreadLocal(enableAudit);
        try {
            return createApplicationComponentNodeDupsOk(appComponentNode);
        } finally {
            AuditManager.setEnabledThreadLocal(oldEnabledValue);
        }
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode updateMachineForApplicationComponentNode(
            long nodeId,
            String machineInternalName,
            String machineInfo,
            com.fenvetra.ee.controller.api.constants.AgentType agentType,
            String agentVersion)
            throws ServerException {

        checkPermission(com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION_COMPONENT_NODE, nodeId,
                com.fenvetra.ee.controller.api.constants.PermissionAction.EDIT, true);

        return updateApplicationComponentNodeMachineId(
                nodeId,
                machineInternalName,
                machineInfo,
                agentType,
                new AgentVersion(agentVersion));
    }


    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode updateApplicationComponentNodeMachineId(
            long nodeId,
            String machineInternalName,
            String machineInfo,
            com.fenvetra.ee.controller.api.constants.AgentType agentType,
            AgentVersion agentVersion)
            throws ServerException {

        // The machine is registered first, reusing an existing one or creating it, so that the
        // node can be pointed at its id.
        MachineInstance machine = machineMngr.registerMachine(machineInternalName, machineInfo, null, null, null, null, false, null);

        ApplicationComponentNodeEntity nodeEntity = updateNodeForMoveAcrossMachines(nodeId, machine, agentType,
                agentVersion);

        return getEntityManager().find(ApplicationComponentNodeEntity.class, nodeEntity.getId()).toSummaryDTO();


    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode registerApplicationComponentNode(
            String machineInternalName,
            String nodeUniqueLocalId,
            String machineInfo,
            String agentRuntime,
            com.fenvetra.ee.controller.api.constants.AgentType agentType,
            String agentInstallDir,
            String agentVersion,
            String serverVersion,
            int noOfLicenseUnits,
            boolean isInitialAgentRegistrationAttempt)
            throws ServerException {

        return registerApplicationComponentNode(
                machineInternalName,
                nodeUniqueLocalId,
                machineInfo,
                agentRuntime,
                agentType,
                agentInstallDir,
                agentVersion,
                serverVersion,
                noOfLicenseUnits,
                null,
                isInitialAgentRegistrationAttempt);

    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode registerApplicationComponentNode(String machineInternalName, String nodeUniqueLocalId, String machineInfo, String agentRuntime, AgentType agentType, String agentInstallDir, String agentVersion, String serverVersion, int noOfLicenseUnits, AgentRegistrationInfo agentRegistrationInfo, boolean isInitialAgentRegistrationAttempt) throws ServerException {

        // Without registration info, the full-info flag is false and the names are null, so lookup
        // by application, tier and node name is skipped.
        if (agentRegistrationInfo == null) {
            return registerApplicationComponentNode(machineInternalName, nodeUniqueLocalId, machineInfo, agentRuntime, agentType, agentInstallDir, agentVersion, serverVersion, noOfLicenseUnits, false, null, null, null, isInitialAgentRegistrationAttempt);
        } else {
            return registerApplicationComponentNode(machineInternalName, nodeUniqueLocalId, machineInfo, agentRuntime, agentType, agentInstallDir, agentVersion, serverVersion, noOfLicenseUnits, agentRegistrationInfo.isFullAgentRegistrationInfoSpecified(AgentType.APP_AGENT), agentRegistrationInfo.getApplicationName(), agentRegistrationInfo.getTierName(), agentRegistrationInfo.getNodeName(), isInitialAgentRegistrationAttempt);
        }
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode registerApplicationComponentNode(
            String machineInternalName,
            String nodeUniqueLocalId,
            String machineInfo,
            String agentRuntime,
            com.fenvetra.ee.controller.api.constants.AgentType agentType,
            String agentInstallDir,
            String agentVersion,
            String serverVersion,
            int noOfLicenseUnits,
            boolean fullAgentRegistrationInfoSpecified,
            String appName,
            String componentName,
            String nodeName,
            boolean isInitialAgentRegistrationAttempt)
            throws ServerException {

        if (log.isDebugEnabled()) {
            log.debug("Registering node of info: " +
                    " machineInternalName:" + machineInternalName +
                    ", nodeUniqueLocalId:" + nodeUniqueLocalId +
                    ", installDir:" + agentInstallDir +
                    ", agentType:" + agentType +
                    ", agentVersion:" + agentVersion +
                    ", machineInfo:" + machineInfo +
                    ", fullAgentRegistrationInfoSpecified" + fullAgentRegistrationInfoSpecified +
                    ", applicationName:" + appName +
                    ",componentName:" + componentName +
                    ",nodeName" + nodeName +
                    ", isInitialAgentRegistrationAttempt:" + isInitialAgentRegistrationAttempt);
        }
        try {
            // Any failure from the agent type check becomes an IllegalOperationException naming
            // the type.
            AgentTypeUtils.verifyAppAgentType(agentType);
        } catch (Exception e) {
            throw new IllegalOperationException("Agent type " + agentType + " not supported for app agent registration");
        }

        MachineInstance machine = machineMngr.registerMachine(machineInternalName, machineInfo, null, null, null, null, false, null);

        com.appdynamics.metadata.protobuf.generated.ApplicationProto.Application application = metadataCache.getApplicationByNameAndAccountId(appName, _getCurrentAccountId());
        // The permission needed depends on whether the named application exists. A new application
        // needs account-level CREATE_APPLICATIONS, while an existing one needs EDIT on that
        // application.
        if (application == null) {
            checkPermission(new com.fenvetra.ee.controller.api.dto.EntityDefinition(
                    com.fenvetra.ee.controller.api.constants.EntityType.ACCOUNT),
                    com.fenvetra.ee.controller.api.constants.PermissionAction.CREATE_APPLICATIONS, true);
        } else {
            checkPermission(com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION, application.getId(),
                    PermissionAction.EDIT, true);
        }

        // Matching by unique local id and machine comes first. Lookup by names is only the
        // fallback when that finds nothing.
        ApplicationComponentNodeEntity node = getApplicationComponentNode(nodeUniqueLocalId,machine.getId());
        if (node != null) {

            // Re-resolve the node type from the server version so that a changed node type is picked up
            node = resolveNodeTypeFromServerVersionOptimisticLockRecovery(node.getId(), serverVersion);

            // A historical node that registers again is made live.
            if (node.isHistorical()) {
                node = updateNodeHistoricalStateOptimisticLockRecovery(node.getId(), false, true);
            }
        } else {

            // A node found by names here implies the full info flag was set, so nodeName is
            // expected to be non-null at the uniqueLocalId comparison below.
            if (fullAgentRegistrationInfoSpecified) {
                node = getApplicationComponentNodeEntity(appName, componentName, nodeName);
            }

            if (node != null) {
                long oldMachineId = node.getMachine().getId();
                if (oldMachineId != machine.getId()) {
                    AgentVersion version = new AgentVersion(agentVersion);

                    // If the move is not allowed, the node keeps its old machine and only a
                    // warning is logged.
                    if (appAgentCanChangeNodeMachineAssociation(agentType, version, oldMachineId)) {
                        node = updateNodeForMoveAcrossMachines(node.getId(), machine, agentType,
                                version);

                    } else {
                        log.warn("Unexpectedly registering node " + node.getName() + " with new machine. Old: " +
                                "\"" + machineInternalName + "\".  New: " + "\"" + node.getMachine().getName() + "\".");
                    }

                }
                // The node name becomes the unique local id, so later registrations match it by id
                // and machine.
                if (!nodeName.equals(node.getUniqueLocalId())) {
                    node = updateNodeUniqueLocalIdOptimisticLockingRecovery(node.getId(), nodeName);
                }
            } else {
                node = myself.createApplicationComponentNode(nodeUniqueLocalId, machine.getId(), serverVersion, noOfLicenseUnits);

            }
        }
        // A repeat registration for a node that already has an app agent only refreshes the
        // metadata cache. Initial attempts and nodes without an agent get their agent details
        // written.
        if (!isInitialAgentRegistrationAttempt && node.isAppAgentPresent()) {
            metadataCache.addNode(node);
        } else {
            node = updateNodeAgent(
                    agentRuntime,
                    agentType,
                    agentInstallDir,
                    agentVersion,
                    noOfLicenseUnits,
                    node,
                    true,
                    true);

        }

        // Re-read so the summary reflects the state after the separate updates above.
        return getEntityManager().find(ApplicationComponentNodeEntity.class, node.getId()).toSummaryDTO();
    }

    private ApplicationComponentNodeEntity updateNodeForMoveAcrossMachines(long nodeId,
                                                                           MachineInstance machine,
                                                                           AgentType agentType,
                                                                           AgentVersion agentVersion)
            throws ServerException {

        ApplicationComponentNodeEntity nodeEntity = updateNodeForMoveAcrossMachinesOptimisticLockingRecovery(nodeId, machine.getId(),
                agentType, agentVersion);

        // -1 means no application was found for the node. In that case no dummy node is removed.
        long appId = getApplicationIdByNodeId(nodeEntity.getId());
        if (appId != -1) {
            myself.deleteDummyApplicationComponentNodeForMachine(machine.getId(), appId);
        }
        return nodeEntity;
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ApplicationComponentNode registerApplicationComponentNode(String appName, String tierName, String nodeName, String nodeUniqueLocalId, long machineId, String agentRuntime, AgentType agentType, String agentInstallDir, String agentVersion) throws ServerException {

        Application app = new Application();
        app.setName(appName);
        app = applicationManager.createApplicationDupsOk(app);

        ApplicationComponent tier = new ApplicationComponent();
        tier.setName(tierName);
        tier.setApplicationId(app.getId());
        tier.setComponentType(componentTypeMgr.getAppServerType(AgentType.DB_COLLECTOR));
        // false skips the agent type check, so an existing tier of that name is reused whatever
        // its type.
        tier = myself.createApplicationComponentDupsOk(tier, false);

        ApplicationComponentNode node = new ApplicationComponentNode();
        node.setName(nodeName);
        node.setComponentId(tier.getId());
        node.setNodeType(nodeTypeMngr.getNodeTypeByName("DB Collector"));
        node.setMachineId(machineId);

        // A null or empty id falls back to the dummy-node unique local id derived from the
        // application id.
        if ((nodeUniqueLocalId != null) && (!nodeUniqueLocalId.isEmpty())) {
            node.setUniqueLocalId(nodeUniqueLocalId);
        } else {
            node.setUniqueLocalId(ApplicationComponentNodeEntity.getNodeUniqueLocalIdForDummyNode(app.getId()));
        }

        // Auditing is switched off for this node creation only.
        node = myself.createApplicationComponentNodeDupsOk(node, false);
        long nodeId = node.getId();

        myself.updateNodeHistoricalState(nodeId, false, true);

        updateNodeAgent(agentRuntime, agentType, agentInstallDir, agentVersion, 0, getApplicationComponentNodeEntity(nodeId, true, true), true, true);

        return node;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public ApplicationComponentNode updateDBMonStandaloneNodeAndMachineIfExist(long nodeId, DBMonitorConfig config) throws ServerException {

        ApplicationComponentNode node = getApplicationComponentNodeById(nodeId);
        // A node in a tier named "Database Monitoring" follows the V40 naming. Every other tier
        // follows V42.
        if ("Database Monitoring".equals(node.getApplicationComponentName())) {
            return updateDBMonStandaloneNodeAndMachineIfExistForV40(node, config);
        } else {
            return updateDBMonStandaloneNodeAndMachineIfExistForV42(node, config);
        }
    }

    private ApplicationComponentNode updateDBMonStandaloneNodeAndMachineIfExistForV40(ApplicationComponentNode node, DBMonitorConfig config) throws ServerException {
        String nodeName = DBMonNamingHelper.getNodeName(config, false);
        if (!nodeName.equals(node.getName())) {
            //rename
            node.setName(nodeName);
            node = updateApplicationComponentNodeInternal(node);
        }
        machineMngr.updateMachineName(node.getMachineId(), DBMonNamingHelper.getMachineInternalName(config, false));
        return node;
    }

    private ApplicationComponentNode updateDBMonStandaloneNodeAndMachineIfExistForV42(ApplicationComponentNode node, DBMonitorConfig config) throws ServerException {

        boolean update = false;
        String newNodeName = DBMonNamingHelper.getNodeName(config, true);
        if (!newNodeName.equals(node.getName())) {
            node.setName(newNodeName);
            // In V42 naming the node name doubles as the unique local id, so the two are changed
            // together.
            node.setUniqueLocalId(newNodeName);
            update = true;
        }

        long oldMachineId = node.getMachineId();
        MachineInstance machine = machineMngr.getMachineById(oldMachineId);
        String newMachineInternalName = DBMonNamingHelper.getMachineInternalName(config, true);
        if (!newMachineInternalName.equals(machine.getInternalName())) {
            // A changed internal name moves the node to a machine with that name instead of
            // renaming the current machine.
            MachineInstance newMachine = machineMngr.createMachineDupsOK(newMachineInternalName, "os.name");
            node.setMachineId(newMachine.getId());
            update = true;
        }
        if (update) {
            node = updateApplicationComponentNodeInternal(node);
        }

        // The old machine is considered for deletion only after the node has been saved with its
        // new machine id, so it is no longer referenced.
        if (oldMachineId != node.getMachineId()) {
            machineMngr.deleteMachineIfNecessary(oldMachineId);
        }

        return node;
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public Optional<ApplicationComponentNode> getApplicationComponentNodeByNodeNameAndMachineInternalName(String nodeName, String machineInternalName) throws UnauthorizedAccessException {

        // When several nodes match, only the first in list order is returned. No match gives an
        // absent result.
        List<ApplicationComponentNodeEntity> oldFashionedNode = applicationComponentNodeDao.getApplicationComponentNodeForDBCollector(_getCurrentAccountId(), nodeName, machineInternalName);
        if (oldFashionedNode.size() > 0) {
            ApplicationComponentNodeEntity applicationComponentNodeEntity = oldFashionedNode.iterator().next();
            return Optional.of(applicationComponentNodeEntity.toSummaryDTO());
        }
        return Optional.absent();
    }
}
