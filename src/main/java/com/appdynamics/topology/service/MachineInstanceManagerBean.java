/*
 * Stateless EJB that keeps the account-scoped records of monitored machines: it looks them up,
 * creates them when agents register, records machine agent details, renames them, changes their
 * status and historical flag, deletes them once no nodes remain, and switches agents on or off
 * across SIM hosts and their containers. Writes that can race are wrapped in an
 * AEntityUpdateStrategy for the optimistic-lock helper, which calls a REQUIRES_NEW method through
 * the injected myself reference. Write paths enqueue MachineLifecycleEvent and
 * MachineInstanceMetricTreeEvent on the event bus so the inventory follows each change, and
 * creates, renames and deletes are also recorded in an MDS dual-write journal. Re-registration
 * tickets live in a static TTL cache shared by every bean instance, and non-historical state
 * changes run later on a static skipping executor.
 */
package com.appdynamics.topology.service;

import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.limits.EntityLifecycleImpl;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metricbrowser.event.MachineInstanceMetricTreeEvent;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.platform.apm.db.ComputeCenterDao;
import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.apm.db.OSTypeDao;
import com.appdynamics.sim.controller.biz.docker.ISimDockerManager;
import com.appdynamics.sim.controller.biz.machines.ISimMachine;
import com.appdynamics.sim.controller.biz.machines.ISimMachineManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineRestartContext;
import com.appdynamics.sim.controller.biz.machines.SimMachineRestartManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineReuseManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineType;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.appdynamics.util.EntityDefinitionHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MachineInstanceStatus;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.Image;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.OSType;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;
import com.fenvetra.ee.controller.api.services.model.IOSTypeManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.AEntityUpdateStrategy;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.db.SetNonHistoricalMachineStateWork;
import com.fenvetra.ee.controller.beans.agent.db.SetNonHistoricalNodeStateWork;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.request.IRequestDataManagerInternal;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IWorkflowManagerInternal;
import com.fenvetra.ee.controller.beans.manage.entitycache.MachineLifecycleEvent;
import com.fenvetra.ee.controller.beans.manage.entitycache.MachineLifecycleEventHandler;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IComputeCenterManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.beans.model.ITaskManagerInternal;
import com.fenvetra.ee.controller.beans.shared.SkippingExecutor;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.AgentTypeUtils;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.OSTypeEntity;
import com.fenvetra.ee.util.cache.MaxTTLCache;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.version.AgentVersion;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.transaction.TransactionSynchronizationRegistry;

import lombok.NonNull;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Marker;

/**
 * It is the responsibility of this class to manage the instances of machines/VMs being monitored by AppDynamics.
 */
