/*
 * Manages machine instance records for the current request's account. It covers account-scoped
 * lookups, creating and registering machines when an agent reports in, status, name,
 * historical-state and agent-enable updates, deletion, and agent re-registration requests. Writes
 * that can collide come in pairs: an ...OptimisticLockRecovery method hands a strategy to
 * OptimisticLockRecoveryHelper, and the strategy calls the plain update method through myself,
 * which write-locks the entity, changes it and calls beforeReturn. Creates, updates and deletes
 * enqueue MachineLifecycleEvent and MachineInstanceMetricTreeEvent messages on the event bus, and
 * creates, renames and deletes are also journaled for MDS. Re-registration tickets live in a
 * static cache shared across instances, and turning nodes or machines non-historical is queued on
 * a shared SkippingExecutor rather than done in the calling method.
 */
package com.appdynamics.topology.service;

import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.limits.EntityLifecycleImpl;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metricbrowser.event.MachineInstanceMetricTreeEvent;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.apm.db.ComputeCenterDao;
import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.apm.db.OSTypeDao;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.sim.controller.biz.docker.ISimDockerManager;
import com.appdynamics.sim.controller.biz.machines.ISimMachineManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineRestartContext;
import com.appdynamics.sim.controller.biz.machines.SimMachineRestartManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineReuseManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineType;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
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
import com.fenvetra.ee.controller.api.services.manage.IPermissionsManager;
import com.fenvetra.ee.controller.api.services.model.IOSTypeManager;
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
import com.fenvetra.ee.controller.beans.manage.IWorkflowManagerInternal;
import com.fenvetra.ee.controller.beans.manage.entitycache.MachineLifecycleEvent;
import com.fenvetra.ee.controller.beans.manage.entitycache.MachineLifecycleEventHandler;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IComputeCenterManagerInternal;
import com.fenvetra.ee.controller.beans.model.ITaskManagerInternal;
import com.fenvetra.ee.controller.beans.shared.SkippingExecutor;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.AgentTypeUtils;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.ComputeCenterEntity;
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

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Marker;

/**
 * Guice singleton, so the injected collaborators are shared by all callers, and the static ticket
 * cache and executor are shared by every instance in the JVM. It serves both the public
 * IMachineInstanceManager API and the internal IMachineInstanceManagerInternal one. Several public
 * methods only add a permission check and then delegate to a package-visible or internal
 * counterpart.
 */
@Singleton
public class MachineInstanceRemoteService implements IMachineInstanceManager, IMachineInstanceManagerInternal {

	private final static AgentVersion VERSION_3_2_0_0 = new AgentVersion(3, 2, 0, 0);
	private final static AgentVersion VERSION_4_2_0_0 = new AgentVersion(4, 2, 0, 0);

    /**
     * Pending agent re-registration tickets keyed by machine instance id.
     */
    private final static MaxTTLCache<Long, ReregisterNodeTicket> machineId2ReregistrationRequest;

    static {
        // Keyed only by machine instance id, not by account, and static, so every instance of this
        // service sees the same tickets. Entries can vanish without an explicit cancel, which is
        // why cancelAgentReregistrationRequestInternal logs that a missing request may have timed
        // out.
        machineId2ReregistrationRequest = new MaxTTLCache<Long, ReregisterNodeTicket>(300);
    }
	
	/**
	 * Labels used only in the log messages written by enqueue, telling whether a skipped or failed
	 * task was for a node or a machine.
	 */
	private static final String NODE_TYPE_NODE = "NODE";
	private static final String NODE_TYPE_MACHINE = "MACHINE";

	/**
	 * Both loggers are named with MachineInstanceManagerBean's class name, so logging configured
	 * under that name applies to this service's output.
	 */
	private static Logger logger = Logger.getLogger(MachineInstanceManagerBean.class.getName());
    /**
     * Rate-limited logger created with a one-minute interval (TimeUnit.MINUTES.toMillis(1), i.e.
     * 60000 ms) and the object-not-found marker; enqueue uses it for skipped-task warnings and
     * throwObjectNotFoundExceptionWithLoggingDisabled for missing agents.
     */
    private static final org.slf4j.Logger REPETITIVE_MESSAGE_LOGGER = RepetitiveMessageLogManager.getLogger(MachineInstanceManagerBean.class.getName(), 2, TimeUnit.MINUTES.toMillis(1), new Marker[]{Markers.MACHINE_INSTANCE_MANAGER_OBJECT_NOT_FOUND});

	private final IPermissionsManager permissionsManager;
	private final IPersistenceManager persistenceManager;
	private final IEventProcessorBus eventProcessorBus;
	private final IMetadataCache metadataCache;
	/**
	 * Bound to this same instance in the constructor; calls such as createMachine,
	 * updateMachineAgentInfo, updateMachineStatus and deleteMachineIfNecessary are made through it
	 * rather than as plain this-calls.
	 */
	private final IMachineInstanceManagerInternal myself;

    private final IComputeCenterManagerInternal ccManager;
    private final IOSTypeManager osTypeManager;
    private final IWorkflowManagerInternal workflowMgr;
    private final ITaskManagerInternal taskManager;
    private final IApplicationComponentManagerInternal appCompMgr;
    private final IApplicationManagerInternal appMgr;
    private final IEventManagerInternal eventManager;
    private final IRequestDataManagerInternal rsdManager;
    private final MachineInstanceDao machineInstanceDao;
    private final ComputeCenterDao computeCenterDao;
    private final OSTypeDao osTypeDao;
    /**
     * Used for the proto views of machines and nodes in markMachineNonHistorical,
     * markNodeNonHistorical and isMachineEligibleForReuse, while metadataCache serves the other
     * cache reads; the two are injected separately.
     */
    private final IMetadataCache entityCache;
    private final ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper;
    private final SimMachineReuseManager simMachineReuseManager;
    private final ISimApplicationManagerInternal simApplicationMgr;
    private final SimMachineRestartManager simMachineRestartManager;
    private final OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;
    private final IControllerRequestContextService controllerRequestContextService;
    private final MachineInstanceMdsDualWriteJournal machineInstanceMdsDualWriteJournal;
    private final ISimMachineManager simMachineManager;
    private final ISimDockerManager simDockerManager;

    /**
     * A single executor for the whole JVM, used only by enqueue for the non-historical state work.
     */
    private static final SkippingExecutor SKIPPING_EXECUTOR = createSkippingExecutor();

    /**
     * Thread count and skip timeout are passed as suppliers that call
     * ControllerFlags.getInstance() each time they are invoked, so the executor gets the current
     * flag values whenever it asks instead of values fixed when the class loads.
     */
    private static SkippingExecutor createSkippingExecutor() {
        return SkippingExecutor.create(
            "MachineInstanceManager",
            () -> ControllerFlags.getInstance().getMachineInstanceManagerExecutorThreads(),
            () -> ControllerFlags.getInstance().getMachineInstanceManagerSkipTimeoutMillis(),
            MachineInstanceRemoteService::reportSkippingExecutorWaitTime
        );
    }

    /**
     * Callback from the executor with how long a task waited; the level check keeps the message
     * string from being built when FINE is off.
     */
    private static void reportSkippingExecutorWaitTime(long waitTimeMillis) {
        if(logger.isLoggable(Level.FINE)) {
            logger.fine("MachineInstanceManager's SkippingExecutor wait time was " + waitTimeMillis + " ms.");
        }
    }

