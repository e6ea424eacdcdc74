/*
 * Tracks operations that the controller queues for agents on application nodes, and moves each one
 * through its status life cycle. Creation checks the node's account and the tier permission. The
 * two delivery methods hand PENDING operations to app agents or machine agents and move them to
 * IN_PROGRESS. Cancel requests and the timeout sweep move IN_PROGRESS operations to
 * MARKED_AS_CANCELLED or MARKED_AS_TIMEDOUT, and the next delivery tells the agent and settles
 * them as CANCELLED or TIMEDOUT. Cleanup collects finished operations that are over a per-account
 * quota or older than three weeks, and deletes them through batched native SQL or through the
 * Hibernate helper, as a ControllerFlags switch chooses.
 */
package com.appdynamics.apm.agentoperation;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.entity.api.HibernateSessionCacheHelper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.apm.IConfigCache;
import com.appdynamics.platform.apm.db.IAppAgentOperationDao;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.primitives.Longs;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.AppAgentOperationFilter;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.SystemAgentOperation;
import com.fenvetra.ee.controller.api.dto.runbook.RunLocalScriptOperation;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AppAgentOperationEntity;
import com.fenvetra.ee.rest.controller.request.AppAgentOperationInfo;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.SQLQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentOperationServiceImpl implements AgentOperationService
{

    private static final Logger log = LoggerFactory.getLogger(AgentOperationServiceImpl.class) ;

    /**
     * SQL list literal of the four statuses that still need agent or controller action, built from
     * the enum values' string form. The purge queries use it with "not in", so only finished
     * operations are ever selected for deletion.
     */
    private static final String ACTIVE_STATUSES_CLAUSE = "('" + AppAgentOperationStatus.PENDING + "', '" + AppAgentOperationStatus.IN_PROGRESS + "', '"
                    + AppAgentOperationStatus.MARKED_AS_CANCELLED + "', '" + AppAgentOperationStatus.MARKED_AS_TIMEDOUT + "')";

    private static final String PERMISSION_EXCEPTION_MESSAGE = "User does not have permission to execute this method.";

    /**
     * Shared throttled logger for permission warnings, purge failures and per-node cache refresh
     * failures, so that a condition that repeats on every timer tick does not flood the log.
     */
    private static final RepetitiveMessageLogger repetitiveMessageLogger = new RepetitiveMessageLogger(
                                                                                    ServiceMarker.CONTROLLER_BEANS,
                                                                                    ModuleMarker.CONTROLLER, log, 1, 60, 1000);

    /**
     * Page size of the over-quota query; getStaleAppAgentOperations keeps paging until a page
     * comes back empty.
     */
    private static final int STALE_QUERY_LIMIT = 1000;

    /**
     * Finds an account's finished operations, newest first, skipping the first :offset rows. The
     * account is matched either through the node's machine instance or through any agent mapped to
     * the node, so both joins are left joins. With the quota as the first offset, only the rows
     * beyond the newest quota count are returned. The agent mapping join can repeat an operation
     * id, which the caller's set absorbs.
     */
    private static final String SELECT_OVER_QUOTA_APP_AGENT_OPERATIONS_IN_BATCH = "select aao.id "
                    + "from app_agent_operation aao "
                    + "join application_component_node acn on aao.application_component_node_id = acn.id "
                    + "left join machine_instance mi on acn.machine_instance_id = mi.id "
                    + "left join application_component_node_agent_mapping map on map.application_component_node_id = acn.id "
                    + "left join agent ag on map.agent_id = ag.id "
                    + "where :accountId in (mi.account_id, ag.account_id) "
                    + "and aao.status not in " + ACTIVE_STATUSES_CLAUSE + " "
                    + "order by aao.start_time desc limit " + STALE_QUERY_LIMIT + " offset :offset";

    /**
     * Finds every finished operation whose start time is before the given cutoff, across all
     * accounts.
     */
    private static final String SELECT_AGED_APP_AGENT_OPERATIONS = "select aao.id "
                    + "from app_agent_operation aao "
                    + " where aao.start_time < :maxStartTime "
                    + "and aao.status not in " + ACTIVE_STATUSES_CLAUSE;

    /**
     * 21 days, which is 1,814,400,000 ms. It is the retention period for both operation rows and
     * operation log files.
     */
    private static final long THREE_WEEKS_MILLIS = TimeUnit.DAYS.toMillis(21);
    /**
     * Child-table deletes, run by deleteSingleBatchAppAgentOperations before
     * DELETE_FROM_APP_AGENT_OPERATION so that no child row is left pointing at a removed parent.
     */
    private static final String DELETE_FROM_PROPERTIES = "delete from app_agent_operation_property where app_agent_operation_id in (:ids)";
    private static final String DELETE_FROM_ENVIRONMENT_VARIABLES = "delete from app_agent_operation_environment_variable where app_agent_operation_id in (:ids)";
    private static final String DELETE_FROM_META_INFO = "delete from app_agent_operation_meta_info where app_agent_operation_id in (:ids)";
    private static final String DELETE_FROM_STARTUP_OPTIONS = "delete from app_agent_operation_startup_option where app_agent_operation_id in (:ids)";
    private static final String DELETE_FROM_SYSTEM_PROPERTIES = "delete from app_agent_operation_system_property where app_agent_operation_id in (:ids)";
    private static final String DELETE_FROM_APP_AGENT_OPERATION = "delete from app_agent_operation where id in (:ids)";

    /**
     * Registered as the synchronized query space on each native query. Hibernate then limits
     * auto-flush and cache invalidation to this table instead of treating the native SQL as
     * touching every table.
     */
    private static final String APP_AGENT_OPERATION_TABLE_NAME = "app_agent_operation";
    private final IAppAgentOperationDao appAgentOperationDao;
    private final IMetadataCache metadataCache;
    private final IConfigurationManagerInternal configMgr;
    private final Provider<EntityManager> entityManagerProvider;
    private final IControllerRequestContextService requestContextService;
    private final IAccountManagerInternal accountMgr;
    private final IPermissionsManagerInternal permissionManager;
    private final DeleteEntitiesHelper deleteEntitiesHelper;
    private final IApplicationManagerInternal applicationMgr;
    private final IConfigCache configCache;
    private final HibernateSessionCacheHelper hibernateSessionCacheHelper;
    private final IApplicationDiagnosticDataManagerInternal addManager;


    @Inject
    public AgentOperationServiceImpl( final IAppAgentOperationDao appAgentOperationDao,
                                      final IMetadataCache metadataCache,
                                      final IConfigurationManagerInternal configMgr,
                                      final Provider<EntityManager> entityManagerProvider,
                                      final IControllerRequestContextService requestContextService,
                                      final IAccountManagerInternal accountMgr,
                                      final IPermissionsManagerInternal permissionManager,
                                      final DeleteEntitiesHelper deleteEntitiesHelper,
                                      final IApplicationManagerInternal applicationMgr,
                                      final IConfigCache configCache,
                                      final HibernateSessionCacheHelper hibernateSessionCacheHelper,
                                      final IApplicationDiagnosticDataManagerInternal addManager)
    {
        this.appAgentOperationDao = appAgentOperationDao;
        this.metadataCache = metadataCache;
        this.configMgr = configMgr;
        this.entityManagerProvider = entityManagerProvider;
        this.requestContextService = requestContextService;
        this.accountMgr = accountMgr;
        this.permissionManager = permissionManager;
        this.deleteEntitiesHelper = deleteEntitiesHelper;
        this.applicationMgr = applicationMgr;
        this.configCache = configCache;
        this.hibernateSessionCacheHelper = hibernateSessionCacheHelper;
        this.addManager = addManager;
    }

    /**
     * Applies status transitions computed by the delivery methods. The map's keys are loaded in
     * one batch, and each loaded entity gets its mapped status. The change is written through the
     * managed entity when the transaction commits. Ids that are not found are ignored, null status
     * values are skipped, and a null map does nothing.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void appAgentOperationsStatusChanges(Map<Long, AppAgentOperationStatus> operationIdVsStatus)
    {
        if(operationIdVsStatus == null) {
            return;
        }
        List<Long> agentOpIds = new ArrayList<>(operationIdVsStatus.keySet());
        List<AppAgentOperationEntity> agentOps = appAgentOperationDao.batchFindById(agentOpIds, false);
        for (AppAgentOperationEntity agentOp : agentOps)
        {
            AppAgentOperationStatus status = operationIdVsStatus.get(agentOp.getId());
            if (status != null)
            {
                agentOp.setStatus(status);
            }
        }
    }

    /**
     * Builds the pending work for one node, then stores the status moves that the build decided
     * on. This ensures an operation handed out here is not handed out again as PENDING.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public AppAgentOperationInfo getAppAgentOperationInfoForNode(long nodeId)
    {
        AppAgentOperationInfoHolder infoHolder = getAgentOperationsHolderForNodeIds(Collections.singleton(nodeId));
        Map<Long, AppAgentOperationStatus> opVsStatus = infoHolder.getUpdatedStatuses();
        if (!opVsStatus.isEmpty())
        {
            appAgentOperationsStatusChanges(opVsStatus);
        }
        return infoHolder.getOperationInfo();
    }

    /**
     * Machine-agent counterpart of getAgentOperationsHolderForNodeIds. It gathers PENDING and
     * MARKED_AS_* operations for every node registered on the machine, keeps only run-local-script
     * ones, converts them to RunLocalScriptOperation, and then persists the resulting status
     * moves. An unknown machine id throws, and a machine with no nodes returns an empty list
     * without touching the database.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public List<SystemAgentOperation> getMachineAgentOperationInfoForMachine(long machineId) throws ServerException
    {
        // validate machine
        MachineInstanceProto.MachineInstance machine = metadataCache.getMachineById(machineId);
        if (machine == null)
        {
            throw new InternalServerException("Machine with id " + machineId + " not be found");
        }

        // get nodes belonging to machine
        Set<Long> nodeIds = metadataCache.getRegisteredNodesForMachine(machineId);
        if (nodeIds.isEmpty())
        {
            return Collections.emptyList();
        }

        // Only these three statuses need anything sent to the agent; IN_PROGRESS and finished
        // operations are left alone.
        List<AppAgentOperationEntity> resultList = appAgentOperationDao
                .getByNodeIdsAndStatuses(nodeIds, AppAgentOperationStatus.PENDING, AppAgentOperationStatus.MARKED_AS_CANCELLED, AppAgentOperationStatus.MARKED_AS_TIMEDOUT);

        // iterate through app agent operations and add latest status to map
        List<SystemAgentOperation> returnList = new ArrayList<SystemAgentOperation>();
        Map<Long, AppAgentOperationStatus> opVsStatus = new HashMap<Long, AppAgentOperationStatus>();
        // Per-call cap on newly started machine-agent operations; pending operations past it stay
        // PENDING for a later call.
        int maxNewMachineAgentOps = configMgr.getMachineAgentMaxNewActionsPerMin();
        int newMachineAgentOpsCount = 0;
        for (AppAgentOperationEntity op : resultList)
        {
            AppAgentOperationStatus status = op.getStatus();

            // currently only run-local-script is supported
            if (!op.getOperationName().equals("run-local-script"))
            {
                continue;
            }

            switch (status)
            {
                case PENDING:
                    // The counter grows for every pending operation, even past the cap, so that
                    // the overflow can be logged. Example: cap 5 and 8 pending gives the first 5
                    // returned and set to IN_PROGRESS, while 3 stay PENDING and the warning
                    // reports 3.
                    if (++newMachineAgentOpsCount <= maxNewMachineAgentOps)
                    {
                        RunLocalScriptOperation sysAgentOperation = createRLSFromSAO(op.toDTO());
                        returnList.add(sysAgentOperation);
                        opVsStatus.put(op.getId(), AppAgentOperationStatus.IN_PROGRESS);
                    }
                    break;
                case MARKED_AS_CANCELLED:
                {
                    // Cancellation only needs the summary DTO; the operation is recorded as
                    // CANCELLED once the agent has been told.
                    RunLocalScriptOperation sysAgentOperation = createRLSFromSAO(op.toSummaryDTO());
                    returnList.add(sysAgentOperation);
                    opVsStatus.put(op.getId(), AppAgentOperationStatus.CANCELLED);
                    break;
                }
                case MARKED_AS_TIMEDOUT:
                {
                    RunLocalScriptOperation sysAgentOperation = createRLSFromSAO(op.toSummaryDTO());
                    // The agent receives a timed-out operation as MARKED_AS_CANCELLED, so it stops
                    // the work the same way as for a cancel, while the stored status becomes
                    // TIMEDOUT.
                    sysAgentOperation.setStatus(AppAgentOperationStatus.MARKED_AS_CANCELLED);
                    returnList.add(sysAgentOperation);
                    opVsStatus.put(op.getId(), AppAgentOperationStatus.TIMEDOUT);
                    break;
                }
                default:
                    break;
            }
        }

        if (newMachineAgentOpsCount > maxNewMachineAgentOps)
        {
            log.warn("ID000456 MachineAgentMaxNewActionsPerMin limit reached. {} actions remain PENDING", newMachineAgentOpsCount - maxNewMachineAgentOps);
        }

        // change the status of operations
        if (!opVsStatus.isEmpty())
        {
            appAgentOperationsStatusChanges(opVsStatus);
        }
        return returnList;
    }

    /**
     * Creates an operation for the current account after checking that the target node exists,
     * belongs to a tier, and is in the caller's account. The caller must also hold
     * CONFIG_AGENT_OPERATIONS on that tier. A node failing any of these checks gives
     * IllegalObjectStateException. The permission call's result is not inspected here; its third
     * argument asks the permission manager to handle the failure case.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AppAgentOperation createAppAgentOperationOnNode(AppAgentOperation dto) throws ServerException
    {
        if (dto == null)
        {
            throw new IllegalArgumentException("Operation is not specified");
        }

        EntityManager entityManager = getEntityManager();
        AppAgentOperationEntity entity = new AppAgentOperationEntity();
        AccountEntity account = requestContextService.getCurrentAccount();
        entity.setAccount(account);

        long nodeId = dto.getApplicationComponentNodeId();
        NodeProto.Node node = metadataCache.getNodeById(nodeId);

        // verify node was not null && has tier && is part of same account as current user
        if (node != null && node.hasTier() && node.getAccount() == account.getId().longValue())
        {
            // permission is checked against the node's tier
            EntityDefinition componentEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, node.getTier());
            permissionManager.checkPermission(componentEntity, PermissionAction.CONFIG_AGENT_OPERATIONS, true);

            // The entity is filled from the DTO only after the checks pass, so nothing is
            // persisted for a rejected request.
            entity.fromDTO(dto, entityManager);
            entityManager.persist(entity);
            return entity.toDTO();
        }
        else
        {
            throw new IllegalObjectStateException("Node " + nodeId + " is invalid");
        }
    }

    /**
     * Variant without node validation or permission check, for internal callers. The operation is
     * still stamped with the current request's account.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AppAgentOperation createAppAgentOperationOnNodeInternal(AppAgentOperation dto) throws ServerException
    {
        if (dto == null)
        {
            throw new IllegalArgumentException("Operation is not specified");
        }

        AppAgentOperationEntity entity = new AppAgentOperationEntity();
        AccountEntity account = requestContextService.getCurrentAccount();
        entity.setAccount(account);

        EntityManager entityManager = getEntityManager();
        entity.fromDTO(dto, entityManager);
        entityManager.persist(entity);
        return entity.toDTO();

    }

    /**
     * Lists operation summaries either for one node, when the filter has no affected entity, or
     * for an application diagnostic data entity. In node mode the node must exist, be registered
     * and belong to the current account, or ObjectNotFoundException is thrown. In entity mode, any
     * type other than APPLICATION_DIAGNOSTIC_DATA is rejected.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AppAgentOperation[] getAgentOperations(AppAgentOperationFilter filter) throws ServerException
    {
        EntityDefinition affectedEntity = filter.getAffectedEntity();
        StringBuilder query = new StringBuilder("select e from AppAgentOperationEntity e where ");
        if (affectedEntity == null)
        {
            long nodeId = filter.getApplicationComponentNodeId();
            NodeProto.Node node = metadataCache.getNodeById(nodeId);
            long currentAccountId = requestContextService.getCurrentAccountId();
            // Node should be registered and valid, and assigned to current account
            if (node == null || node.getUnregistered() || node.getAccount() != currentAccountId)
            {
                throw new ObjectNotFoundException("Invalid node id:" + nodeId);
            }
            // Only a long id is concatenated into the JPQL, so the query text holds digits only.
            query.append(" e.applicationComponentNode.id = ").append(nodeId);
        }
        else
        {
            EntityType entityType = affectedEntity.getEntityType();
            if (entityType == null)
            {
                throw new IllegalOperationException("Entity type is not specified");
            }

            // only ADD is allowed at this moment
            if (entityType != EntityType.APPLICATION_DIAGNOSTIC_DATA)
            {
                throw new IllegalOperationException("Invalid entity type " + entityType + "specified ");
            }

            long entityId = affectedEntity.getEntityId();
            // Looks up the diagnostic data entity before querying; its return value is not kept.
            addManager.getADD(entityId);
            query.append(" e.affectedEntityType = '").append(entityType.name()).append("' and e.affectedEntityId = ").append(entityId);
        }

        List<AppAgentOperationEntity> resultList = getEntityManager().createQuery(query.toString(), AppAgentOperationEntity.class).getResultList();
        return AEntity.toSummaryDTOs(resultList, AppAgentOperation.class);
    }

    /**
     * Requests cancellation of an operation in the current account; an unknown or foreign id
     * throws ObjectNotFoundException. Callers without the system role must hold
     * CONFIG_AGENT_OPERATIONS on the operation's node, or PermissionException is thrown. The
     * status change itself is made by markAppAgentOperationAsCancelledInternal.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void markAppAgentOperationAsCancelled(long operationId) throws ServerException
    {
        AppAgentOperationEntity op = getOperation(operationId, true);
        if (!UserLoginContext.isSystemRole())
        {
            long nodeId = getNodeIdOfAppAgentOperationEntity(op);

            boolean hasPermission = permissionManager
                            .checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId), PermissionAction.CONFIG_AGENT_OPERATIONS, false);
            if (!hasPermission)
            {
                throw new PermissionException(PERMISSION_EXCEPTION_MESSAGE);
            }
        }
        markAppAgentOperationAsCancelledInternal(op);
    }

    /**
     * Returns the operation's node id only if the node is known to the metadata cache, has a tier
     * and belongs to the current account; otherwise it throws IllegalObjectStateException. A
     * thrown exception stops the calling method rather than skipping the one operation.
     */
    @VisibleForTesting
    long getNodeIdOfAppAgentOperationEntity(AppAgentOperationEntity op) throws ServerException
    {
        long nodeId = op.getApplicationComponentNode().getId();
        long accountId = requestContextService.getCurrentAccountId();
        NodeProto.Node node = metadataCache.getNodeById(nodeId);
        // verify node is not null and has tier && is part of same account as current user
        if (node != null && node.hasTier() && node.getAccount() == accountId)
        {
            return nodeId;
        }
        else
        {
            throw new IllegalObjectStateException("Node " + nodeId + " is invalid");
        }
    }

    /**
     * A PENDING operation has never reached an agent, so it goes straight to CANCELLED. An
     * IN_PROGRESS one goes to MARKED_AS_CANCELLED so that the next delivery tells the agent and
     * then records CANCELLED. Operations already marked, or already finished, are rejected with
     * IllegalOperationException.
     */
    @VisibleForTesting
    void markAppAgentOperationAsCancelledInternal(AppAgentOperationEntity op) throws IllegalOperationException
    {
        AppAgentOperationStatus status = op.getStatus();
        switch (status)
        {
            case PENDING:
                op.setStatus(AppAgentOperationStatus.CANCELLED);
                break;
            case MARKED_AS_CANCELLED:
            case MARKED_AS_TIMEDOUT:
                throw new IllegalOperationException("Operation is already marked as cancelled");
            case IN_PROGRESS:
                op.setStatus(AppAgentOperationStatus.MARKED_AS_CANCELLED);
                break;
            case FAILED:
            case CANCELLED:
            case SUCCESSFUL:
            case TIMEDOUT:
                throw new IllegalOperationException("Cannot mark operation as cancelled as the operation is already finished ");
            default:
                break;
        }
    }

    /**
     * Returns null, rather than throwing, when the id is unknown or the operation's node is not in
     * the current account.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AppAgentOperation getAppAgentOperationById(long operationId) throws ServerException
    {
        AppAgentOperationEntity op = getOperation(operationId, false);
        return op == null ? null : op.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AppAgentOperation getAppAgentOperationSummaryById(long operationId) throws ServerException
    {
        AppAgentOperationEntity op = getOperation(operationId, false);
        return op == null ? null : op.toSummaryDTO();
    }

    /**
     * Collects the ids of finished operations to purge. For each active account, it pages through
     * the operations beyond the quota, then adds those older than the retention age. Example: with
     * quota 500 and 1700 finished rows, offsets 500, 1500 and 1700 return 1000, 200 and 0 ids, so
     * 1200 ids are collected. The TreeSet removes ids found by both queries or repeated by joins,
     * and the array comes back in ascending order.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long[] getStaleAppAgentOperations(long retentionAgeMillis, int perAccountAppAgentOperationQuota) throws ServerException
    {
        log.trace("checking for stale AppAgentOperations with retention {} and quota {}", retentionAgeMillis, perAccountAppAgentOperationQuota);

        // for each account compare FINISHED app agent operations to quota
        List<Long> accountIds = accountMgr.getAllActiveAccountIds();

        // use a set to ensure uniqueness.
        Set<Integer> staleAppAgentOperations = new TreeSet<>();

        for (long accountId : accountIds)
        {
            int offset = perAccountAppAgentOperationQuota;
            List<Integer> overQuotaIds = loadSomeOverQuotaAppAgentOperations(accountId, offset);

            while (overQuotaIds != null && !overQuotaIds.isEmpty())
            {
                staleAppAgentOperations.addAll(overQuotaIds);
                // Advancing the offset by the page size moves to the next page of the same
                // newest-first ordering; an empty page ends the loop.
                offset = offset + overQuotaIds.size();
                overQuotaIds = loadSomeOverQuotaAppAgentOperations(accountId, offset);
            }
        }
        log.trace("found {} AppAgentOperations over quota accross all accounts", staleAppAgentOperations.size());

        // retrieve FINISHED app agent operations that are past retention age
        List<Integer> agedIds = loadAgedAppAgentOperations(retentionAgeMillis);
        log.trace("found {} AppAgentOperations that had aged out", agedIds.size());
        staleAppAgentOperations.addAll(agedIds);

        // convert our set of Integers to our expected array of longs and return.
        long[] result = new long[staleAppAgentOperations.size()];
        int i = 0;
        for (int id : staleAppAgentOperations)
        {
            result[i] = id;
            i++;
        }

        return result;
    }

    /**
     * Timer-driven purge. It runs only for timer requests or the system role, and otherwise logs a
     * throttled warning and returns 0. It returns the number of ids it asked to delete. It also
     * returns 0 when nothing is stale or when collecting the ids throws a ServerException, which
     * is logged with throttling.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int deleteStaleAppAgentOperations()
    {
        if (!RequestOrigin.isTimer() && !UserLoginContext.isSystemRole())
        {
            repetitiveMessageLogger.throttleWithArgumentLogWarn("ID000594", PERMISSION_EXCEPTION_MESSAGE);
            return 0;
        }

        int perAccountAppAgentOperationQuota = ControllerFlags.getInstance().getPerAccountAppAgentOperationQuota();

        try
        {
            long[] idsToDelete = this.getStaleAppAgentOperations(THREE_WEEKS_MILLIS, perAccountAppAgentOperationQuota);
            log.trace("found stale AppAgentOperation ids, going to delete them all ");
            boolean nativeSql = ControllerFlags.getInstance().isPurgeAppAgentOperationsUsingNativeSql();

            // The deletion path, native SQL or Hibernate, follows the same flag that
            // deleteAppAgentOperationsInternal reads.
            if (idsToDelete != null && idsToDelete.length > 0)
            {
                if (nativeSql)
                {
                    this.deleteAppAgentOperationsDirectSQL(idsToDelete);
                }
                else
                {
                    this.deleteAppAgentOperationsHibernate(idsToDelete);
                }
                return idsToDelete.length;
            }
        }
        catch (ServerException se)
        {
            repetitiveMessageLogger.throttleWithArgumentLogError("ID000594", "Unable to delete stale AppAgent Operations.", se);
        }
        return 0;
    }

    /**
     * Deletes the given operations. For the system role, all ids are passed through unchecked. For
     * other users, ids that are unknown, in another account or without CONFIG_AGENT_OPERATIONS on
     * their node are dropped and logged as unvalidated, and the rest are deleted. An operation
     * whose node fails validation throws instead of being dropped.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAppAgentOperations(long... ids) throws ServerException
    {
        Set<Long> operationIdSet = new HashSet<Long>(Longs.asList(ids));
        if (!UserLoginContext.isSystemRole())
        {
            for (long operationId : ids)
            {
                AppAgentOperationEntity op = getOperation(operationId, false);
                // prune non-existing ids
                if (op == null)
                {
                    operationIdSet.remove(operationId);
                }
                else
                {
                    long nodeId = getNodeIdOfAppAgentOperationEntity(op);

                    boolean hasPermission = permissionManager.checkPermission(
                                    new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId),
                                    PermissionAction.CONFIG_AGENT_OPERATIONS, false);
                    if (!hasPermission)
                    {
                        operationIdSet.remove(operationId);
                        continue;
                    }
                }
            }
        }
        if (ids.length != operationIdSet.size())
        {
            Set<Long> originalOperations = new HashSet<Long>(Longs.asList(ids));
            originalOperations.removeAll(operationIdSet);
            log.info("ID000506: Unable to validate operations: {}", originalOperations);
        }

        //pass the internal method only the operations the logged-in user has perms to delete
        long[] validIds = ArrayUtils.toPrimitive(operationIdSet.toArray(new Long[0]));

        deleteAppAgentOperationsInternal(validIds);
    }

    /**
     * Deletes plain files in the operation log directory whose last modification is more than 21
     * days old; subdirectories are left alone. listFiles returns null when the directory is
     * missing or unreadable, and that case just returns. Any exception is logged as a warning and
     * not rethrown, and the method runs outside any transaction.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void purgeAppAgentOperationFiles()
    {
        File appAgentOperationLogsDir = KAppServerConstants.getAppAgentOperationLogsDir();
        try
        {
            File[] agentLogFiles = appAgentOperationLogsDir.listFiles();
            if (agentLogFiles == null)
            {
                return;
            }

            long currentTime = ClockUtils.getCurrentTime();
            for (File logFile : agentLogFiles)
            {
                if (!logFile.isDirectory())
                {
                    if ((currentTime - logFile.lastModified()) > THREE_WEEKS_MILLIS)
                    {
                        // ignore return value
                        logFile.delete();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            log.warn("Error while purging app agent operation files", ex);
        }
    }

    /**
     * Sets the description; an id that is unknown or not in the current account throws
     * ObjectNotFoundException.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setDescriptionForAppAgentOperation(long operationId, String description) throws ServerException
    {
        AppAgentOperationEntity op = getOperation(operationId, true);
        op.setDescription(description);
    }

    /**
     * Periodic timeout sweep. The DAO returns operations that have been PENDING or IN_PROGRESS for
     * longer than the app-agent or machine-agent limits configured for each state. A PENDING one
     * was never delivered, so it becomes TIMEDOUT at once. An IN_PROGRESS one becomes
     * MARKED_AS_TIMEDOUT so that the agent is told to stop on its next poll, and it is then set to
     * TIMEDOUT.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void timeoutOldAppAgentOperations()
    {
        // Change the status of IN_PROGRESS and PENDING operations based on when they were started
        List<AppAgentOperationEntity> aaoList = appAgentOperationDao.getExpiredAppAgentOperationList(ClockUtils.getCurrentTime(),
                        configMgr.getAppAgentPendingActionsTimeout(), configMgr.getAppAgentInProgressActionsTimeout(),
                        configMgr.getMachineAgentPendingActionsTimeout(), configMgr.getMachineAgentInProgressActionsTimeout());

        for (AppAgentOperationEntity op : aaoList)
        {
            if (op.getStatus().equals(AppAgentOperationStatus.PENDING))
            {
                op.setStatus(AppAgentOperationStatus.TIMEDOUT);
            }
            else if (op.getStatus().equals(AppAgentOperationStatus.IN_PROGRESS))
            {
                op.setStatus(AppAgentOperationStatus.MARKED_AS_TIMEDOUT);
            }
        }
    }

    /**
     * Picks the native SQL or the Hibernate deletion path from the controller flag at call time.
     */
    @VisibleForTesting
    void deleteAppAgentOperationsInternal(long... ids) throws ServerException
    {
        boolean useNativeSQL = ControllerFlags.getInstance().isPurgeAppAgentOperationsUsingNativeSql();
        if (useNativeSQL)
        {
            deleteAppAgentOperationsDirectSQL(ids);
        }
        else
        {
            deleteAppAgentOperationsHibernate(ids);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAppAgentOperationsHibernate(long... ids) throws ServerException
    {
        deleteEntitiesHelper.deleteEntities(AppAgentOperationEntity.class, Arrays.asList(ArrayUtils.toObject(ids)), getEntityManager());
    }

    /**
     * Deletes in slices of the configured batch size. Example: batch size 100 and 250 ids gives
     * [0,100), [100,200) and then [200,250), after which the loop ends because 300 exceeds 250.
     * When the length is an exact multiple, such as 200, the last slice is [200,200), which is
     * empty and is skipped by deleteSingleBatchAppAgentOperations. Fewer ids than one batch go in
     * a single call with the whole array.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAppAgentOperationsDirectSQL(long... ids)
    {
        if (ids == null || ids.length <= 0)
        {
            return;
        }

        int batchSize = ControllerFlags.getInstance().getPurgeAppAgentOperationsBatchSize();
        int startIndex = 0;
        int endIndex = batchSize;

        long[] batch;
        if (endIndex > ids.length)
        {
            batch = ids;
        }
        else
        {
            batch = ArrayUtils.subarray(ids, startIndex, endIndex);
        }

        deleteSingleBatchAppAgentOperations(batch);

        while (endIndex <= ids.length)
        {
            startIndex = endIndex;
            endIndex = startIndex + batchSize;

            if (endIndex > ids.length)
            {
                batch = ArrayUtils.subarray(ids, startIndex, ids.length);
            }
            else
            {
                batch = ArrayUtils.subarray(ids, startIndex, endIndex);
            }

            deleteSingleBatchAppAgentOperations(batch);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCaches()
    {
        refreshAgentOperationsCache();
    }


    /**
     * Deletion hook: when application component nodes are about to be deleted, their operations
     * are deleted first through the Hibernate helper. Other object classes are ignored.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> objectIds) throws ServerException
    {
        if (ApplicationComponentNode.class == objectClass)
        {
            EntityManager entityManager = getEntityManager();
            List<Long> appAgentOperations = appAgentOperationDao.getIdsByNodeIds(objectIds);
            deleteEntitiesHelper.deleteEntities(AppAgentOperationEntity.class, appAgentOperations, entityManager);
        }
    }

    /**
     * Recomputes the pending-work holder for every node of every active application and stores it
     * in the config cache. The holder is stored together with its status moves, which are not
     * applied here. A runtime failure for one node is logged with throttling, and the loop goes on
     * with the remaining nodes.
     */
    private void refreshAgentOperationsCache()
    {
        // get all active apps, then all active nodes

        for (long appId : applicationMgr.getAllActiveApplicationIds())
        {
            for (long nodeId : metadataCache.getNodeIdsByAppId(appId))
            {
                // try to refresh cache, just log on error
                try
                {
                    AppAgentOperationInfoHolder infoHolder = getAgentOperationsHolderForNodeIds(Collections.singleton(nodeId));
                    configCache.putOperationsForNode(nodeId, infoHolder);
                }
                catch (RuntimeException ex)
                {
                    repetitiveMessageLogger.throttleWithoutArgumentLogWarn("ID000453",
                                    "while refreshing agent operations cache for node Id: " + nodeId, ex);
                }
            }
        }
    }

    /**
     * App-agent view of the nodes' operations. It skips run-local-script operations, which belong
     * to machine agents. Up to the per-call cap of PENDING operations are added as new work with a
     * planned move to IN_PROGRESS. Marked operations are added as cancel ids, with a planned move
     * to CANCELLED or TIMEDOUT. Nothing is written here; callers decide whether and when to apply
     * the planned statuses.
     */
    @VisibleForTesting
    AppAgentOperationInfoHolder getAgentOperationsHolderForNodeIds(Set<Long> nodeIds)
    {
        List<AppAgentOperationEntity> resultList = appAgentOperationDao.getByNodeIdsAndStatuses(nodeIds, AppAgentOperationStatus.PENDING,
                                        AppAgentOperationStatus.MARKED_AS_CANCELLED, AppAgentOperationStatus.MARKED_AS_TIMEDOUT);
        // iterate through app agent operations and add latest status to map
        AppAgentOperationInfo info = new AppAgentOperationInfo();
        Map<Long, AppAgentOperationStatus> opVsStatus = new HashMap<Long, AppAgentOperationStatus>();
        int maxNewAppAgentOps = configMgr.getAppAgentMaxNewActionsPerMin();
        int newAppAgentOpsCount = 0;
        for (AppAgentOperationEntity op : resultList)
        {
            AppAgentOperationStatus status = op.getStatus();

            // Skip machine agent operations for app agent.
            if (op.getOperationName().equals("run-local-script"))
            {
                continue;
            }

            switch (status)
            {
                case PENDING:
                    // As in the machine-agent path, the counter runs past the cap so that the
                    // warning can report how many operations stay PENDING. For example, a cap of
                    // 10 with 12 pending operations leaves 2.
                    if (++newAppAgentOpsCount <= maxNewAppAgentOps)
                    {
                        info.addToNewOperation(op.toDTO());
                        opVsStatus.put(op.getId(), AppAgentOperationStatus.IN_PROGRESS);
                    }
                    break;
                case MARKED_AS_CANCELLED:
                {
                    info.addToCancelOperations(op.getId());
                    opVsStatus.put(op.getId(), AppAgentOperationStatus.CANCELLED);
                    break;
                }
                case MARKED_AS_TIMEDOUT:
                    info.addToCancelOperations(op.getId());
                    opVsStatus.put(op.getId(), AppAgentOperationStatus.TIMEDOUT);
                    break;
                default:
                    break;
            }
        }
        if (newAppAgentOpsCount > maxNewAppAgentOps)
        {
            log.warn("ID000456 AppAgentMaxNewActionsPerMin limit reached. {} actions remain PENDING", newAppAgentOpsCount - maxNewAppAgentOps);
        }
        return new AppAgentOperationInfoHolder(info, opVsStatus);
    }

    /**
     * Field-by-field copy from the generic operation DTO into the run-local-script DTO, so that
     * whatever the source DTO holds, full or summary, is carried across.
     */
    private static RunLocalScriptOperation createRLSFromSAO(AppAgentOperation op)
    {
        RunLocalScriptOperation rls = new RunLocalScriptOperation();
        rls.setActionGUID(op.getActionGUID());
        rls.setAffectedEntity(op.getAffectedEntity());
        rls.setApplicationComponentNodeId(op.getApplicationComponentNodeId());
        rls.setDescription(op.getDescription());
        rls.setId(op.getId());
        rls.setOperationName(op.getOperationName());
        rls.setProperties(op.getProperties());
        rls.setStartTime(op.getStartTime());
        rls.setStatus(op.getStatus());
        rls.setEventGUID(op.getEventGUID());
        rls.setRsdGUID(op.getRsdGUID());
        rls.setEnvironment(op.getEnvironment());
        rls.setStartupOptions(op.getStartupOptions());
        rls.setSystemProperties(op.getSystemProperties());
        rls.setMetaInfo(op.getMetaInfo());
        return rls;
    }

    /**
     * Finds an operation by primary key and accepts it only if its node is assigned to the current
     * request's account. Otherwise it throws ObjectNotFoundException or returns null, as the flag
     * asks, so callers cannot reach operations of other accounts.
     */
    @VisibleForTesting
    AppAgentOperationEntity getOperation(long operationId, boolean throwException) throws ServerException
    {
        AppAgentOperationEntity op = getEntityManager().find(AppAgentOperationEntity.class, operationId);
        AccountEntity account = requestContextService.getCurrentAccount();
        if ((op != null) && op.getApplicationComponentNode().isAssignedToAccount(account))
        {
            return op;
        }
        else if (throwException)
        {
            throw new ObjectNotFoundException("Invalid App Agent operation id:" + operationId);
        }
        return null;
    }

    /**
     * The cutoff is the current time minus the retention age. Example: a current time of
     * 1,000,000,000,000 ms with three weeks of retention gives a cutoff of 998,185,600,000 ms, so
     * only finished operations that started before it are returned.
     */
    private List<Integer> loadAgedAppAgentOperations(long retentionAgeMillis)
    {
        long now = ClockUtils.getCurrentTime();
        long ageInMillis = now - retentionAgeMillis;

        Query query = getEntityManager().createNativeQuery(SELECT_AGED_APP_AGENT_OPERATIONS);
        query.setParameter("maxStartTime", ageInMillis);

        SQLQuery hibernateQuery = query.unwrap(SQLQuery.class);
        hibernateQuery.addSynchronizedQuerySpace(APP_AGENT_OPERATION_TABLE_NAME);

        return query.getResultList();
    }

    /**
     * Returns one page of at most STALE_QUERY_LIMIT over-quota ids for the account, starting at
     * the given offset.
     */
    private List<Integer> loadSomeOverQuotaAppAgentOperations(long accountId, int offset)
    {
        Query query = getEntityManager().createNativeQuery(SELECT_OVER_QUOTA_APP_AGENT_OPERATIONS_IN_BATCH);
        query.setParameter("accountId", accountId);
        query.setParameter("offset", offset);

        SQLQuery hibernateQuery = query.unwrap(SQLQuery.class);
        hibernateQuery.addSynchronizedQuerySpace(APP_AGENT_OPERATION_TABLE_NAME);

        return query.getResultList();
    }

    /**
     * Deletes one batch with native SQL: first the five child tables, then the operation rows. The
     * native statements bypass Hibernate's persistence context, so the session caches for these
     * ids are invalidated at the end. Without that step, deleted entities could still be served
     * from the session. An empty batch returns before any SQL runs.
     */
    private void deleteSingleBatchAppAgentOperations(long[] ids)
    {
        if (ids.length == 0)
        {
            return;
        }

        List<Long> idList = Arrays.asList(ArrayUtils.toObject(ids));

        // delete children, then delete parents
        EntityManager em = getEntityManager();
        Query query = em.createNativeQuery(DELETE_FROM_PROPERTIES);
        query.setParameter("ids", idList);

        SQLQuery hibernateQuery = query.unwrap(SQLQuery.class);
        hibernateQuery.addSynchronizedQuerySpace(APP_AGENT_OPERATION_TABLE_NAME);

        query.executeUpdate();

        query = em.createNativeQuery(DELETE_FROM_ENVIRONMENT_VARIABLES);
        query.setParameter("ids", idList);

        hibernateQuery = query.unwrap(SQLQuery.class);
        hibernateQuery.addSynchronizedQuerySpace(APP_AGENT_OPERATION_TABLE_NAME);

        query.executeUpdate();

        query = em.createNativeQuery(DELETE_FROM_META_INFO);
        query.setParameter("ids", idList);

        hibernateQuery = query.unwrap(SQLQuery.class);
        hibernateQuery.addSynchronizedQuerySpace(APP_AGENT_OPERATION_TABLE_NAME);

        query.executeUpdate();

        query = em.createNativeQuery(DELETE_FROM_STARTUP_OPTIONS);
        query.setParameter("ids", idList);

        hibernateQuery = query.unwrap(SQLQuery.class);
        hibernateQuery.addSynchronizedQuerySpace(APP_AGENT_OPERATION_TABLE_NAME);

        query.executeUpdate();

        query = em.createNativeQuery(DELETE_FROM_SYSTEM_PROPERTIES);
        query.setParameter("ids", idList);

        hibernateQuery = query.unwrap(SQLQuery.class);
        hibernateQuery.addSynchronizedQuerySpace(APP_AGENT_OPERATION_TABLE_NAME);

        query.executeUpdate();

        // finally delete parents
        query = em.createNativeQuery(DELETE_FROM_APP_AGENT_OPERATION);
        query.setParameter("ids", idList);

        hibernateQuery = query.unwrap(SQLQuery.class);
        hibernateQuery.addSynchronizedQuerySpace(APP_AGENT_OPERATION_TABLE_NAME);

        query.executeUpdate();

        hibernateSessionCacheHelper.invalidateCachesAfterEntityDelete(AppAgentOperationEntity.class, idList, em);
    }

    /**
     * The entity manager is taken from the provider on each use rather than held in a field.
     */
    private EntityManager getEntityManager()
    {
        return entityManagerProvider.get();
    }
}