@Stateless
@Local({IMachineInstanceManager.class, IMachineInstanceManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class MachineInstanceManagerBean extends AControllerSessionBean implements IMachineInstanceManager, IMachineInstanceManagerInternal {

    // Lowest machine agent version allowed a MOVE NODE re-registration;
    // requestAgentReregistrationWithNewComponentAssignmentInternal rejects any agent below it.
    private static final AgentVersion VERSION_3_2_0_0 = new AgentVersion(3, 2, 0, 0);
    // Dividing line in requestAgentsReregistrationInternal: agents at or above this version are
    // reset through the SIM restart manager, and older ones get a ReregisterNodeTicket placed in
    // the cache below.
    private static final AgentVersion VERSION_4_2_0_0 = new AgentVersion(4, 2, 0, 0);
    // Pending re-registration tickets keyed by machine instance id, built with a TTL of 5 * 60.
    // Being static, the map is shared by every pooled instance of this bean. A put replaces any
    // earlier ticket for the same machine, and getPendingAgentReregistrationRequest can remove a
    // ticket as it reads it.
    private static final MaxTTLCache<Long, ReregisterNodeTicket> machineId2ReregistrationRequest =
            new MaxTTLCache<>(5 * 60);
    // Labels passed to enqueue, which uses them only inside its log messages to tell whether a
    // node or a machine was involved.
    private static final String NODE_TYPE_NODE = "NODE";
    private static final String NODE_TYPE_MACHINE = "MACHINE";

    // java.util.logging logger for ordinary messages; the slf4j logger below handles the messages
    // that may recur often.
    private static Logger logger = Logger.getLogger(MachineInstanceManagerBean.class.getName());
    // Logger from RepetitiveMessageLogManager, configured with 2, a one-minute window and the
    // machine-not-found marker; enqueue uses it for skipped tasks and
    // throwObjectNotFoundExceptionWithLoggingDisabled for not-found warnings.
    @SuppressWarnings("WeakerAccess")
    private static final org.slf4j.Logger REPETITIVE_MESSAGE_LOGGER =
            RepetitiveMessageLogManager.getLogger(MachineInstanceManagerBean.class.getName(), 2,
                    TimeUnit.MINUTES.toMillis(1), new Marker[]{Markers.MACHINE_INSTANCE_MANAGER_OBJECT_NOT_FOUND});

    // This bean's own internal interface. Methods call through it instead of this so that, when it
    // is a container reference, the callee's own transaction attribute such as REQUIRES_NEW
    // applies; a plain call on this bypasses EJB interceptors. The test constructor sets it to
    // this.
    @Inject
    private IMachineInstanceManagerInternal myself;
    @Inject
    private IComputeCenterManagerInternal ccManager;
    @Inject
    private IOSTypeManager osTypeManager;
    @Inject
    private IWorkflowManagerInternal workflowMgr;
    @Inject
    private ITaskManagerInternal taskManager;
    @Inject
    private IApplicationComponentManagerInternal appCompMgr;
    @Inject
    private IApplicationManagerInternal appMgr;
    @Inject
    private IEventManagerInternal eventManager;
    @Inject
    private IRequestDataManagerInternal rsdManager;
    @Inject
    private MachineInstanceDao machineInstanceDao;
    @Inject
    private ComputeCenterDao computeCenterDao;
    @Inject
    private OSTypeDao osTypeDao;
    @Inject
    private IMetadataCache entityCache;
    @Inject
    private ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper;
    @Inject
    private SimMachineReuseManager simMachineReuseManager;
    @Inject
    private ISimApplicationManagerInternal simApplicationMgr;
    @Inject
    private SimMachineRestartManager simMachineRestartManager;
    @Inject
    private OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;
    @Inject
    private IControllerRequestContextService controllerRequestContextService;

    // Journal that records machine creates, renames and deletes for MDS; createMachine,
    // updateMachineName and deleteMachineIfNecessary feed it.
    @Inject
    private MachineInstanceMdsDualWriteJournal machineInstanceMdsDualWriteJournal;

    @Inject
    private ISimMachineManager simMachineManager;

    @Inject
    private ISimDockerManager simDockerManager;

    // Static executor shared by all bean instances; enqueue submits the asynchronous
    // non-historical state changes to it.
    private static final SkippingExecutor SKIPPING_EXECUTOR = createSkippingExecutor();

    private static SkippingExecutor createSkippingExecutor() {
        // Thread count and skip timeout are handed over as suppliers reading ControllerFlags, so
        // their values are not fixed when the class loads; every measured wait time goes to
        // reportSkippingExecutorWaitTime.
        return SkippingExecutor.create("MachineInstanceManager",
                () -> ControllerFlags.getInstance().getMachineInstanceManagerExecutorThreads(),
                () -> ControllerFlags.getInstance().getMachineInstanceManagerSkipTimeoutMillis(),
                MachineInstanceManagerBean::reportSkippingExecutorWaitTime);
    }

    // No-arg constructor used by the EJB container; it refuses to build the bean when the remote
    // topology machine service flag is on, so this local implementation never runs alongside that
    // service.
    public MachineInstanceManagerBean() {
        if (ControllerFlags.getInstance().isTopologyMachineRemoteServiceEnabled()) {
            throw new IllegalStateException("Not allowed to instantiate this EJB");
        }
    }

    // Test constructor. Lombok's @NonNull adds a null check for every argument, the shared
    // collaborators go to the base class, and myself is set to this so self-calls stay on this
    // instance.
    @VisibleForTesting
    MachineInstanceManagerBean(@NonNull Provider<EntityManager> entityManagerProvider,
                               @NonNull RequestContextOptionalProvider requestContextOptionalProvider,
                               @NonNull TransactionSynchronizationRegistry txnSyncRegistry,
                               @NonNull IConfigurationManagerInternal configManager,
                               @NonNull IEventProcessorBus eventProcessor,
                               @NonNull IPermissionsManagerInternal permissionManager,
                               @NonNull IIdentityManager identityManager,
                               @NonNull OptimisticLockRecoveryHelper optimisticLockRecoveryHelper,
                               @NonNull IComputeCenterManagerInternal ccManager,
                               @NonNull IOSTypeManager osTypeManager,
                               @NonNull IWorkflowManagerInternal workflowMgr,
                               @NonNull ITaskManagerInternal taskManager,
                               @NonNull IApplicationComponentManagerInternal appCompMgr,
                               @NonNull IApplicationManagerInternal appMgr,
                               @NonNull IEventManagerInternal eventManager,
                               @NonNull IRequestDataManagerInternal rsdManager,
                               @NonNull MachineInstanceDao machineInstanceDao,
                               @NonNull ComputeCenterDao computeCenterDao,
                               @NonNull OSTypeDao osTypeDao,
                               @NonNull IMetadataCache entityCache,
                               @NonNull ISimApplicationManagerInternal simApplicationMgr,
                               @NonNull ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper,
                               @NonNull MdsFlags mdsFlags,
                               @NonNull SimMachineRestartManager simMachineRestartManager,
                               @NonNull IControllerRequestContextService controllerRequestContextService,
                               @NonNull EntityDefinitionHelper edHelper,
                               @NonNull MachineInstanceMdsDualWriteJournal machineInstanceMdsDualWriteJournal,
                               @NonNull ISimMachineManager simMachineManager,
                               @NonNull ISimDockerManager simDockerManager) {
        super(entityManagerProvider, requestContextOptionalProvider, txnSyncRegistry, configManager, eventProcessor,
                permissionManager, identityManager, entityCache, mdsFlags, edHelper);

        this.optimisticLockRecoveryHelper = optimisticLockRecoveryHelper;
        myself = this;
        this.ccManager = ccManager;
        this.osTypeManager = osTypeManager;
        this.workflowMgr = workflowMgr;
        this.taskManager = taskManager;
        this.appCompMgr = appCompMgr;
        this.appMgr = appMgr;
        this.eventManager = eventManager;
        this.rsdManager = rsdManager;
        this.machineInstanceDao = machineInstanceDao;
        this.computeCenterDao = computeCenterDao;
        this.osTypeDao = osTypeDao;
        this.entityCache = entityCache;
        this.simApplicationMgr = simApplicationMgr;
        this.simMachineIdToNodeIdMapper = simMachineIdToNodeIdMapper;
        this.mdsFlags = mdsFlags;
        this.simMachineRestartManager = simMachineRestartManager;
        this.controllerRequestContextService = controllerRequestContextService;
        this.machineInstanceMdsDualWriteJournal = machineInstanceMdsDualWriteJournal;
        this.simMachineManager = simMachineManager;
        this.simDockerManager = simDockerManager;
    }

    // Called by the executor with how long a task waited; the level check avoids building the
    // message when FINE is off.
    private static void reportSkippingExecutorWaitTime(long waitTimeMillis) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("MachineInstanceManager's SkippingExecutor wait time was " + waitTimeMillis + " ms.");
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public MachineInstanceEntity getMachine(long machineInstanceId, boolean throwExceptionIfNotFound) throws ServerException {

        // A missing machine and one owned by another account are handled alike, so a caller cannot
        // tell whether the id exists elsewhere; throwExceptionIfNotFound chooses between
        // ObjectNotFoundException and null.
        MachineInstanceEntity machine = machineInstanceDao.findById(machineInstanceId);
        if (machine == null || !machine.isAssignedToAccount(controllerRequestContextService.getCurrentAccountId())) {
            if (throwExceptionIfNotFound) {
                throw new ObjectNotFoundException("Invalid machine id:"
                        + machineInstanceId);
            } else {
                return null;
            }
        }
        return machine;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MachineInstanceEntity getMachineByIdRaw(long machineInstanceId, boolean cacheQuery) {
        // Unlike getMachine, no account check is made; cacheQuery is handed to the DAO, and an
        // absent Guava Optional becomes null.
        Optional<MachineInstanceEntity> machineInstanceEntityOptional = machineInstanceDao.getMachineByIdRaw(
                machineInstanceId, cacheQuery);
        return machineInstanceEntityOptional.orNull();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public java.util.Optional<MachineInstance> getMachineByIdInternal(long machineInstanceId) {
        // No account check here either; the entity is turned into a DTO only when found, otherwise
        // the Optional is empty.
        MachineInstanceEntity machineInstanceEntity = machineInstanceDao.findById(machineInstanceId);
        if (machineInstanceEntity != null) {
            return java.util.Optional.of(machineInstanceEntity.toDTO());
        }
        return java.util.Optional.empty();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public MachineInstance getMachineById(long machineInstanceId) throws ServerException {
        // Goes through getMachine without throwing, so a missing or foreign machine yields null
        // instead of an exception.
        MachineInstanceEntity machine = getMachine(machineInstanceId, false);
        return (machine == null) ? null : machine.toDTO();
    }

    /**
     * Returns the IDs of all the nodes which have registered using agents installed on the machine with ID
     * <code>machineId</code>.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public long[] getApplicationComponentNodeIdsForMachine(long machineId) throws ServerException {
        // Ids of zero or below are rejected before any query, with the same message getMachine
        // uses for foreign machines.
        if (machineId <= 0) {
            throw new ObjectNotFoundException("Invalid machine id:" + machineId);
        }
        long currentAccountId = controllerRequestContextService.getCurrentAccountId();
        // The DAO query is already scoped to the current account, so a non-empty list is returned
        // without loading the machine itself.
        List<Long> results = getApplicationComponentNodeIdsForMachineInternal(currentAccountId, machineId);

        // An empty list is ambiguous, so only then is the machine loaded to tell the cases apart:
        // an unknown id gives "not found", a machine of another account gives "Invalid machine
        // id", and a machine of this account with no nodes gives an empty array. For example, a
        // machine that has no registered node yet returns an empty array.
        if (results.isEmpty()) {
            MachineInstanceEntity machine = getMachineByIdRaw(machineId, true);
            if (machine == null) {
                throw new ObjectNotFoundException("Machine with id " + machineId + " not found");
            }
            if (!machine.isAssignedToAccount(currentAccountId)) {
                throw new ObjectNotFoundException("Invalid machine id:" + machineId);
            }
            return ArrayUtils.EMPTY_LONG_ARRAY;
        }
        // Unboxes the List<Long> into the primitive long[] the interface returns.
        return ArrayUtils.toPrimitive(results.toArray(new Long[results.size()]));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<Long> getApplicationComponentNodeIdsForMachineInternal(long accountId, long machineId) {
        // Takes the account as an argument instead of reading the request context, so callers can
        // ask on behalf of any account.
        return machineInstanceDao.getApplicationComponentNodeIdsForMachineAndAccount(accountId, machineId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public MachineInstance getRunningMachineByName(String machineName) throws ServerException {
        long accountId = controllerRequestContextService.getCurrentAccountId();

        // Only running machines of the current account are searched; absence gives null, not an
        // exception.
        Optional<MachineInstanceEntity> machineInstanceEntity =
                machineInstanceDao.getRunningMachineByName(machineName, accountId);
        if (machineInstanceEntity.isPresent()) {
            return machineInstanceEntity.get().toDTO();
        }
        return null;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public MachineInstance[] getAllMachines() throws ServerException {
        long accountId = controllerRequestContextService.getCurrentAccountId();
        // The read methods here that take no account argument scope their DAO query to the current
        // request's account and convert the entities to DTOs.
        return AEntity.toDTOs(machineInstanceDao.getAllMachines(accountId), MachineInstance.class);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<MachineInstanceEntity> getAllMachineEntitiesInternal() {
        // Spans every account: no account filter is applied, and entities rather than DTOs are
        // returned.
        return machineInstanceDao.getAllMachineEntities();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public MachineInstance[] getAllMachinesForImage(long imageId) throws ServerException {
        long accountId = controllerRequestContextService.getCurrentAccountId();
        return AEntity.toDTOs(machineInstanceDao.getAllMachinesForImage(imageId, accountId), MachineInstance.class);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public MachineInstance[] getAllMachinesForApplication(long applicationId) throws ServerException {
        long accountId = controllerRequestContextService.getCurrentAccountId();
        return AEntity.toDTOs(machineInstanceDao.getAllMachinesForApplication(applicationId, accountId), MachineInstance.class);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<MachineInstanceEntity> getMachineInstancesForMachineInstanceIds(long... machineInstanceIds) throws ServerException {
        long accountId = controllerRequestContextService.getCurrentAccountId();
        return machineInstanceDao.getMachinesForMachineInstanceIds(accountId, machineInstanceIds);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public long[] getAllMachineIdsForApplication(long applicationId) throws ServerException {
        // The application is looked up first; when appMgr returns null the result is an empty
        // array and the machine query is skipped.
        Application application = appMgr.getApplicationById(applicationId);
        if (application != null) {
            long accountId = controllerRequestContextService.getCurrentAccountId();
            return machineInstanceDao.getAllMachineIdsForApplication(applicationId, accountId);
        } else {
            return new long[0];
        }
    }

    // Batch form used by toggleEnableForAgents; unlike the single-application method it does not
    // first look up each application.
    private long[] getAllMachineIdsForApplications(long[] applicationIds) throws ServerException {
        long accountId = controllerRequestContextService.getCurrentAccountId();
        return machineInstanceDao.getAllMachineIdsForApplications(applicationIds, accountId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public AAppDynamicsAgent getMachineAgentByMachineId(long machineInstanceId) throws ServerException {
        // Account-checked but non-throwing: a missing machine and a machine without an agent both
        // give null.
        MachineInstanceEntity machine = getMachine(machineInstanceId, false);
        if (machine == null) {
            return null;
        }
        AgentEntity agent = machine.getMachineAgent();
        if (agent != null) {
            return agent.toDTO();
        } else {
            return null;
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public MachineInstance[] getAllStandaloneMachines() throws ServerException {
        long accountId = controllerRequestContextService.getCurrentAccountId();
        return AEntity.toDTOs(machineInstanceDao.getAllStandaloneMachines(accountId), MachineInstance.class);
    }


    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<MachineInstanceEntity> getAllMonitoredMachines() throws ServerException {
        long currentAccountId = controllerRequestContextService.getCurrentAccountId();
        // Delegates to the internal form with the current request's account.
        return getAllMonitoredMachinesInternal(currentAccountId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Object[]> getAppIdsForAllMonitoredMachines() throws ServerException {
        long accountId = controllerRequestContextService.getCurrentAccountId();
        return machineInstanceDao.getAppIdsForAllMonitoredMachines(accountId);
    }

    // NEVER means a container call fails if a transaction is active, so writes reached through
    // myself or the optimistic-lock helper start transactions of their own. The steps run in
    // order: normalize a database agent's name, find or create the machine, record machine agent
    // details, clear the historical flag, advance the status, then notify the event manager.
    // onCreate is called on every registration, not only when the machine was created.
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public MachineInstance registerMachine(String internalName, String machineInfo, String agentRuntime, String agentInstallDir,
                                           String agentVersion, Map<String, String> agentProperties, boolean registeredByMachineAgent,
                                           AgentType agentType) throws ServerException {
        // Join with database agent name.
        if (agentType == AgentType.DB_AGENT) {
            // The prefix is the enum name lowercased plus a colon; for example "dbhost1" becomes
            // "db_agent:dbhost1", while a name already carrying the prefix is kept as is, so
            // repeated registrations resolve to one machine.
            String prefix = agentType.name().toLowerCase() + ":";
            if (!internalName.startsWith(prefix)) {
                internalName = prefix + internalName;
            }
        }

        long accountId = controllerRequestContextService.getCurrentAccountId();
        // A lookup by internal name within the current account decides whether a machine must be
        // created.
        Optional<MachineInstanceEntity> machineOptional = machineInstanceDao.getMachine(internalName, accountId);
        if (!machineOptional.isPresent()) {
            Exception machineCreateException = null;
            // Creation goes through myself so it runs in its own REQUIRED transaction; a failure,
            // such as another request having created the same internal name first, is kept as the
            // cause and not thrown yet.
            try {
                myself.createMachine(internalName, machineInfo, accountId);
            } catch (Exception e) {
                machineCreateException = e;
                logger.log(Level.WARNING, "Problem registering the machine due to concurrent creation of machine with the same internal name: " + internalName
                        + " " + e.toString());
            }
            // Purposely query again if no machine found since created Machine may not be immediately queriable
            machineOptional = machineInstanceDao.getMachine(internalName, accountId);
            // Registration fails only if this second lookup also finds nothing, with the creation
            // exception, if any, attached as the cause.
            if (!machineOptional.isPresent()) {
                throw new InternalServerException("Expected existence of machine with internal name [" + internalName +
                        "] assigned to account [" + accountId + "]", machineCreateException);
            }
        }
        MachineInstanceEntity machine = machineOptional.get();

        // If being registered by a Machine Agent then Update the machine agent details
        if (registeredByMachineAgent) {
            // Any exception from the type check, whatever its class, is reported as an
            // IllegalOperationException naming the agent type.
            try {
                AgentTypeUtils.verifyMachineAgentType(agentType);
            } catch (Exception e) {
                throw new IllegalOperationException("Agent type " + agentType + " not supported for machine agent registration");
            }
            // Builds the agent info DTO from the registration arguments, taking the start time
            // from ClockUtils.
            AAppDynamicsAgent machineAgent = new AAppDynamicsAgent();
            machineAgent.setAgentVersion(agentVersion);
            machineAgent.setType(agentType);
            machineAgent.setInstallDir(agentInstallDir);
            machineAgent.setLatestAgentRuntime(agentRuntime);
            machineAgent.setLastStartTime(new Date(ClockUtils.getCurrentTime()));
            AgentEntity machineAgentEntity = machine.getMachineAgent();
            // The disable and monitoring-disable flags are copied from the existing agent so a
            // re-registering agent keeps what a user set; a first registration starts with both
            // false.
            boolean isDisabled = false;
            boolean isMonitoringDisabled = false;
            if (machineAgentEntity != null) {
                isDisabled = machineAgentEntity.isDisable();
                isMonitoringDisabled = machineAgentEntity.isDisableMonitoring();
            }
            machineAgent.setDisable(isDisabled);
            machineAgent.setDisableMonitoring(isMonitoringDisabled);

            // Database agents get default properties; when the caller passed a map, that map
            // itself is filled in.
            if (agentType == AgentType.DB_AGENT) {
                if (agentProperties == null) {
                    agentProperties = new HashMap<>();
                }
                // Set agent name if does not exist.
                String agentName = agentProperties.get("dbagent-name");
                if (agentName == null) {
                    agentName = "Default Database Agent";
                    agentProperties.put("dbagent-name", agentName);
                }
                // Set ipAddress if does not exist for DB agent.
                String hostInProperties = agentProperties.get("dbagent-host-name");
                // The host name defaults to the internal name, which by now carries the db_agent:
                // prefix.
                if (hostInProperties == null) {
                    agentProperties.put("dbagent-host-name", internalName);
                }
                // Latest database agent properties.
                NameValuePair[] latestAgentProperties = new NameValuePair[agentProperties.size()];
                // The array is sized to the map's entry count and filled in key-set iteration
                // order, so its order follows the kind of map the caller passed.
                int n = 0;
                Set<String> agentPropertyNames = agentProperties.keySet();
                for (String name : agentPropertyNames) {
                    String value = agentProperties.get(name);
                    NameValuePair pair = new NameValuePair(name, value);
                    latestAgentProperties[n] = pair;
                    n++;
                }
                machineAgent.setLatestAgentProperties(latestAgentProperties);
            }

            // Agent details are written in a separate transaction under optimistic-lock recovery,
            // and the returned entity replaces the one read earlier so the checks below see the
            // update.
            machine = updateMachineAgentInfoOptimisticLockingRecovery(machine.getId(),
                    machineAgent);
            // Fire a metric tree event to say this machine has been updated
            eventProcessor.enqueueEvent(new MachineLifecycleEvent(ApplicationMetricTreeEventType.UPDATE,
                    machine.getAccountId(), machine.getId()));
            eventProcessor.enqueueEvent(new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(), machine.getId()));
        }

        // A machine returning after being marked historical is made current again; checkAccount is
        // true, so the current account must own it.
        if (machine.isHistorical()) {
            machine = updateMachineHistoricalStateOptimisticLockRecovery(machine.getId(), false, true);
        }

        // If there is an agent being installed for the first time on this box, set the state to INITIALIZING
        MachineInstanceStatus currentState = machine.getStatus();
        // Only a machine agent registration moves a STARTING, STARTED or REGISTERED machine to
        // INITIALIZING; since createMachine sets STARTED, a machine just created here for a
        // machine agent goes through this step. Other states are left unchanged.
        if (registeredByMachineAgent &&
                (currentState == MachineInstanceStatus.STARTING ||
                        currentState == MachineInstanceStatus.STARTED ||
                        currentState == MachineInstanceStatus.REGISTERED)) {
            machine = setMachineStatusOptimisticLockingRecovery(machine.getId(),
                    MachineInstanceStatus.INITIALIZING);
        }
        // The DTO is built once, handed to the event manager and returned.
        final MachineInstance dto = machine.toDTO();
        eventManager.onCreate(dto);
        return dto;
    }

    // Wraps updateMachineAgentInfo in an AEntityUpdateStrategy for the optimistic-lock helper;
    // each call goes through myself so it gets its REQUIRES_NEW transaction, and failureMsg names
    // the machine for the helper's failure reporting.
    @VisibleForTesting
    MachineInstanceEntity updateMachineAgentInfoOptimisticLockingRecovery(final long machineId,
                                                                          final AAppDynamicsAgent machineAgent) throws ServerException {
        String failureMsg = "Optimistic locking failures when attempting to set machine agent info; machine id:"
                + machineId;
        return (MachineInstanceEntity) optimisticLockRecoveryHelper.doEntityUpdate(new AEntityUpdateStrategy<MachineInstanceEntity>(failureMsg) {
            @Override
            public MachineInstanceEntity doEntityUpdate() throws ServerException {
                return myself.updateMachineAgentInfo(machineId, machineAgent);
            }
        });
    }

    // Runs in its own transaction and finds the machine by id alone, with no account check.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @Override
    public MachineInstanceEntity updateMachineAgentInfo(long machineId, AAppDynamicsAgent machineAgent) throws ServerException {
        // default to machine agent type
        if (machineAgent.getType() == null) {
            // A DTO without a type is treated as a machine agent, and the passed object itself is
            // changed.
            machineAgent.setType(AgentType.MACHINE_AGENT);
        }
        MachineInstanceEntity machine = machineInstanceDao.findById(machineId);
        if (machine == null) {
            throw new ObjectNotFoundException("Invalid entity "
                    + MachineInstanceEntity.class.getSimpleName() + " id:"
                    + machineId);
        }
        // The machine's write lock is taken before its agent data changes, and an existing agent's
        // lock is taken as well below.
        machine.setEntityWriteLock();

        AgentEntity agent;
        // A first registration creates and attaches a new AgentEntity; otherwise the existing
        // agent is updated.
        if (!machine.isMachineAgentPresent()) {
            agent = new AgentEntity();
            machine.setMachineAgent(agent);
        } else {
            agent = machine.getMachineAgent();
            agent.setEntityWriteLock();
        }
        agent.registerAgentInfo(machineAgent, getEntityManager(), machine.getAccountId());

        // Like the other update methods here, it calls the helper's beforeReturn as its last step
        // before handing back the entity.
        optimisticLockRecoveryHelper.beforeReturn();
        return machine;
    }

    // With NEVER, a container call fails if a transaction is already active; each attempt runs
    // myself.updateMachineHistoricalState, whose REQUIRES_NEW attribute gives it its own
    // transaction.
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public MachineInstanceEntity updateMachineHistoricalStateOptimisticLockRecovery(final long machineId,
                                                                                    final boolean historical,
                                                                                    final boolean checkAccount)
            throws ServerException {
        String failureMsg = "Optimistic locking failures when attempting to set machine id: "
                + machineId + " historical state to " + historical;
        AEntityUpdateStrategy<MachineInstanceEntity> strategy =
                new AEntityUpdateStrategy<MachineInstanceEntity>(failureMsg) {

                    @Override
                    public MachineInstanceEntity doEntityUpdate() throws ServerException {
                        return myself.updateMachineHistoricalState(machineId, historical, checkAccount);
                    }
                };
        return (MachineInstanceEntity) optimisticLockRecoveryHelper.doEntityUpdate(strategy);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @Override
    public MachineInstanceEntity updateMachineHistoricalState(long machineInstanceId, boolean historical
            , boolean checkAccount) throws ServerException {
        // getEntityWithWriteLock loads the machine for writing; checkAccount false skips the
        // ownership test against the request's account.
        MachineInstanceEntity machine = optimisticLockRecoveryHelper.getEntityWithWriteLock(
                MachineInstanceEntity.class, machineInstanceId);
        if (checkAccount && !machine.isAssignedToAccount(controllerRequestContextService.getCurrentAccountId())) {
            throw new ObjectNotFoundException("Invalid machine id:"
                    + machineInstanceId);
        }
        machine.setHistorical(historical);

        // Fire a tree event so that the inventory reflects it
        eventProcessor.enqueueEvent(new MachineLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(), machine.getId()));
        eventProcessor.enqueueEvent(new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(), machine.getId()));

        optimisticLockRecoveryHelper.beforeReturn();
        return machine;
    }

    // It declares no TransactionAttribute, so the EJB default REQUIRED applies; the status write
    // itself happens in updateMachineStatus, reached through myself so it gets its own
    // transaction.
    @Override
    public MachineInstanceEntity setMachineStatusOptimisticLockingRecovery(final long machineId,
                                                                           final MachineInstanceStatus status)
            throws ServerException {
        String failureMsg = "Optimistic locking failures when attempting to set machine to "
                + status + "; machine id:" + machineId;
        return (MachineInstanceEntity) optimisticLockRecoveryHelper.doEntityUpdate(new AEntityUpdateStrategy<MachineInstanceEntity>(failureMsg) {
            @Override
            public MachineInstanceEntity doEntityUpdate() throws ServerException {
                return myself.updateMachineStatus(machineId, status);
            }
        });
    }

    // Returns the machine with this internal name in the current account, creating it when absent,
    // clears its historical flag if set, and notifies the event manager. Unlike registerMachine,
    // createMachine is called directly and any creation error propagates to the caller.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public MachineInstance createMachineDupsOK(String internalName, String machineInfo) throws ServerException {
        final long accountId = controllerRequestContextService.getCurrentAccountId();
        Optional<MachineInstanceEntity> machineOptional = machineInstanceDao.getMachine(internalName, accountId);
        if (!machineOptional.isPresent()) {
            createMachine(internalName, machineInfo, accountId);
            machineOptional = machineInstanceDao.getMachine(internalName, accountId);
        }

        // Covers the case where creation returned but the lookup still finds no machine.
        if (!machineOptional.isPresent()) {
            throw new InternalServerException("Expected existence of machine with internal name [" + internalName +
                    "] assigned to account [" + accountId + "].");
        }

        MachineInstanceEntity machineEntity = machineOptional.get();
        if (machineEntity.isHistorical()) {
            machineEntity = updateMachineHistoricalStateOptimisticLockRecovery(machineEntity.getId(), false, true);
        }

        final MachineInstance dto = machineEntity.toDTO();
        eventManager.onCreate(dto);
        return dto;
    }

    // Builds and persists a machine record in the current transaction: it joins the account's
    // default physical compute center, uses internalName as its name, internal name and IP
    // address, has no image, and takes its OS type from machineInfo when osTypeManager recognizes
    // it. The machine starts as STARTED.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public MachineInstance createMachine(String internalName, String machineInfo, long accountId) throws ServerException {
        logger.log(Level.INFO, "Creating machine, internalName=" + internalName + ", machineInfo=" + machineInfo
                + ", account=" + accountId);

        long computeCenterId = ccManager.getDefaultPhysicalComputeCenter(accountId).getId();

        MachineInstanceEntity machine = new MachineInstanceEntity();
        machine.setAccountId(accountId);

        // Setter validation failures surface as IllegalArgumentException and are rethrown as
        // IllegalObjectStateException, keeping message and cause.
        try {
            machine.setName(internalName);
            machine.setInternalName(internalName);
            machine.setComputeCenter(computeCenterDao.findById(computeCenterId));
            machine.setImageNullAllowed(null);

            // When no OS type is recognized the explicit OS type stays null; no default is chosen.
            OSType osType = osTypeManager.getOSTypeFromMachineInfo(machineInfo);
            // by default don't set anything for OS type
            OSTypeEntity osTypeEntity = null;
            if (osType != null) {
                osTypeEntity = osTypeDao.findById(osType.getId());
            }
            machine.setExplicitOSType(osTypeEntity);

            machine.setIpAddress(internalName);
        } catch (IllegalArgumentException e) {
            throw new IllegalObjectStateException(e.getMessage(), e);
        }
        machine.setStatus(MachineInstanceStatus.STARTED);
        // After persisting, the creation is counted as churn for MACHINE_INSTANCE and recorded in
        // the MDS dual-write journal.
        machineInstanceDao.create(machine);
        EntityLifecycleImpl.reportChurnMetric(EntityType.MACHINE_INSTANCE);
        machineInstanceMdsDualWriteJournal.registerCreateMdsMachine(machine.toDTO());

        // Fire an event so that the inventory reflects it; note this is done before setting the machine agent
        eventProcessor.enqueueEvent(new MachineLifecycleEvent(ApplicationMetricTreeEventType.ADD, machine.getAccountId(), machine.getId()));
        eventProcessor.enqueueEvent(new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.ADD, machine.getAccountId(), machine.getId()));

        // A fresh DTO is built for the caller.
        return machine.toDTO();
    }

    // Runs in its own transaction on a write-locked entity; a machine of another account is
    // reported as not found. Any status is accepted and no transition check is made here;
    // registerMachine limits which states it moves.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @Override
    public MachineInstanceEntity updateMachineStatus(long machineInstanceId, MachineInstanceStatus newStatus) throws ServerException {
        MachineInstanceEntity machine = optimisticLockRecoveryHelper.getEntityWithWriteLock(
                MachineInstanceEntity.class, machineInstanceId);
        if (!machine.isAssignedToAccount(controllerRequestContextService.getCurrentAccountId())) {
            throw new ObjectNotFoundException("Invalid machine id:"
                    + machineInstanceId);
        }
        machine.setStatus(newStatus);
        // Fire an event so that the inventory reflects it
        eventProcessor.enqueueEvent(new MachineLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(), machine.getId()));
        eventProcessor.enqueueEvent(new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(), machine.getId()));
        optimisticLockRecoveryHelper.beforeReturn();
        return machine;
    }

    // Keeps name, internal name and IP address equal, as createMachine does, so lookups by
    // internal name find the machine under its new name. It uses REQUIRED, joining the caller's
    // transaction, and records the rename in the MDS journal.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public MachineInstanceEntity updateMachineName(long machineInstanceId, String newName) throws ServerException {
        MachineInstanceEntity machine = optimisticLockRecoveryHelper.getEntityWithWriteLock(
                MachineInstanceEntity.class, machineInstanceId);
        if (!machine.isAssignedToAccount(controllerRequestContextService.getCurrentAccountId())) {
            throw new ObjectNotFoundException("Invalid machine id:"
                    + machineInstanceId);
        }
        machine.setName(newName);
        machine.setInternalName(newName);
        machine.setIpAddress(newName);

        machineInstanceMdsDualWriteJournal.registerUpdateMdsMachine(machine.toDTO());

        // Fire an event so that the inventory reflects it
        eventProcessor.enqueueEvent(new MachineLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(), machine.getId()));
        eventProcessor.enqueueEvent(new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(), machine.getId()));

        optimisticLockRecoveryHelper.beforeReturn();
        return machine;
    }

    // Reads the inherited metadata cache, not the database, so the result is the cache's view of
    // which applications use the machine.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<Long> getApplicationIdsOfMachine(long machineID) {
        return metadataCache.getApplicationsForMachine(machineID);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isApplicationPresentOnMachine(long machineId, long applicationId) {
        Set<Long> applications = metadataCache.getApplicationsForMachine(machineId);
        return applications.contains(applicationId);
    }

    /**
     * Prevents deleting images that machine instances still refer to.
     */
    @Override
    public void onBeforeDelete(Class<? extends APersistentObject> objectCLass, Set<Long> objectIds) throws ServerException {
        // Only image deletions are vetoed; for any other class the call does nothing. Throwing
        // IllegalOperationException is how the veto reaches the deleting code.
        if (objectCLass == Image.class) {
            long noOfMachines = machineInstanceDao.getMachineCountUsingImages(objectIds);
            /**
             * If there are machines referring to the image, don't delete the image.
             */
            if (noOfMachines > 0) {
                throw new IllegalOperationException("Some machines are referring to the image");
            }
        }
    }

    // Users need CONFIG_MACHINE on the account unless running in the system role; the machine is
    // removed only if deleteMachineIfNecessary finds it has no nodes, and the result says whether
    // it was.
    @Override
    public boolean deleteUnassociatedMachine(long machineId) throws ServerException {
        if (!UserLoginContext.isSystemRole()
                && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.CONFIG_MACHINE,
                false)) {
            throw new PermissionException(
                    "Current user does not have access to this method.");
        }
        return deleteMachineIfNecessary(machineId);
    }

    /**
     * Deletes a machine if it has no associated nodes; otherwise marks it historical when all its nodes are
     * historical and it has no running sim node.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public boolean deleteMachineIfNecessary(long machineId) throws ServerException {
        logger.info("Attempting to delete machine id: " + machineId);
        // Returns false for an unknown id; no account check is made on this path.
        MachineInstanceEntity machine = machineInstanceDao.findById(machineId);
        if (machine == null) {
            return false;
        }
        boolean didDelete = false;
        // Only a non-historical SIM node counts; for example, a machine whose SIM node is
        // historical and which has no application component nodes is deleted.
        boolean hasAssociatedSimNode = hasAssociatedSimNode(machine.getAccountId(), machineId);
        boolean machineHasAssociatedNodes = hasAssociatedSimNode
                || !machine.getApplicationComponentNodes(false).isEmpty();
        if (!machineHasAssociatedNodes) {
            logger
                    .info("Machine (ID:" + machineId + ") does not have any nodes currently associated with it");
            Set<Long> machineIds = Collections.singleton(machineId);
            logger.info("Machine ["
                    + machineId
                    + "] is being removed from the system. marked for delete="
                    + machine.isMarkedForDelete());

            // The workflow and task managers can veto with IllegalOperationException; that is
            // caught below, logged at FINE, and the method returns false with nothing purged or
            // deleted.
            try {
                // Inform all workflows, proceed if none are using this entity
                workflowMgr.onBeforeDelete(MachineInstance.class, machineIds);
                // Inform all tasks, proceed if none are using this entity
                taskManager.onBeforeDelete(MachineInstance.class, machineIds);

                // Events and request snapshots owned by the machine are purged before the row
                // goes, keyed by entity type.
                Map<EntityType, List<Long>> affected = new HashMap<>();
                affected.put(EntityType.MACHINE_INSTANCE,
                        Collections.singletonList(machineId));
                EventOwner eventOwner = new EventOwner(EntityType.MACHINE_INSTANCE, machineId);
                eventManager.purgeEvents(eventOwner, affected, true);
                rsdManager.purgeSnapshots(affected, true);

                // Inform MDS of the machine deletion
                machineInstanceMdsDualWriteJournal.registerDeleteFromMds(machineId, machine.getAccountId());

                // The delete follows the MDS journal entry, and didDelete turns true only once the
                // DAO delete returns.
                machineInstanceDao.delete(machine);
                didDelete = true;
                EntityLifecycleImpl.reportChurnMetric(EntityType.MACHINE_INSTANCE);

                // Fire a metric tree event so that the inventory reflects the deletion of this machine
                MachineLifecycleEvent machineLifecycleEvent = new MachineLifecycleEvent(
                        ApplicationMetricTreeEventType.DELETE, machine.getAccountId(), machineId);
                // Add the machine name for the lifecycle event handler
                machineLifecycleEvent.addPayload(MachineLifecycleEventHandler.class, machine.getInternalName());
                eventProcessor.enqueueEvent(machineLifecycleEvent);
                eventProcessor.enqueueEvent(new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.DELETE, machine.getAccountId(), machineId));
            } catch (IllegalOperationException e) {
                logger.fine("Machine [" + machineId + "] not removed - " + e.getMessage());
            }

        } else {
            //If there are no sim nodes, we can safely check if all nodes are historical and mark machine instance
            //as historical.
            if (!hasAssociatedSimNode && machine.isAllNodesHistorical()) {
                logger
                        .info("Machine ["
                                + machineId
                                + "] has all nodes associated with it "
                                + "marked historical.");
                logger.info("Machine ["
                        + machineId
                        + "] is being marked historical");
                // The machine stays in place, so the method still returns false, and only the
                // MachineLifecycleEvent is fired for this change.
                machine.setHistorical(true);
                //Fire the event so that the machine inventory isn't stale
                eventProcessor.enqueueEvent(new MachineLifecycleEvent(ApplicationMetricTreeEventType.UPDATE,
                        machine.getAccountId(), machineId));
            }
        }
        return didDelete;
    }

    // No work is needed when a persistent object is created.
    @Override
    public void onCreate(APersistentObject object) throws ServerException {
        // Nothing to do on create.
    }

    // Agent users may also call this, besides the system role and holders of CONFIG_MACHINE;
    // passing false keeps the account check on.
    @Override
    public void requestAgentReregistration(long machineInstanceId)
            throws ServerException {
        if (!UserLoginContext.isSystemRole() && !UserLoginContext.isAgentUser()
                && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.CONFIG_MACHINE, false)) {
            throw new PermissionException("Current user does not have access to this method.");
        }
        requestAgentsReregistrationInternal(false, machineInstanceId);
    }

    // Handles each id in turn. With skipAccountLevelCheck the machine is found by id alone;
    // otherwise getMachine requires the current account to own it.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public void requestAgentsReregistrationInternal(boolean skipAccountLevelCheck, long... machineInstanceIds)
            throws ServerException {
        for (long machineInstanceId : machineInstanceIds) {
            try {
                MachineInstanceEntity machine;
                if (skipAccountLevelCheck) {
                    machine = machineInstanceDao.findById(machineInstanceId);
                    if (machine == null) {
                        throw new ObjectNotFoundException("Invalid machine id:" + machineInstanceId);
                    }
                } else {
                    machine = getMachine(machineInstanceId, true);
                }
                // A machine without a machine agent cannot be re-registered; this exception is
                // caught below and only logged.
                if (!machine.isMachineAgentPresent()) {
                    throw new IllegalOperationException("Machine id:" + machineInstanceId
                            + " does not have an installed machine agent");
                }
                AgentVersion machineAgentVersion = machine.getMachineAgent().getAgentVersion();
                if (machineAgentVersion.compareTo(VERSION_4_2_0_0) >= 0) {
                    simMachineRestartManager.addRestartRequest(machineInstanceId, SimMachineRestartContext.MACHINE_AGENT_RESET);
                } else {
                    ReregisterNodeTicket pendingTicket = machineId2ReregistrationRequest.get(machineInstanceId);
                    // A pending MOVE NODE ticket takes precedence: a plain request never
                    // overwrites it, while a pending plain ticket is simply replaced.
                    if (pendingTicket == null || !pendingTicket.isMoveNode()) {
                        // Older agents are re-registered through a ReregisterNodeTicket
                        logger.info("Machine Agent re-registration requested for machine id:" + machineInstanceId);
                        ReregisterNodeTicket ticket = new ReregisterNodeTicket();
                        ticket.setMoveNode(false);
                        addReregistrationRequestForMachine(machineInstanceId, ticket);
                    } else {
                        logger.info("Ignoring Machine Agent re-registration request for machine id:" + machineInstanceId
                                + " since there already is a pending move node request.");
                    }
                }
            } catch (Exception e) {
                // Not-found errors abort the whole loop only when the account check is on; every
                // other failure, and not-found with the check off, is logged and the next id is
                // tried. For ids 1, 2, 3 with 2 unknown, the checked path throws at 2 and never
                // reaches 3, while the unchecked path handles 1 and 3.
                if (e instanceof ObjectNotFoundException && !skipAccountLevelCheck) {
                    throw (ObjectNotFoundException) e;
                } else {
                    logger.warning("Unable to reset machine agent with id: " + machineInstanceId);
                }
            }
        }
    }

    // Needs the system role or CONFIG_MACHINE on the account.
    @Override
    public void requestAgentReregistrationWithNewComponentAssignment(long machineInstanceId, long newComponentId)
            throws ServerException {
        if (!UserLoginContext.isSystemRole()
                && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_MACHINE,
                false)) {
            throw new PermissionException("Current user does not have access to this method.");
        }
        requestAgentReregistrationWithNewComponentAssignmentInternal(machineInstanceId, newComponentId);
    }

    @VisibleForTesting
    void requestAgentReregistrationWithNewComponentAssignmentInternal(long machineInstanceId, long newComponentId)
            throws ServerException {
        MachineInstanceEntity machine = getMachine(machineInstanceId, true);
        if (!machine.isMachineAgentPresent()) {
            throw new IllegalOperationException("Machine id:" + machineInstanceId
                    + " does not have an installed machine agent");
        }
        AgentVersion agentVersion = machine.getMachineAgent().getAgentVersion();
        if (agentVersion.compareTo(VERSION_3_2_0_0) < 0) {
            throw new IllegalOperationException("MOVE NODE is not supported for machine id:" + machineInstanceId + " at version: "
                    + agentVersion);
        }

        // Find a node that an app agent is not managing
        ApplicationComponentNodeEntity dummyNode = null;
        // The first dummy node found is chosen when there are several.
        for (ApplicationComponentNodeEntity node : machine.getApplicationComponentNodes(true)) {
            if (node.isDummyNode()) {
                dummyNode = node;
                break;
            }
        }
        if (dummyNode == null) {
            throw new IllegalOperationException("The machine id:" + machineInstanceId
                    + " does not have a node to MOVE that is not managed by an app agent.");
        }

        // Make sure the new application component is valid
        ApplicationComponentEntity newComponent =
                appCompMgr.getApplicationComponentEntity(newComponentId, true);
        // The target component is fetched first, then compared by id with the dummy node's current
        // component.
        ApplicationComponentEntity oldComponent = dummyNode.getComponent();
        if (oldComponent.getId().equals(newComponentId)) {
            throw new IllegalOperationException("machine id:" + machineInstanceId
                    + " new component id:" + newComponentId + " is the same as the old component id.");
        }
        ApplicationEntity newApplication = newComponent.getApplication();

        // The ticket carries both the current and the new placement; the node keeps its name and
        // only the component and application change.
        ReregisterNodeTicket ticket = new ReregisterNodeTicket();
        ticket.setMoveNode(true);
        ticket.setNodeId(dummyNode.getId());
        ticket.setNodeUniqueLocalId(dummyNode.getUniqueLocalId());
        ticket.setCurrentNodeName(dummyNode.getName());
        ticket.setCurrentComponentName(oldComponent.getName());
        ticket.setCurrentApplicationName(oldComponent.getApplication().getName());
        ticket.setNewNodeName(dummyNode.getName());
        ticket.setNewComponentName(newComponent.getName());
        ticket.setNewApplicationName(newApplication.getName());
        logger.info("Machine Agent MOVE NODE re-registration requested for application component node [id,name]: ["
                + dummyNode.getId() + "," + dummyNode.getName() + "]; new application [id,name]: ["
                + newApplication.getId() + "," + newApplication.getName() + "]; new component [id,name]: ["
                + newComponent.getId() + "," + newComponent.getName() + "]");
        // This goes into the ticket cache whatever the agent's version, replacing any pending
        // ticket for this machine, including a plain re-registration request.
        addReregistrationRequestForMachine(machineInstanceId, ticket);
    }

    // Viewing needs only VIEW_CONFIG_MACHINE unless running in the system role.
    @Override
    public boolean isAgentReRegistrationRequested(long machineInstanceId) throws ServerException {
        if (!UserLoginContext.isSystemRole()
                && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.VIEW_CONFIG_MACHINE, false)) {
            throw new PermissionException("Current user does not have access to this method.");
        }
        return isAgentReRegistrationRequestedInternal(machineInstanceId);
    }

    @VisibleForTesting
    boolean isAgentReRegistrationRequestedInternal(long machineInstanceId) throws ServerException {
        // getMachine throws for an unknown or foreign machine before the cache is consulted. Only
        // ticket-based requests show up here; restart requests handed to the SIM restart manager
        // are not in the cache.
        getMachine(machineInstanceId, true);
        return machineId2ReregistrationRequest.containsKey(machineInstanceId);
    }

    @Override
    public void cancelAgentReregistrationRequest(long machineInstanceId)
            throws ServerException {
        if (!UserLoginContext.isSystemRole()
                && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.CONFIG_MACHINE, false)) {
            throw new PermissionException("Current user does not have access to this method.");
        }
        cancelAgentReregistrationRequestInternal(machineInstanceId);
    }

    @VisibleForTesting
    void cancelAgentReregistrationRequestInternal(long machineInstanceId)
            throws ServerException {
        // Canceling requires a machine agent, like the request paths; a missing or lapsed entry is
        // only logged.
        MachineInstanceEntity machine = getMachine(machineInstanceId, true);
        if (!machine.isMachineAgentPresent()) {
            throw new IllegalOperationException("Machine id:" + machineInstanceId
                    + " does not have an installed machine agent");
        }
        if (machineId2ReregistrationRequest.remove(machineInstanceId) != null) {
            logger.info("Machine Agent re-registration request canceled for machine id:"
                    + machineInstanceId);
        } else {
            logger.info("Machine Agent re-registration request cannot be canceled for machine id:"
                    + machineInstanceId
                    + ". The request already may have been fulfilled or may have timed out.");
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public ReregisterNodeTicket getPendingAgentReregistrationRequest(
            long machineInstanceId, boolean clearPendingRequest) {
        // With clearPendingRequest true the ticket is removed as it is returned, so it is handed
        // out once; false only peeks. No account or permission check is made.
        if (clearPendingRequest) {
            return machineId2ReregistrationRequest.remove(machineInstanceId);
        } else {
            return machineId2ReregistrationRequest.get(machineInstanceId);
        }
    }

    @Override
    public void markMachineNonHistorical(long machineID) {
        // Reads the cached machine, not the database; nothing happens when it is missing or
        // already non-historical. The change is queued on the executor, so it takes effect later
        // and may be skipped.
        MachineInstanceProto.MachineInstance machine = entityCache.getMachineById(machineID);
        if (machine != null && machine.getHistorical()) {
            Runnable stateChanger = createNonHistoricalMachine(machine.getId());
            enqueue(stateChanger, NODE_TYPE_MACHINE, machine.getId());
        }
    }

    @VisibleForTesting
    Runnable createNonHistoricalMachine(long machineId) {
        return new SetNonHistoricalMachineStateWork(
                machineId);
    }

    @Override
    public void markNodeNonHistorical(long nodeID, AgentType agentType) {
        NodeProto.Node node = entityCache.getNodeById(nodeID);
        // Non-dummy nodes reported by a machine agent keep their historical state; dummy nodes,
        // and nodes reported by any other agent type, go on to the check below.
        if (AgentType.MACHINE_AGENT == agentType && node != null && !node.getDummy()) {
            //We don't change the state of historical for machine agent nodes
            return;
        }
        if (node != null && node.getHistorical()) {
            Runnable stateChanger = createNonHistoricalNode(nodeID);
            enqueue(stateChanger, NODE_TYPE_NODE, nodeID);
        }
    }

    Runnable createNonHistoricalNode(long nodeId) {
        return new SetNonHistoricalNodeStateWork(nodeId);
    }

    // Submits the work and attaches a failure handler to its future. The cause, not the throwable
    // itself, is tested for SkippedException: skips go to the repetitive-message logger, other
    // failures to the warning logger with the stack trace. Returning null completes the handler
    // normally, so nothing reaches the caller, which has already returned.
    private void enqueue(final Runnable task, final String nodeType, final long nodeId) {
        SKIPPING_EXECUTOR.submit(task)
                .exceptionally(throwable -> {
                    if (throwable.getCause() instanceof SkippingExecutor.SkippedException) {
                        if (REPETITIVE_MESSAGE_LOGGER.isWarnEnabled()) {
                            REPETITIVE_MESSAGE_LOGGER.warn("ID000464 Skipping event creation (set non historical) [" +
                                    nodeType + ":" + nodeId + "]." + throwable.getLocalizedMessage());
                        }
                    } else {
                        if (logger.isLoggable(Level.WARNING)) {
                            logger.log(Level.WARNING,
                                    "ID000490 Error from executed task. [" + nodeType + ":" + nodeId + "].", throwable);
                        }
                    }

                    return null;
                });
    }

    // App agent requests never qualify. Otherwise a cached machine that is historical is checked
    // with the reuse manager; true means the incoming metric packet belongs to a SIM machine
    // marked historical and, per the log, is dropped.
    @Override
    public boolean isMachineEligibleForReuse(long machineId, boolean appAgentRequest) {
        if (appAgentRequest)
            return false;
        MachineInstanceProto.MachineInstance machine = entityCache.getMachineById(machineId);
        //if machine is deleted or recycled, machine instance would be null.
        if (machine != null && machine.getHistorical()) {
            boolean isMachineEligibleForReuse = simMachineReuseManager.isMachineInstanceEligibleForReuse(machineId);
            if (isMachineEligibleForReuse) {
                logger
                        .info("#ID000326 Metric packet belongs to a SIM machine which was marked historical. "
                                + "Dropping the packet. Machine instance Id is : "
                                + machineId);
                return true;
            }
        }
        return false;
    }


    // NEVER, and each deleteMachineIfNecessary goes through myself, so when myself is a container
    // reference every machine gets its own REQUIRED transaction; an exception for one id stops the
    // loop while earlier deletions stand.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void deleteMachines(Set<Long> machineIds) throws ServerException {
        for (long machineId : machineIds) {
            myself.deleteMachineIfNecessary(machineId);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, Set<Long>> getMachineIdsByAccountIds(Set<Long> accountIds) {
        return machineInstanceDao.getMachineIdsByAccountIds(accountIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getMachineIdsByAccountId(long accountId, int maxElements) {
        // maxElements is handed to the DAO as the cap on how many ids it returns.
        return machineInstanceDao.getMachineIdsByAccountId(accountId, maxElements);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> findMachineIdsMarkedForDelete(int maxElements) {
        // get next max N machine ids that could be deleted
        return machineInstanceDao.findMachineIdsMarkedForDelete(maxElements);
    }

    // Stores a ticket, replacing any earlier one for the machine.
    @VisibleForTesting
    void addReregistrationRequestForMachine(long machineInstanceId, ReregisterNodeTicket ticket) {
        machineId2ReregistrationRequest.put(machineInstanceId, ticket);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<MachineInstanceEntity> getAllMonitoredMachinesInternal(long accountId) throws ServerException {
        return machineInstanceDao.getAllMonitoredMachines(accountId);
    }

    // Checks, in order: the machine is in the metadata cache, its account has a SIM application,
    // the caller holds CONFIG_AGENT_PROPERTIES on that application, and the write-locked entity
    // belongs to the current request's account. Only then is the agent's disable flag set to the
    // opposite of enable.
    private MachineInstanceEntity toggleAgentEnable(long machineInstanceId, boolean enable) throws ServerException {
        //double check - Sim Application with this machine attached.
        MachineInstanceProto.MachineInstance machineInstance = metadataCache.getMachineById(machineInstanceId);
        if (machineInstance == null) {
            throw new ObjectNotFoundException("Could not find machine id: " + machineInstanceId);
        }
        long accountId = machineInstance.getAccount();
        Optional<Long> simApplication = simApplicationMgr.getSimApplicationId(accountId);
        if (!simApplication.isPresent()) {
            throw new ObjectNotFoundException("SimApplication does not exist for machine id: " + machineInstanceId);
        }
        // Enabling/disabling the agent is a config operation so check property config permission on SIM application
        checkPermission(new EntityDefinition(EntityType.APPLICATION, simApplication.get()),
                PermissionAction.CONFIG_AGENT_PROPERTIES, true);

        MachineInstanceEntity machineInstanceEntity = optimisticLockRecoveryHelper.getEntityWithWriteLock(
                MachineInstanceEntity.class, machineInstanceId);

        if (!machineInstanceEntity.isAssignedToAccount(controllerRequestContextService.getCurrentAccountId())) {
            throw new ObjectNotFoundException("Invalid machine id:"
                    + machineInstanceId);
        }
        // A machine without an agent is returned unchanged, with no events and only a FINE log.
        if (machineInstanceEntity.getMachineAgent() != null) {
            machineInstanceEntity.getMachineAgent().setDisable(!enable);
            // Fire an event so that the inventory reflects it
            eventProcessor.enqueueEvent(new MachineLifecycleEvent(ApplicationMetricTreeEventType.UPDATE,
                    machineInstanceEntity.getAccountId(), machineInstanceEntity.getId()));
            eventProcessor.enqueueEvent(new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.UPDATE,
                    machineInstanceEntity.getAccountId(), machineInstanceEntity.getId()));

            optimisticLockRecoveryHelper.beforeReturn();
        } else if (logger.isLoggable(Level.FINE)) {
            logger.fine("Machine agent not installed for machine:" + machineInstanceEntity.getName());
        }
        return machineInstanceEntity;
    }

    /**
     * Utility method to test if a machine has an associated sim node which is not historical.
     */
    @VisibleForTesting
    boolean hasAssociatedSimNode(long accountId, long machineId) throws IllegalStateException {
        //Check if the machine has a sim node.
        Optional<Long> simNodeIdOpt = simMachineIdToNodeIdMapper.loadSimNodeIdForMachineInstanceId(accountId,
                machineId);
        // No mapping, a node missing from the cache, or a historical node all give false.
        if (!simNodeIdOpt.isPresent()) {
            return false;
        }
        long simNodeId = simNodeIdOpt.get();
        NodeProto.Node simNode = metadataCache.getNodeById(simNodeId);
        return simNode != null && !simNode.getHistorical();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAgentDisabled(long systemAgentId) throws ServerException {
        // A missing or foreign machine raises ObjectNotFoundException through the helper below; a
        // machine without an agent counts as enabled.
        MachineInstanceEntity machineInstanceEntity = getMachine(systemAgentId, false);
        if (machineInstanceEntity == null) {
            throwObjectNotFoundExceptionWithLoggingDisabled("System agent with id: " + systemAgentId + " not found.");
        }
        AgentEntity machineAgent = machineInstanceEntity.getMachineAgent();
        return machineAgent != null && machineAgent.isDisable();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void toggleEnableForAgents(boolean enabledFlag, long[] entityIds, EntityType entityType) throws
            ServerException {
        // Runs in one REQUIRED transaction, so every toggle joins it and an exception from one
        // machine propagates out.
        long[] machineIds;
        switch (entityType) {
            case APPLICATION:
                // For APPLICATION, entityIds are application ids expanded to the current account's
                // machines; for MACHINE_INSTANCE they are machine ids used directly.
                machineIds = getAllMachineIdsForApplications(entityIds);
                for (long machineId : machineIds) {
                    toggleAgentEnableWrapper(machineId, enabledFlag);
                }
                break;
            case MACHINE_INSTANCE:
                for (long machineInstanceId : entityIds) {
                    toggleAgentEnableWrapper(machineInstanceId, enabledFlag);
                }
                break;
            default:
                throw new IllegalOperationException("Entity type not supported:" + entityType);
        }
    }

    // Carries an enable change along SIM host and container links: a physical machine changes
    // alone, a container-aware host changes together with each of its containers, and a container
    // changes and then has its host recomputed.
    private void toggleAgentEnableWrapper(long machineInstanceId, boolean enable) throws ServerException {
        Optional<Long> simMachineIdOptional = simMachineManager.getSimMachineIdFromMachineInstanceId(machineInstanceId);
        // A machine with no SIM machine id is still toggled on its own, after a warning.
        if (!simMachineIdOptional.isPresent()) {
            logger.log(Level.WARNING, "Unable to get SimMachineId for Machine Instance ID: " + machineInstanceId);
            toggleAgentEnable(machineInstanceId, enable);
            return;
        }
        final long simMachineId = simMachineIdOptional.get();
        ISimMachine simMachine = simMachineManager.getMachine(simMachineId);
        switch (simMachine.getType()) {
            // Physical machines have no container links, so only this machine changes.
            case PHYSICAL:
                toggleAgentEnable(machineInstanceId, enable);
                break;
            case CONTAINER_AWARE:
                toggleAgentEnable(machineInstanceId, enable);
                // Container failures are logged and skipped so one bad container does not stop the
                // rest; the host itself was already changed above.
                Set<ISimMachine> associatedContainers = simDockerManager.getDockerDataForMachine(simMachineId);
                Set<Long> containerMachineInstanceIds = getMachineInstanceIdsFromSimMachines(associatedContainers);
                containerMachineInstanceIds.stream().forEach(containerMachineId -> {
                    try {
                        toggleAgentEnable(containerMachineId, enable);
                    } catch (ServerException e) {
                        logger.log(Level.WARNING, "Exception occurred while toggling container machine instance id: "
                                + containerMachineId + " with exception: " + e.getMessage());
                    }
                });
                break;
            case CONTAINER:
                toggleAgentEnable(machineInstanceId, enable);
                Set<Long> containerAwareMachineIdSet = simDockerManager.mapContainerMachine(controllerRequestContextService
                        .getCurrentAccountId(), simMachineId, Collections.singleton(SimMachineType.CONTAINER_AWARE));
                // The container must map to exactly one container-aware host; otherwise
                // IllegalObjectStateException is thrown, after this container has already been
                // toggled.
                if (containerAwareMachineIdSet.size() != 1) {
                    throw new IllegalObjectStateException("Expected one single container aware machine monitoring container sim machine: " +
                            simMachineId + " but found associated container aware machines: " + containerAwareMachineIdSet.toString());
                }
                // The single element is unboxed from the Set.
                long containerAwareMachineId = (long) containerAwareMachineIdSet.toArray()[0];
                Set<ISimMachine> containersAssociatedToHost = simDockerManager.getDockerDataForMachine(containerAwareMachineId);
                Set<Long> associatedContainerMachineInstanceIds = getMachineInstanceIdsFromSimMachines(containersAssociatedToHost);

                // The host is enabled when any of its containers' agents is enabled, this
                // container's new state included. For example, with containers A and B enabled,
                // disabling A leaves the host enabled; disabling B as well leaves none enabled, so
                // the host is disabled. Containers whose entity fails to load are left out.
                boolean hostToggle = associatedContainerMachineInstanceIds.stream()
                        .map(containerMachineInstanceId -> {
                            try {
                                return optimisticLockRecoveryHelper
                                        .getEntityWithWriteLock(MachineInstanceEntity.class, containerMachineInstanceId);
                            } catch (ServerException e) {
                                return null;
                            }
                        }).filter(Objects::nonNull)
                        .anyMatch(machineInstanceEntity -> !machineInstanceEntity.getMachineAgent().isDisable());
                // The host's SIM machine id is turned back into a machine instance id before
                // toggling.
                toggleAgentEnable(simMachineManager.getMachineInstanceIdSimMachineId(containerAwareMachineId), hostToggle);
                break;
        }

    }

    // Maps SIM machines to machine instance ids, dropping any whose lookup throws; collecting into
    // a set removes duplicates.
    private Set<Long> getMachineInstanceIdsFromSimMachines(Set<ISimMachine> simMachines) {
        return simMachines.stream().map(ISimMachine::getId).map(simMachineId -> {
            try {
                return simMachineManager.getMachineInstanceIdSimMachineId(simMachineId);
            } catch (ServerException e) {
                return null;
            }
        }).filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }

    // Same account-scoped DAO lookup registerMachine uses for internal names; absence gives null.
    @Override
    public MachineInstanceEntity getMachineInstanceByName(String name) throws ServerException {
        long accountId = controllerRequestContextService.getCurrentAccountId();
        Optional<MachineInstanceEntity> machineInstanceEntity =
                machineInstanceDao.getMachine(name, accountId);

        if (machineInstanceEntity.isPresent()) {
            return machineInstanceEntity.get();
        }
        return null;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public java.util.Optional<Long> getAccountIdOfMachineIdInternal(long machineId) {
        // Uses the raw lookup without query caching and with no account check, so it finds the
        // owning account of any machine.
        MachineInstanceEntity machineByIdRaw = getMachineByIdRaw(machineId, false);
        if (machineByIdRaw == null) {
            return java.util.Optional.empty();
        }
        return java.util.Optional.of(machineByIdRaw.getAccountId());
    }

    @Override
    public Collection<Long> getAllMachineIdsInternal() {
        return machineInstanceDao.getAllMachineIds();
    }

    // Turns off the interceptor's logging for this exception, so the not-found message is logged
    // through the repetitive-message logger under its marker, and then throws it.
    private void throwObjectNotFoundExceptionWithLoggingDisabled(String message) throws ObjectNotFoundException {
        ObjectNotFoundException e = new ObjectNotFoundException(message);
        e.disableLoggingExceptionInInterceptor();
        REPETITIVE_MESSAGE_LOGGER.warn(Markers.MACHINE_INSTANCE_MANAGER_OBJECT_NOT_FOUND, e.getMessage(), e.getCause());
        throw e;
    }
}