    /**
     * Stores the injected collaborators; permissionsManager arrives as the internal interface but
     * is held as IPermissionsManager, and myself is bound to this so self-calls need no extra
     * injection.
     */
    @Inject
	public MachineInstanceRemoteService(
			IPermissionsManagerInternal permissionsManager,
			IPersistenceManager persistenceManager,
			IEventProcessorBus eventProcessorBus,
			IMetadataCache metadataCache,
			OptimisticLockRecoveryHelper optimisticLockRecoveryHelper,
            IComputeCenterManagerInternal ccManager,
            IOSTypeManager osTypeManager,
            IWorkflowManagerInternal workflowMgr,
            ITaskManagerInternal taskManager,
            IApplicationComponentManagerInternal appCompMgr,
            IApplicationManagerInternal appMgr,
            IEventManagerInternal eventManager,
            IRequestDataManagerInternal rsdManager,
            MachineInstanceDao machineInstanceDao,
            ComputeCenterDao computeCenterDao,
            OSTypeDao osTypeDao,
            IMetadataCache entityCache,
            ISimApplicationManagerInternal simApplicationMgr,
            ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper,
            SimMachineRestartManager simMachineRestartManager,
            IControllerRequestContextService controllerRequestContextService,
            SimMachineReuseManager simMachineReuseManager,
            MachineInstanceMdsDualWriteJournal machineInstanceMdsDualWriteJournal,
            ISimMachineManager simMachineManager,
            ISimDockerManager simDockerManager) {
		this.permissionsManager = permissionsManager;
		this.persistenceManager = persistenceManager;
		this.eventProcessorBus = eventProcessorBus;
		this.metadataCache = metadataCache;
		this.optimisticLockRecoveryHelper = optimisticLockRecoveryHelper;
		this.myself = this;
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
		this.simMachineRestartManager = simMachineRestartManager;
		this.controllerRequestContextService = controllerRequestContextService;
		this.simMachineReuseManager = simMachineReuseManager;
		this.machineInstanceMdsDualWriteJournal = machineInstanceMdsDualWriteJournal;
        this.simMachineManager = simMachineManager;
        this.simDockerManager = simDockerManager;
    }

	/**
	 * Looks up by primary key, then treats a machine owned by another account exactly like a
	 * missing one, so callers cannot tell whether the id exists elsewhere. With
	 * throwExceptionIfNotFound false both cases return null; with true both throw the same
	 * ObjectNotFoundException.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public MachineInstanceEntity getMachine(long machineInstanceId, boolean throwExceptionIfNotFound) throws ServerException {
        MachineInstanceEntity machine = machineInstanceDao.findById(machineInstanceId);

		if(machine !=null && machine.isAssignedToAccount(controllerRequestContextService.getCurrentAccountId())) {
			return machine;
		}
		
		if(throwExceptionIfNotFound) {
			throw new ObjectNotFoundException("Invalid machine id:"+machineInstanceId);
		} else {
			return null;
		}
	}


	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public MachineInstanceEntity getMachineByIdRaw(long machineInstanceId, boolean cacheQuery) {
        // No account check here, unlike getMachine; cacheQuery is passed straight to the DAO, and
        // an absent Guava Optional becomes null.
        final Optional<MachineInstanceEntity> machineInstanceEntityOptional = machineInstanceDao.getMachineByIdRaw(machineInstanceId, cacheQuery);
        return machineInstanceEntityOptional.orNull();
	}

    @Override
    public java.util.Optional<MachineInstance> getMachineByIdInternal(long machineInstanceId) {
        throw new UnsupportedOperationException();
    }

    @Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public MachineInstance getMachineById(long machineInstanceId) throws ServerException {
		// Uses getMachine without throwing, so an unknown id or one from another account yields
		// null instead of an exception.
		MachineInstanceEntity machine = getMachine(machineInstanceId, false);
		if(machine == null){
			return null;
		}
		return machine.toDTO();
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public long[] getApplicationComponentNodeIdsForMachine(long machineId) throws ServerException {
		// Ids of zero or below are rejected before any query, using the same message as an account
		// mismatch.
		if (machineId <= 0) {
			throw new ObjectNotFoundException("Invalid machine id:" + machineId);
		}
        long currentAccountId = controllerRequestContextService.getCurrentAccountId();
        List<Long> results = getApplicationComponentNodeIdsForMachineInternal(currentAccountId
				, machineId);

		// An empty result is ambiguous because the query filters by account: the machine may have
		// no nodes, may not exist, or may belong to another account. The cached raw lookup
		// separates these, e.g. a current-account machine with no nodes returns an empty array, an
		// unknown id throws "not found", and another account's machine throws "Invalid machine
		// id".
		if (results.isEmpty()) {
			//validate by machine id and account
            MachineInstanceEntity machine = getMachineByIdRaw(machineId, true);
			//verify machine exists and is assigned to account owner
			if (machine == null) {
				throw new ObjectNotFoundException("Machine with id " + machineId + " not found");
			}
			if (!machine.isAssignedToAccount(currentAccountId)) {
				throw new ObjectNotFoundException("Invalid machine id:" + machineId);
			}
			//No Nodes exist for machine
			return ArrayUtils.EMPTY_LONG_ARRAY;
		}
		// Unboxes the list into a primitive array for the remote API, e.g. the list [7, 9] becomes
		// {7, 9}.
		return ArrayUtils.toPrimitive(results.toArray(new Long[results.size()]));
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<Long> getApplicationComponentNodeIdsForMachineInternal(long accountId,long machineId) {
		// Both account and machine filtering happen inside the DAO query, so no machine entity is
		// loaded here.
		return machineInstanceDao.getApplicationComponentNodeIdsForMachineAndAccount(accountId,machineId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public MachineInstance getRunningMachineByName(String machineName) throws ServerException {
        // Scoped to the current account; a name matching no running machine returns null rather
        // than throwing.
        long accountId = controllerRequestContextService.getCurrentAccountId();
        final Optional<MachineInstanceEntity> machineInstanceEntity = machineInstanceDao.getRunningMachineByName(machineName, accountId);

		if(machineInstanceEntity.isPresent()) {
			return machineInstanceEntity.get().toDTO();
		}
		return null;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public MachineInstance[] getAllMachines() throws ServerException {
        long accountId = controllerRequestContextService.getCurrentAccountId();

        // Converts the account's machine entities into a MachineInstance array in one call.
        return AEntity.toDTOs(
                machineInstanceDao.getAllMachines(accountId),
                MachineInstance.class
		);
	}

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<MachineInstanceEntity> getAllMachineEntitiesInternal() {
        // Spans all accounts, since no account id is passed to the DAO.
        return machineInstanceDao.getAllMachineEntities();
    }

    @Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public MachineInstance[] getAllMachinesForImage(long imageId) throws ServerException {
		long accountId = controllerRequestContextService.getCurrentAccountId();

        return AEntity.toDTOs(
                machineInstanceDao.getAllMachinesForImage(imageId, accountId),
                MachineInstance.class
		);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public MachineInstance[] getAllMachinesForApplication(long applicationId) throws ServerException {
		long accountId = controllerRequestContextService.getCurrentAccountId();

		return AEntity.toDTOs(
                machineInstanceDao.getAllMachinesForApplication(applicationId, accountId),
                MachineInstance.class
		);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<MachineInstanceEntity> getMachineInstancesForMachineInstanceIds(long... machineInstanceIds) throws ServerException {
        long accountId = controllerRequestContextService.getCurrentAccountId();
        // The current account id is passed along with the varargs ids, so the DAO scopes the
        // lookup to that account.
        return machineInstanceDao.getMachinesForMachineInstanceIds(accountId, machineInstanceIds);
    }

    @Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public long[] getAllMachineIdsForApplication(long applicationId) throws ServerException {
		// The application is looked up first so that a null result gives an empty array; only then
		// is the DAO query run, scoped to the current account.
		Application application = appMgr.getApplicationById(applicationId);

		if(application != null) {
			long accountId = controllerRequestContextService.getCurrentAccountId();
			return machineInstanceDao.getAllMachineIdsForApplication(applicationId, accountId);
		}
		return new long[0];
	}

    /**
     * Batch form used by toggleEnableForAgents; unlike getAllMachineIdsForApplication it does not
     * look the applications up first.
     */
    private long[] getAllMachineIdsForApplications(long[] applicationIds) throws ServerException {
        long accountId = controllerRequestContextService.getCurrentAccountId();
        return machineInstanceDao.getAllMachineIdsForApplications(applicationIds, accountId);
    }

    @Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public AAppDynamicsAgent getMachineAgentByMachineId(long machineInstanceId) throws ServerException {
		// Returns null both when the machine is unknown to the current account and when it has no
		// machine agent, so callers cannot tell these cases apart.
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

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public MachineInstance[] getAllStandaloneMachines() throws ServerException {
		long accountId = controllerRequestContextService.getCurrentAccountId();

		return AEntity.toDTOs(machineInstanceDao.getAllStandaloneMachines(accountId), MachineInstance.class);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<MachineInstanceEntity> getAllMonitoredMachines() throws ServerException {
        // Takes the id from the current account entity; getAllMonitoredMachinesInternal accepts
        // the id directly for callers that already have one.
        AccountEntity accountEntity = controllerRequestContextService.getCurrentAccount();
        return getAllMonitoredMachinesInternal(accountEntity.getId());
	}
	
	@Override 
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<Object[]> getAppIdsForAllMonitoredMachines() throws ServerException {
		// Each Object[] row is produced by the DAO query; this method only scopes it to the
		// current account.
		long accountId = controllerRequestContextService.getCurrentAccountId();
		return machineInstanceDao.getAppIdsForAllMonitoredMachines(accountId);
	}	
	/**
	 * Runs with TransactionAttributeType.NEVER. The steps are: normalise the name, find or create
	 * the machine, for a machine agent save agent info and publish UPDATE events, clear the
	 * historical flag, move a freshly started machine to INITIALIZING, and announce the DTO to the
	 * event manager. The announcement happens on every registration, not only the first.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public MachineInstance registerMachine(String internalName, String machineInfo, 
			String agentRuntime, String agentInstallDir,
			String agentVersion, Map<String, String> agentProperties, 
			boolean registeredByMachineAgent, AgentType agentType) throws ServerException {
		
		// Database agents get their internal name prefixed with the lowercased enum name and a
		// colon, e.g. host1 becomes db_agent:host1. A name already starting with db_agent: is left
		// alone, so repeat registrations map to the same machine.
		if(agentType == AgentType.DB_AGENT){
			String prefix = agentType.name().toLowerCase()+":";
			if(!internalName.startsWith(prefix)){
				internalName =  prefix+internalName;
			}
		}
		long accountId = controllerRequestContextService.getCurrentAccountId();
		Optional<MachineInstanceEntity> machineOptional = machineInstanceDao.getMachine(internalName, accountId);
		
		// Creation and the second lookup are separate steps. If two agents create the same name at
		// once, one create fails, its exception is only logged, and the re-read finds the row the
		// other caller wrote. Only if that re-read is still empty does the method fail, attaching
		// the create exception as the cause.
		if(!machineOptional.isPresent()) {
			Exception machineCreateException = null;
			try {
				myself.createMachine(internalName, machineInfo, accountId);
			} catch(Exception e) {
				machineCreateException = e;
				//If two machine agents were registering simultaneously check for uniqueness constraint violation.
				//We do not want to register these as distinct machines
				logger.log(Level.WARNING, "Problem registering the machine due to concurrent creation of machine with the same internal name: " + internalName + " " + e.toString());
			}
			machineOptional = machineInstanceDao.getMachine(internalName, accountId);
			if(!machineOptional.isPresent()) {
				throw new InternalServerException("Expected existence of machine with internal name [" + internalName + "] assigned to account [" + accountId + "]", machineCreateException);
			}
			
		}
		
		MachineInstanceEntity machine = machineOptional.get();
		
		// Only machine-agent registrations write agent info; AgentTypeUtils rejects other types,
		// and whatever it throws is replaced by an IllegalOperationException naming the type.
		if(registeredByMachineAgent) {
			try {
				AgentTypeUtils.verifyMachineAgentType(agentType);
			} catch (Exception e) {
				throw new IllegalOperationException("Agent type " + agentType + " not supported for machine agent registration");
			}

			AAppDynamicsAgent machineAgent = new AAppDynamicsAgent();
			machineAgent.setAgentVersion(agentVersion);
			machineAgent.setType(agentType);
			machineAgent.setInstallDir(agentInstallDir);
			machineAgent.setLatestAgentRuntime(agentRuntime);
			// Update last start time
			machineAgent.setLastStartTime(new Date(ClockUtils.getCurrentTime()));

			// Set the enable/disable
			AgentEntity machineAgentEntity = machine.getMachineAgent();
			// The disable flags are copied from the stored agent, defaulting to false when none
			// exists, so a re-registering agent keeps its existing disabled or monitoring-disabled
			// state.
			boolean isDisabled = false;
            boolean isMonitoringDisabled = false;
			if(machineAgentEntity != null) {
				isDisabled = machineAgentEntity.isDisable();
                isMonitoringDisabled = machineAgentEntity.isDisableMonitoring();
			}
			machineAgent.setDisable(isDisabled);
            machineAgent.setDisableMonitoring(isMonitoringDisabled);
			
			// Fills defaults into the caller's map itself, creating one if null: the agent name
			// falls back to a fixed default, and the host name falls back to the internal name,
			// which here already carries the db_agent: prefix.
			if(agentType == AgentType.DB_AGENT){
				//Create default agent name and host name in case they do not exist
				if(agentProperties == null){
					agentProperties = new HashMap<String, String>();
				}
				String agentName = agentProperties.get("dbagent-name");
				if(agentName == null){
					agentName = "Default Database Agent";
					agentProperties.put("dbagent-name", agentName);
				}
				
				//Set the host name also
				String hostInProperties = agentProperties.get("dbagent-host-name");
				if(hostInProperties == null){
					agentProperties.put("dbagent-host-name", internalName);
				}
				
				// Copies every property into a NameValuePair array in the key set's iteration
				// order; n indexes the next free slot and ends equal to the map size.
				NameValuePair[] latestAgentProperties = new NameValuePair[agentProperties.size()];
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
			
			// Goes through the optimistic-lock retry wrapper, and the returned entity replaces the
			// local one so the later historical and status checks use it.
			machine = updateMachineAgentInfoOptimisticLockingRecovery(machine.getId(), machineAgent);

			// Both UPDATE events for this machine are enqueued only after the agent info update
			// has returned.
			MachineLifecycleEvent machineLifecycleEvent = new MachineLifecycleEvent(
					ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(),
					machine.getId());
			eventProcessorBus.enqueueEvent(machineLifecycleEvent);

			MachineInstanceMetricTreeEvent machineInstanceMetricTreeEvent = new MachineInstanceMetricTreeEvent(
					ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(),
					machine.getId());
			eventProcessorBus.enqueueEvent(machineInstanceMetricTreeEvent);

		}

		// Any registration, by a machine agent or not, revives a historical machine; checkAccount
		// is true, so the current account must own it.
		if(machine.isHistorical()) {
			machine = updateMachineHistoricalStateOptimisticLockRecovery(machine.getId(), false, true);
		}

		// Only machine-agent registrations change the status, and only from STARTING, STARTED or
		// REGISTERED to INITIALIZING. E.g. a machine just made by createMachine is STARTED and so
		// becomes INITIALIZING, while any other state is kept.
		MachineInstanceStatus currentState = machine.getStatus();
		if(registeredByMachineAgent && (currentState == MachineInstanceStatus.STARTING || 
				currentState == MachineInstanceStatus.STARTED || currentState == MachineInstanceStatus.REGISTERED)) {
			machine = myself.setMachineStatusOptimisticLockingRecovery(machine.getId(), MachineInstanceStatus.INITIALIZING);
		}
		// eventManager.onCreate is called even when the machine already existed before this
		// registration.
		MachineInstance dto = machine.toDTO();
		eventManager.onCreate(dto);
		return dto;
		
	}
	
	/**
	 * Wraps updateMachineAgentInfo in a strategy that the helper runs through doEntityUpdate;
	 * failureMsg names the machine id for the strategy.
	 */
	@VisibleForTesting
	MachineInstanceEntity updateMachineAgentInfoOptimisticLockingRecovery(final long machineId, final AAppDynamicsAgent machineAgent) throws ServerException {
		String failureMsg = "Optimistic locking failures when attempting to set machine agent info; machine id:" + machineId;
		return optimisticLockRecoveryHelper.doEntityUpdate(new AEntityUpdateStrategy<MachineInstanceEntity>(failureMsg){
			@Override
			public MachineInstanceEntity doEntityUpdate() throws ServerException {
				return myself.updateMachineAgentInfo(machineId, machineAgent);
			}
		});
	}

	/**
	 * A missing agent type on the DTO defaults to MACHINE_AGENT, which changes the caller's object
	 * in place.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public MachineInstanceEntity updateMachineAgentInfo(long machineId, AAppDynamicsAgent machineAgent) throws ServerException {
		if(machineAgent.getType() == null){
			machineAgent.setType(AgentType.MACHINE_AGENT);
		}

	    MachineInstanceEntity machine = machineInstanceDao.findById(machineId);

		if(machine == null){
			throw new ObjectNotFoundException("Invalid entity "+MachineInstanceEntity.class.getSimpleName()+" id:"+machineId);
		}

        // The machine is locked for writing before its agent is created or fetched.
        machine.setEntityWriteLock();
        AgentEntity agent;
        
        // A new agent is attached to the machine; an existing one is write-locked as well before
        // it is changed.
        if(!machine.isMachineAgentPresent()) {
			agent = new AgentEntity();
			machine.setMachineAgent(agent);
		} else {
			agent = machine.getMachineAgent();
            agent.setEntityWriteLock();
		}
		
		// registerAgentInfo copies the DTO onto the agent using the entity manager and the
		// machine's account id; beforeReturn is called last, as in the other locked updates.
		agent.registerAgentInfo(machineAgent, persistenceManager.getEntityManager(), machine.getAccountId());
		optimisticLockRecoveryHelper.beforeReturn();
		return machine;
	}

	/**
	 * Same wrapper pattern as for agent info: the strategy calls updateMachineHistoricalState
	 * through myself each time the helper runs it.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public MachineInstanceEntity updateMachineHistoricalStateOptimisticLockRecovery(final long machineId, final boolean historical, final boolean checkAccount) throws ServerException {
		String failureMsg = "Optimistic locking failures when attempting to set machine id: " +machineId + " historical state to " + historical;
		AEntityUpdateStrategy<MachineInstanceEntity> strategy = new AEntityUpdateStrategy<MachineInstanceEntity>(failureMsg) {
			
			@Override
			public MachineInstanceEntity doEntityUpdate() throws ServerException {
				return myself.updateMachineHistoricalState(machineId, historical, checkAccount);
			}
		};
		return optimisticLockRecoveryHelper.doEntityUpdate(strategy);
	}

    /**
     * getEntityWithWriteLock loads and locks the row before the ownership test; checkAccount false
     * skips that test, while registerMachine and createMachineDupsOK pass true. Both UPDATE events
     * are enqueued before beforeReturn.
     */
    @Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public MachineInstanceEntity updateMachineHistoricalState(long machineInstanceId, boolean historical, boolean checkAccount) throws ServerException {
		MachineInstanceEntity machine = optimisticLockRecoveryHelper.getEntityWithWriteLock(MachineInstanceEntity.class, machineInstanceId);
		if(checkAccount && !machine.isAssignedToAccount(controllerRequestContextService.getCurrentAccountId())) {
			throw new ObjectNotFoundException("Invalid machine id:"+machineInstanceId);
		}
		machine.setHistorical(historical);
		MachineLifecycleEvent machineLifecycleEvent = new MachineLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(), machine.getId());
		eventProcessorBus.enqueueEvent(machineLifecycleEvent);
		MachineInstanceMetricTreeEvent machineInstanceMetricTreeEvent = new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(), machine.getId());
		eventProcessorBus.enqueueEvent(machineInstanceMetricTreeEvent);
		optimisticLockRecoveryHelper.beforeReturn();
		return machine;
	}

	/**
	 * Sets the machine status, retrying on optimistic locking failures.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)	
	public MachineInstanceEntity setMachineStatusOptimisticLockingRecovery(final long machineId, final MachineInstanceStatus status) throws ServerException {
		// The strategy captures only machineId and status, so each run re-reads and re-locks the
		// machine inside updateMachineStatus rather than reusing a loaded entity.
		String failureMsg = "Optimistic locking failures when attempting to set machine to "+ status + "; machine id:" + machineId;
		return optimisticLockRecoveryHelper.doEntityUpdate(new AEntityUpdateStrategy<MachineInstanceEntity>(failureMsg){
			@Override
			public MachineInstanceEntity doEntityUpdate() throws ServerException {
				return myself.updateMachineStatus(machineId, status);
			}
		});
	}

	/**
	 * Find-or-create like registerMachine, but an exception from createMachine propagates instead
	 * of being swallowed, and createMachine is called directly rather than through myself. A
	 * historical machine is revived, and the DTO is announced to the event manager even when the
	 * machine already existed.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MachineInstance createMachineDupsOK(String internalName, String machineInfo) throws ServerException {
		AccountEntity account = controllerRequestContextService.getCurrentAccount();
		
		Optional<MachineInstanceEntity> machineOptional = machineInstanceDao.getMachine(internalName, account.getId());
		if(!machineOptional.isPresent()){
			createMachine(internalName, machineInfo, account.getId());
			machineOptional = machineInstanceDao.getMachine(internalName, account.getId());
		}
		
		if (!machineOptional.isPresent()) {
			throw new InternalServerException(
					"Expected existence of machine with internal name ["
							+ internalName + "] assigned to account ["
							+ account.getName() + "].");
		}
		MachineInstanceEntity machineEntity = machineOptional.get();
		if(machineEntity.isHistorical()) {
			machineEntity = myself.updateMachineHistoricalStateOptimisticLockRecovery(machineEntity.getId(), false, true);
		}
		MachineInstance dto = machineEntity.toDTO();
		eventManager.onCreate(dto);
		return dto;
	}

	/**
	 * Builds the entity in the account's default physical compute center. Name, internal name and
	 * IP address all receive internalName, and an IllegalArgumentException from any setter in the
	 * try block is rethrown as IllegalObjectStateException.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public MachineInstance createMachine(String internalName, String machineInfo, long accountId) throws ServerException {
		logger.log(Level.INFO, "Creating machine, internalName=" + internalName + ", machineInfo=" + machineInfo + ", account=" + accountId);

		// Resolved before the entity is built, so a failing compute center lookup leaves nothing
		// half-created.
		long computeCenterId = ccManager.getDefaultPhysicalComputeCenter(accountId).getId();
		
		MachineInstanceEntity machine = new MachineInstanceEntity();

		machine.setAccountId(accountId);

		try {
			machine.setName(internalName);
			machine.setInternalName(internalName);
			machine.setComputeCenter(computeCenterDao.findById(computeCenterId));
			machine.setImageNullAllowed(null); 
			// The OS type is derived from machineInfo; when none is recognised the explicit OS
			// type is set to null.
			OSType osType = osTypeManager.getOSTypeFromMachineInfo(machineInfo);
			OSTypeEntity osTypeEntity = null;
			
			if(osType != null) {
				osTypeEntity = osTypeDao.findById(osType.getId());
			}
			machine.setExplicitOSType(osTypeEntity);
			machine.setIpAddress(internalName);
		} catch(IllegalArgumentException ie) {
			throw new IllegalObjectStateException(ie.getMessage(), ie);
		}

		// New machines start in STARTED, which registerMachine may then advance to INITIALIZING.
		machine.setStatus(MachineInstanceStatus.STARTED);

		// Order after the insert: churn metric, MDS journal entry, then the two ADD events; the
		// journal gets a DTO of the created entity.
		machineInstanceDao.create(machine);
		EntityLifecycleImpl.reportChurnMetric(EntityType.MACHINE_INSTANCE);
		
		machineInstanceMdsDualWriteJournal.registerCreateMdsMachine(machine.toDTO());

		MachineLifecycleEvent machineLifecycleEvent = new MachineLifecycleEvent(ApplicationMetricTreeEventType.ADD, machine.getAccountId(), machine.getId());
		eventProcessorBus.enqueueEvent(machineLifecycleEvent);

		MachineInstanceMetricTreeEvent machineInstanceMetricTreeEvent = new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.ADD, machine.getAccountId(), machine.getId());
		eventProcessorBus.enqueueEvent(machineInstanceMetricTreeEvent);

		// A fresh DTO is built for the return value, separate from the one handed to the journal.
		return machine.toDTO();
	}
	
	/**
	 * Sets the machine status.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)	
	public MachineInstanceEntity updateMachineStatus(long machineInstanceId, MachineInstanceStatus newStatus) throws ServerException {
		// Locks, then checks ownership against the current account; a machine of another account
		// throws as if missing, before any state change.
		MachineInstanceEntity machine = optimisticLockRecoveryHelper.getEntityWithWriteLock(MachineInstanceEntity.class, machineInstanceId);
		if(!machine.isAssignedToAccount(controllerRequestContextService.getCurrentAccountId())) {
			throw new ObjectNotFoundException("Invalid machine id:"+machineInstanceId);
		}

		// No transition rules are enforced here; any status replaces the current one.
		machine.setStatus(newStatus);
		MachineLifecycleEvent machineLifecycleEvent = new MachineLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(), machine.getId());
		eventProcessorBus.enqueueEvent(machineLifecycleEvent);

		MachineInstanceMetricTreeEvent machineInstanceMetricTreeEvent = new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(), machine.getId());
		eventProcessorBus.enqueueEvent(machineInstanceMetricTreeEvent);
		optimisticLockRecoveryHelper.beforeReturn();
		return machine;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)	
	public MachineInstanceEntity updateMachineName(long machineInstanceId, String newName) throws ServerException {
		MachineInstanceEntity machine = optimisticLockRecoveryHelper.getEntityWithWriteLock(MachineInstanceEntity.class, machineInstanceId);
		if(!machine.isAssignedToAccount(controllerRequestContextService.getCurrentAccountId())) {
			throw new ObjectNotFoundException("Invalid machine id:"+machineInstanceId);
		}

		// Name, internal name and IP address are all set to the new value, matching how
		// createMachine seeds them, and the change is journaled for MDS before the events are
		// queued.
		machine.setName(newName);
		machine.setInternalName(newName);
		machine.setIpAddress(newName);
		machineInstanceMdsDualWriteJournal.registerUpdateMdsMachine(machine.toDTO());

		MachineLifecycleEvent machineLifecycleEvent = new MachineLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(), machine.getId());
		eventProcessorBus.enqueueEvent(machineLifecycleEvent);

		MachineInstanceMetricTreeEvent machineInstanceMetricTreeEvent = new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(), machine.getId());
		eventProcessorBus.enqueueEvent(machineInstanceMetricTreeEvent);
		optimisticLockRecoveryHelper.beforeReturn();
		return machine;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Collection<Long> getApplicationIdsOfMachine(long machineId) {
		// Answered from the metadata cache, not the database, so the result reflects what the
		// cache currently holds.
		return metadataCache.getApplicationsForMachine(machineId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isApplicationPresentOnMachine(long machineId, long applicationId) {
		// A membership test on the cached application set for the machine.
		Set<Long> applications = metadataCache.getApplicationsForMachine(machineId);
		return applications.contains(applicationId);
	}
	
	/**
	 * Rejects the deletion of images that are still used by machines.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void onBeforeDelete(Class<? extends APersistentObject> objectCLass, Set<Long> objectIds) throws ServerException {
		// Only image deletions are examined; deleting any other class passes. A single machine
		// still using any of the images blocks the whole batch.
		if(objectCLass==Image.class) {
			long noOfMachines = machineInstanceDao.getMachineCountUsingImages(objectIds);
			if(noOfMachines>0){
				throw new IllegalOperationException("Some machines are referring to the image");
			}
		}
	}

	@Override	
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void onCreate(APersistentObject object) throws ServerException {
	}

	/**
	 * Delete this object only if there are no other entities that is associated with this instance.
	 *  
	 */
	@Override	
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public boolean deleteUnassociatedMachine(long machineId) throws ServerException{
		
		// System-role callers skip the check; everyone else needs CONFIG_MACHINE on the account or
		// gets a PermissionException.
		if(!UserLoginContext.isSystemRole()) {
			if(!permissionsManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_MACHINE, false)){
				throw new PermissionException("Current user does not have access to this method.");
			}
		}
		return deleteMachineIfNecessary(machineId);
	}

	/**
	 * Three outcomes. A machine with no live sim node and no component nodes is deleted and true
	 * is returned. A machine whose nodes are all historical and that has no live sim node is
	 * marked historical and false is returned. Anything else, including an unknown id, returns
	 * false unchanged. No account check is made here.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public boolean deleteMachineIfNecessary(long machineId) throws ServerException {
		boolean didDelete = false;

		logger.info("Attempting to delete machine id: "+machineId);
		MachineInstanceEntity machine = machineInstanceDao.findById(machineId);
		if(machine != null) {
			// Computed first so that a live sim node short-circuits the component node query; see
			// hasAssociatedSimNode for what counts as live.
			boolean hasAssociatedSimNode = hasAssociatedSimNode(machine.getAccountId(), machineId);
			boolean machineHasAssociatedNodes = hasAssociatedSimNode || !machine.getApplicationComponentNodes(false).isEmpty();
			if(!machineHasAssociatedNodes) {
				logger.info("Machine (ID:"+machineId+") does not have any nodes currently associated with it.");
				Set<Long> machineIds = Collections.singleton(machineId);
				logger.info("Machine ["+machineId+"] is being removed from the system. marked for delete="+machine.isMarkedForDelete());
				try {
					//We try to delete only instances not referred by other entities 
					workflowMgr.onBeforeDelete(MachineInstance.class, machineIds);
					taskManager.onBeforeDelete(MachineInstance.class, machineIds);
					Map<EntityType, List<Long>> affected = new HashMap<EntityType, List<Long>>();
					affected.put(EntityType.MACHINE_INSTANCE, Collections.singletonList(machineId));
					EventOwner eventOwner = new EventOwner(EntityType.MACHINE_INSTANCE, machineId);
					// Events and request snapshots owned by the machine are purged before the row
					// goes, keyed by the MACHINE_INSTANCE type in the affected map.
					eventManager.purgeEvents(eventOwner, affected, true);
					rsdManager.purgeSnapshots(affected, true);
					
					// Journaled for MDS before the DAO delete, using the account id read from the
					// still-loaded entity.
					machineInstanceMdsDualWriteJournal.registerDeleteFromMds(machineId, machine.getAccountId());
					machineInstanceDao.delete(machine);
					didDelete = true;
					//report only deleted entities
					EntityLifecycleImpl.reportChurnMetric(EntityType.MACHINE_INSTANCE);
					MachineLifecycleEvent machineLifecycleEvent = new MachineLifecycleEvent(ApplicationMetricTreeEventType.DELETE, machine.getAccountId(), machineId);
					// The internal name rides along as payload, keyed by the
					// MachineLifecycleEventHandler class, with the DELETE event.
					machineLifecycleEvent.addPayload(MachineLifecycleEventHandler.class, machine.getInternalName());
					eventProcessorBus.enqueueEvent(machineLifecycleEvent);
					MachineInstanceMetricTreeEvent machineInstanceMetricTreeEvent = new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.DELETE, machine.getAccountId(), machineId);
					eventProcessorBus.enqueueEvent(machineInstanceMetricTreeEvent);
				} catch (IllegalOperationException e) {
					// A veto is logged at FINE and the method returns false, because didDelete is
					// set only after the DAO delete.
					logger.fine("Machine [" + machineId + "] not removed - " + e.getMessage());
				}
			} else if (!hasAssociatedSimNode && machine.isAllNodesHistorical()) {
				logger.info("Machine [" + machineId + "] has all nodes associated with it marked historical.");
				logger.info("Machine [" + machineId + "] is being marked historical");
				// Set directly on the loaded entity without a write lock or retry wrapper, and
				// only a lifecycle UPDATE event is queued, with no metric tree event.
				machine.setHistorical(true);
				MachineLifecycleEvent machineLifecycleEvent = new MachineLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, machine.getAccountId(), machineId);
				eventProcessorBus.enqueueEvent(machineLifecycleEvent);
			}
		}

		return didDelete;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void requestAgentReregistration(long machineInstanceId) throws ServerException {
		// System-role and agent users skip the permission check; others need CONFIG_MACHINE on the
		// account. skipAccountLevelCheck is false, so the machine must belong to the current
		// account.
		if(!UserLoginContext.isSystemRole() && !UserLoginContext.isAgentUser()) {
			if(!permissionsManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_MACHINE, false)){
				throw new PermissionException("Current user does not have access to this method.");
			}
		}
		requestAgentsReregistrationInternal(false, machineInstanceId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void requestAgentsReregistrationInternal(boolean skipAccountLevelCheck,long... machineInstanceIds) throws ServerException {
		// Each id is handled in turn. Only an ObjectNotFoundException with account checking on
		// escapes, and that ends the loop; every other exception is logged and the next id is
		// tried.
		for (long machineInstanceId : machineInstanceIds) {
			try {
				final MachineInstanceEntity machine;
				// Skipping the account check means a plain primary-key lookup that throws only
				// when the row is missing; otherwise getMachine throws for missing or foreign
				// machines alike.
				if (skipAccountLevelCheck) {
					machine = machineInstanceDao.findById(machineInstanceId);
					if(machine == null) {
						throw new ObjectNotFoundException("Invalid machine id:" + machineInstanceId);
					}
				} else {
					machine = getMachine(machineInstanceId, true);
				}

				if(!machine.isMachineAgentPresent()) {
					throw new IllegalOperationException("Machine id:"+machineInstanceId+" does not have an installed machine agent");
				}
				final AgentVersion machineAgentVersion = machine.getMachineAgent().getAgentVersion();
				if(machineAgentVersion.compareTo(VERSION_4_2_0_0) >= 0) {
					simMachineRestartManager.addRestartRequest(machineInstanceId, SimMachineRestartContext.MACHINE_AGENT_RESET);
				} else {
					final ReregisterNodeTicket pendingTicket = machineId2ReregistrationRequest.get(machineInstanceId);
					// A pending move-node ticket wins over a plain reset, so the new plain request
					// is dropped with a log line; a missing or plain pending ticket is replaced by
					// a new plain one.
					if(pendingTicket == null || pendingTicket.isMoveNode() == false) {
						//honor duplicate registration requests while waiting for new
						//registration events from the agent
						logger.info("Machine Agent re-registration requested for machine id:"+machineInstanceId);
						final ReregisterNodeTicket ticket = new ReregisterNodeTicket();
						ticket.setMoveNode(false);
						addReregistrationRequestForMachine(machineInstanceId, ticket);
					} else {
						logger.info("Ignoring Machine Agent re-registration request for machine id:" + machineInstanceId + " since there already is a pending move node request.");
					}
				}
			} catch (Exception e) {
				// Because ObjectNotFoundException is rethrown only when the account was checked,
				// callers passing skipAccountLevelCheck true never fail on a missing machine.
				if ((e instanceof ObjectNotFoundException) && !skipAccountLevelCheck) {
					throw (ObjectNotFoundException) e;
				} else {
					logger.warning("Unable to reset machine agent with id: " + machineInstanceId);
				}
			}
		}
	}
	
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void requestAgentReregistrationWithNewComponentAssignment(long machineInstanceId, long newComponentId) throws ServerException {
		// Unlike requestAgentReregistration, agent users get no exemption here; only the system
		// role skips the CONFIG_MACHINE check.
		if(!UserLoginContext.isSystemRole()) {
			if(!permissionsManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_MACHINE, false)){
				throw new PermissionException("Current user does not have access to this method.");
			}
		}
		requestAgentReregistrationWithNewComponentAssignmentInternal(machineInstanceId, newComponentId);
	}

	@VisibleForTesting
	void requestAgentReregistrationWithNewComponentAssignmentInternal(long machineInstanceId, long newComponentId) throws ServerException {
		final MachineInstanceEntity machine = getMachine(machineInstanceId, true);

		if(!machine.isMachineAgentPresent()) {
			throw new IllegalOperationException("Machine id:"+machineInstanceId+" does not have an installed machine agent");
		}

		AgentVersion agentVersion = machine.getMachineAgent().getAgentVersion();
		if(agentVersion.compareTo(VERSION_3_2_0_0) < 0) {
			throw new IllegalOperationException("MOVE NODE is not supported for machine id:"+machineInstanceId + " at version: " + agentVersion);
		}
		
		//ensure machineInstance has a node to MOVE
		ApplicationComponentNodeEntity dummyNode = null;
		// Takes the first dummy node in the returned collection; true is passed to the node
		// accessor here, whereas deleteMachineIfNecessary passes false.
		for (ApplicationComponentNodeEntity node : machine.getApplicationComponentNodes(true)) {
			if(node.isDummyNode()) {
				dummyNode = node;
				break;
			}
		}
		if(dummyNode == null) {
			throw new IllegalOperationException("The machine id:"+machineInstanceId + " does not have a node to MOVE that is not managed by an app agent.");
		}
		
		// The new component is resolved before the ids are compared, so an unknown component fails
		// in the lookup; moving to the node's current component is rejected.
		ApplicationComponentEntity newComponent = appCompMgr.getApplicationComponentEntity(newComponentId, true);
		ApplicationComponentEntity oldComponent = dummyNode.getComponent();
		if(oldComponent.getId().equals(newComponentId)) {
			throw new IllegalOperationException("machine id:"+machineInstanceId + " new component id:"+ newComponentId + " is the same as the old component id.");
		}
		ApplicationEntity newApplication = newComponent.getApplication();
		
		// The ticket records where the node is and where it should go; the node name is kept, so
		// only the component and application names differ between current and new.
		final ReregisterNodeTicket ticket = new ReregisterNodeTicket();
		ticket.setMoveNode(true);
		ticket.setNodeId(dummyNode.getId());
		ticket.setNodeUniqueLocalId(dummyNode.getUniqueLocalId());
		
		ticket.setCurrentNodeName(dummyNode.getName());
		ticket.setCurrentComponentName(oldComponent.getName());
		ticket.setCurrentApplicationName(oldComponent.getApplication().getName());
		
		ticket.setNewNodeName(dummyNode.getName());
		ticket.setNewComponentName(newComponent.getName());
		ticket.setNewApplicationName(newApplication.getName());
		logger.info("Machine Agent MOVE NODE re-registration requested for application component node [id,name]: [" + dummyNode.getId() + "," + dummyNode.getName() + "]; new application [id,name]: [" + newApplication.getId() + "," + newApplication.getName() + "]; new component [id,name]: [" + 
				newComponent.getId() + "," + newComponent.getName() + "]");
		
		// Stored unconditionally, replacing any pending ticket for the machine, including an
		// earlier move-node ticket.
		addReregistrationRequestForMachine(machineInstanceId, ticket);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public boolean isAgentReRegistrationRequested(long machineInstanceId) throws ServerException {
		// Reading needs only VIEW_CONFIG_MACHINE, while requesting and cancelling need
		// CONFIG_MACHINE.
		if(!UserLoginContext.isSystemRole()) {
			if(!permissionsManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.VIEW_CONFIG_MACHINE, false)){
				throw new PermissionException("Current user does not have access to this method.");
			}
		}
		return isAgentReRegistrationRequestedInternal(machineInstanceId);
	}

	/**
	 * Returns true if the machine agent re-registration is requested.
	 */
	@VisibleForTesting
	boolean isAgentReRegistrationRequestedInternal(long machineInstanceId) throws ServerException {

		// check whether the machine ID is valid or not
		getMachine(machineInstanceId, true);

		return machineId2ReregistrationRequest.containsKey(machineInstanceId);
	}


	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void cancelAgentReregistrationRequest(long machineInstanceId) throws ServerException {
		// Same system-role exemption and CONFIG_MACHINE requirement as the other re-registration
		// write paths.
		if(!UserLoginContext.isSystemRole()) {
			if(!permissionsManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_MACHINE, false)){
				throw new PermissionException("Current user does not have access to this method.");
			}
		}
		cancelAgentReregistrationRequestInternal(machineInstanceId);
	}

	/**
	 * Cancels machine agent re-registration request.
	 */
	@VisibleForTesting
	void cancelAgentReregistrationRequestInternal(long machineInstanceId) throws ServerException {
		//check whether passed machine id is valid or not
		MachineInstanceEntity machine = getMachine(machineInstanceId, true);
		if(!machine.isMachineAgentPresent()) {
			throw new IllegalOperationException("Machine id:"+machineInstanceId+" does not have an installed machine agent");
		}

		// Removing a missing entry is not an error; the two log messages tell a cancelled request
		// apart from one already consumed or expired.
		ReregisterNodeTicket reregisterNodeTicket = machineId2ReregistrationRequest.remove(machineInstanceId);
		if(reregisterNodeTicket != null) {
			logger.info("Machine Agent re-registration request canceled for machine id:"+machineInstanceId);
		} else {
			logger.info("Machine Agent re-registration request cannot be canceled for machine id:"+machineInstanceId + ". The request already may have been fulfilled or may have timed out.");
		}
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ReregisterNodeTicket getPendingAgentReregistrationRequest(long machineInstanceId, boolean clearPendingRequest) {
		// No account or permission check. With clearPendingRequest true the ticket is consumed, so
		// a second call returns null; false leaves it for later readers.
		if(clearPendingRequest) {
			 return machineId2ReregistrationRequest.remove(machineInstanceId);
		}
		return machineId2ReregistrationRequest.get(machineInstanceId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void markMachineNonHistorical(long machineID) {
		// Reads the cached proto rather than the database and queues work only for a cached
		// machine that is historical; the state change itself runs later on an executor thread
		// rather than in this call.
		final MachineInstanceProto.MachineInstance machine = entityCache.getMachineById(machineID);
		if (machine != null && machine.getHistorical()) {
			Runnable stateChanger = createNonHistoricalMachine(machine.getId());
			enqueue(stateChanger, NODE_TYPE_MACHINE, machine.getId());
		}
	}

	@VisibleForTesting
	Runnable createNonHistoricalMachine(final long machineId) {
		return new SetNonHistoricalMachineStateWork(machineId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void markNodeNonHistorical(long nodeID, AgentType agentType) {
		// A machine agent may only revive a dummy node: for MACHINE_AGENT with a cached non-dummy
		// node the call returns at once. Otherwise a historical cached node is queued and an
		// uncached one is ignored. E.g. MACHINE_AGENT with a historical dummy node is queued, and
		// so is an app agent with a historical non-dummy node.
		final NodeProto.Node node = entityCache.getNodeById(nodeID);
		if (AgentType.MACHINE_AGENT == agentType && node != null && !node.getDummy()) {
			return;
		}
		if (node != null && node.getHistorical()) {
			Runnable stateChanger = createNonHistoricalNode(nodeID);
			enqueue(stateChanger, NODE_TYPE_NODE, nodeID);
		}
	}
	
	/**
	 * The work object carries only the node id; the database update happens when the executor runs
	 * it.
	 */
	Runnable createNonHistoricalNode(long nodeId) {
		return new SetNonHistoricalNodeStateWork(nodeId);
	}

	private void enqueue(Runnable task, String nodeType, final long nodeId) {
		// exceptionally turns any failure into a null result, so no error reaches the caller of
		// enqueue. A SkippedException as the cause means the executor dropped the task and is
		// logged through the rate-limited logger; any other error is logged in full at WARNING.
		SKIPPING_EXECUTOR.submit(task).exceptionally(throwable -> {
			if (throwable.getCause() instanceof SkippingExecutor.SkippedException) {
				if (REPETITIVE_MESSAGE_LOGGER.isWarnEnabled()) {
					REPETITIVE_MESSAGE_LOGGER.warn("ID000464 Skipping event creation (set non historical) ["+nodeType+":"+nodeId+"]." + throwable.getLocalizedMessage());
				}
			} else {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "ID000490 Error from executed task. [" + nodeType + ":" + nodeId + "].", throwable);
				}
			}
			return null;
		});
	}
	
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public boolean isMachineEligibleForReuse(long machineId, boolean appAgentRequest) {
	    // App agent requests are never eligible. Otherwise only a cached historical machine that
	    // the reuse manager accepts returns true, and the log line records that its metric packet
	    // is dropped; a missing or non-historical machine returns false.
	    if (appAgentRequest) {
            return false;
        }
		final MachineInstanceProto.MachineInstance machine = entityCache.getMachineById(machineId);
		if (machine != null && machine.getHistorical()) {
			boolean isMachineEligibleForReuse = simMachineReuseManager.isMachineInstanceEligibleForReuse(machineId);
			if (isMachineEligibleForReuse) {
				logger.info("#ID000326 Metric packet belongs to a SIM machine which was marked historical. Dropping the packet. Machine instance Id is : " + machineId);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void deleteMachines(final Set<Long> machineIds) throws ServerException {
		// Runs NOT_SUPPORTED and calls deleteMachineIfNecessary through myself per id. An
		// exception for one id stops the loop and leaves later ids untouched, while ids that do
		// not qualify just return false.
		for (long machineId : machineIds) {
			myself.deleteMachineIfNecessary(machineId);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Map<Long, Set<Long>> getMachineIdsByAccountIds(final Set<Long> accountIds) {
		return this.machineInstanceDao.getMachineIdsByAccountIds(accountIds);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Set<Long> getMachineIdsByAccountId(final long accountId, final int maxElements) {
		return this.machineInstanceDao.getMachineIdsByAccountId(accountId, maxElements);
	}
	
	@Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> findMachineIdsMarkedForDelete(final int maxElements) {
    	return this.machineInstanceDao.findMachineIdsMarkedForDelete(maxElements);
    }

    @VisibleForTesting
	void addReregistrationRequestForMachine(final long machineInstanceId, final ReregisterNodeTicket ticket) {
		// put overwrites any earlier ticket for the same machine.
		machineId2ReregistrationRequest.put(machineInstanceId, ticket);
	}

    @Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<MachineInstanceEntity> getAllMonitoredMachinesInternal(long accountId) throws ServerException {
        // Takes the account id explicitly, so it does not read the request context.
        return machineInstanceDao.getAllMonitoredMachines(accountId);
    }

    /**
     * The cached machine supplies the account, whose sim application is the target of the
     * CONFIG_AGENT_PROPERTIES check; a missing cache entry or sim application throws
     * ObjectNotFoundException. The entity is then write-locked and must belong to the current
     * account. enable false leads to setDisable(true). A machine without an agent is only logged
     * at FINE and returned, with no events and no beforeReturn.
     */
    private MachineInstanceEntity toggleAgentEnable(long machineInstanceId, final boolean enable) throws ServerException {
        MachineInstanceProto.MachineInstance machineInstance = metadataCache.getMachineById(machineInstanceId);
        if (machineInstance == null) {
            throw new ObjectNotFoundException("Could not find machine id: " + machineInstanceId);
        }
        long accountId = machineInstance.getAccount();
        Optional<Long> simApplication = simApplicationMgr.getSimApplicationId(accountId);
        if (!simApplication.isPresent()) {
            throw new ObjectNotFoundException("SimApplication does not exist for machine id: " + machineInstanceId);
        }
        permissionsManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, simApplication.get()),
                PermissionAction.CONFIG_AGENT_PROPERTIES, true);
        //get the machine object from the database
        MachineInstanceEntity machineInstanceEntity = optimisticLockRecoveryHelper.getEntityWithWriteLock(MachineInstanceEntity.class, machineInstanceId);
        if (!machineInstanceEntity.isAssignedToAccount(controllerRequestContextService.getCurrentAccountId())) {
            throw new ObjectNotFoundException("Invalid machine id:" + machineInstanceId);
        }

        if (machineInstanceEntity.getMachineAgent() != null) {
            machineInstanceEntity.getMachineAgent().setDisable(!enable);
            MachineLifecycleEvent machineLifecycleEvent = new MachineLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, machineInstanceEntity.getAccountId(), machineInstanceEntity.getId());
            eventProcessorBus.enqueueEvent(machineLifecycleEvent);

            MachineInstanceMetricTreeEvent machineInstanceMetricTreeEvent = new MachineInstanceMetricTreeEvent(ApplicationMetricTreeEventType.UPDATE, machineInstanceEntity.getAccountId(), machineInstanceEntity.getId());
            eventProcessorBus.enqueueEvent(machineInstanceMetricTreeEvent);
            optimisticLockRecoveryHelper.beforeReturn();
        } else {
            // Machine Agent not present for the machine instance.
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Machine agent not installed for machine:" + machineInstanceEntity.getName());
            }
        }
        return machineInstanceEntity;
    }
    /**
     * True only when the mapper yields a sim node id for this account and machine, the metadata
     * cache holds that node, and it is not historical; a historical or uncached sim node does not
     * keep the machine from deletion.
     */
    @VisibleForTesting
    boolean hasAssociatedSimNode(long accountId, long machineId) throws IllegalStateException {
        Optional<Long> simNodeIdOpt = simMachineIdToNodeIdMapper.loadSimNodeIdForMachineInstanceId(accountId, machineId);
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
		// The id is resolved with getMachine, so a machine of another account counts as not found
		// and throws through the helper that suppresses interceptor logging. A machine without an
		// agent reports false.
		MachineInstanceEntity machineInstanceEntity = getMachine(systemAgentId,false);
		if (machineInstanceEntity == null) {
			throwObjectNotFoundExceptionWithLoggingDisabled("System agent with id: " + systemAgentId + " not found.");
		}
		AgentEntity machineAgent = machineInstanceEntity.getMachineAgent();
		return machineAgent != null && machineAgent.isDisable();
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void toggleEnableForAgents(boolean enabledFlag, final long[] entityIds, final EntityType entityType) throws ServerException {
		// APPLICATION ids are first expanded to all their machines in the current account;
		// MACHINE_INSTANCE ids are used as given; any other type throws. An exception for one
		// machine stops the loop.
		switch (entityType) {
			case APPLICATION:
				final long[] machineIds = getAllMachineIdsForApplications(entityIds);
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
				throw new IllegalOperationException("Entity type not supported:"+entityType);
		}
	}

	private void toggleAgentEnableWrapper(final long machineInstanceId, final boolean enable) throws ServerException {
		// Machines with no sim machine id are toggled alone after a warning. Otherwise the sim
		// machine type decides how far the change spreads: a physical machine alone, a
		// container-aware host together with its containers, or a container plus a recomputed
		// state for its host. Other types change nothing.
		final Optional<Long> simMachineIdOptional = simMachineManager.getSimMachineIdFromMachineInstanceId(machineInstanceId);
		if (!simMachineIdOptional.isPresent()) {
			logger.log(Level.WARNING, "Unable to get SimMachineId for Machine Instance ID: " + machineInstanceId);
			toggleAgentEnable(machineInstanceId, enable);
			return;
		}
		final long simMachineId = simMachineIdOptional.get();
		final com.appdynamics.sim.controller.biz.machines.ISimMachine simMachine = simMachineManager.getMachine(simMachineId);        	
		switch (simMachine.getType()) {
			case PHYSICAL:
				toggleAgentEnable(machineInstanceId, enable);
				break;     		
			// Host first, then each container; a container failure is logged and skipped so the
			// rest are still toggled, while a host failure aborts before any container is touched.
			case CONTAINER_AWARE:
				toggleAgentEnable(machineInstanceId, enable);
				final Set<com.appdynamics.sim.controller.biz.machines.ISimMachine> associatedContainers = simDockerManager.getDockerDataForMachine(simMachineId);
				final Set<Long> containerMachineInstanceIds = getMachineInstanceIdsFromSimMachines(associatedContainers);
				containerMachineInstanceIds.stream().forEach(containerMachineId -> {
					try {
						toggleAgentEnable(containerMachineId, enable);
					} catch (ServerException e) {
						logger.log(Level.WARNING, "Exception occurred while toggling container machine instance id: " + containerMachineId + " with exception: " + e.getMessage());
					}
				});
				break;
			case CONTAINER:
				// The container is toggled first, then exactly one container-aware host must be
				// mapped to it; zero or several throw IllegalObjectStateException after the
				// container has already been changed.
				toggleAgentEnable(machineInstanceId, enable);
				final Set<Long> containerAwareMachineIdSet = simDockerManager.mapContainerMachine(controllerRequestContextService.getCurrentAccountId(), simMachineId, Collections.singleton(SimMachineType.CONTAINER_AWARE));
				if (containerAwareMachineIdSet.size() != 1) {
					throw new IllegalObjectStateException("Expected one single container aware machine monitoring container sim machine: " + simMachineId + " but found associated container aware machines: "+containerAwareMachineIdSet.toString());
				}
				// The set holds exactly one element here, so the first array entry is the host's
				// sim machine id.
				final long containerAwareMachineId = (Long) containerAwareMachineIdSet.toArray()[0];
				// the host stays enabled if any of its containers has an enabled agent
				final Set<com.appdynamics.sim.controller.biz.machines.ISimMachine> containersAssociatedToHost = simDockerManager.getDockerDataForMachine(containerAwareMachineId);				
				final Set<Long> associatedContainerMachineInstanceIds = getMachineInstanceIdsFromSimMachines(containersAssociatedToHost);
				// The host stays enabled when at least one of its containers has an agent that is
				// not disabled. E.g. containers A enabled and B disabled give true; disabling A
				// too gives false, which disables the host. Containers whose locked lookup throws
				// are left out, an empty stream gives false, and each container entity is
				// write-locked as it is read.
				final boolean hostToggle = associatedContainerMachineInstanceIds.stream().map(containerMachineId -> {
					try {
						return optimisticLockRecoveryHelper.getEntityWithWriteLock(MachineInstanceEntity.class, containerMachineId);
					} catch (ServerException e) {
						return null;
					}
				}).filter(Objects::nonNull)
						.anyMatch(machineInstanceEntity -> !machineInstanceEntity.getMachineAgent().isDisable());
				// The host's sim machine id is mapped back to its machine instance id before
				// toggling.
				toggleAgentEnable(simMachineManager.getMachineInstanceIdSimMachineId(containerAwareMachineId), hostToggle);
				break;
			default:
				break;
		}
	}

	private Set<Long> getMachineInstanceIdsFromSimMachines(final Set<com.appdynamics.sim.controller.biz.machines.ISimMachine> simMachines) {
		// Sim machine ids that fail to map are dropped and the Set collapses duplicates, so the
		// result can be smaller than the input.
		return simMachines.stream()
				.map(com.appdynamics.sim.controller.biz.machines.ISimMachine::getId)
				.map(simMachineId -> {
					try {
						return simMachineManager.getMachineInstanceIdSimMachineId(simMachineId);
					} catch (ServerException e) {
						return null;
					}
				})
				.filter(Objects::nonNull)
				.collect(Collectors.toSet());
	}

	/**
		 * Returns Machine Instance Entity for the given name provided the machine instance is assigned to the account of the current user.
		 * @param name machine instance name
		 * @return Machine Instance Entity for the given name
		 */
		@Override
		@TransactionAttribute(TransactionAttributeType.REQUIRED)
		public MachineInstanceEntity getMachineInstanceByName(String name) throws ServerException {
            // Uses the same DAO lookup that registerMachine uses for internal names, scoped to the
            // current account; no match returns null.
            final long accountId = controllerRequestContextService.getCurrentAccountId();
            final Optional<MachineInstanceEntity> machineInstanceEntity = machineInstanceDao.getMachine(name, accountId);

            if(machineInstanceEntity.isPresent()) {
                return machineInstanceEntity.get();
            }
            return null;
		}

    @Override
    public java.util.Optional<Long> getAccountIdOfMachineIdInternal(long machineId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<Long> getAllMachineIdsInternal() {
        throw new UnsupportedOperationException();
    }

    private void throwObjectNotFoundExceptionWithLoggingDisabled(String message) throws ObjectNotFoundException{
    	// Turns off logging of this exception in the interceptor and writes a single warning
    	// through the rate-limited logger with the object-not-found marker instead, then always
    	// throws.
    	ObjectNotFoundException e = new ObjectNotFoundException(message);
    	e.disableLoggingExceptionInInterceptor();
    	REPETITIVE_MESSAGE_LOGGER.warn(Markers.MACHINE_INSTANCE_MANAGER_OBJECT_NOT_FOUND, e.getMessage(), e.getCause());
    	throw e;
    }
}
