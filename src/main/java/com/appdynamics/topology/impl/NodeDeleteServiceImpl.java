/*
 * Hard-deletes application component nodes and carries the removal into every dependent subsystem,
 * and also runs capped batch purges of nodes and machines. deleteNodes queues metric-tree delete
 * events and then hands off to the Set form of cascadeDeleteNodes. That form first spares Database
 * Monitoring collector nodes still tied to a DB server, then notifies lifecycle handlers and each
 * manager's onBeforeDelete, deletes related rows and the nodes, and removes machines left behind.
 * Cache, metering, MDS journal and liveness cleanup go into listeners on the
 * TransactionSyncRegistry, which run only after a successful commit. The purge entry points limit
 * each run by the configured maximum node hard-delete count, and they log ServerException failures
 * rather than throwing them.
 */
package com.appdynamics.topology.impl;

import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCache;
import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.apm.controller.api.SuccessfulTransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.controller.mds.base.JournalOperationType;
import com.appdynamics.controller.mds.base.MdsDualWriteJournal;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.limits.EntityLifecycleImpl;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.lifecycle.IEntityLifeCycleCallBackHandler;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metering.ControllerMeteringClient;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricReceiverBean;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.metricbrowser.event.ACNMetricTreeEvent;
import com.appdynamics.platform.apm.IConfigCache;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.ContextualLoggingSessionDao;
import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.apm.db.UnresolvedBackendCallInfoDao;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.appdynamics.topology.api.NodeDeleteService;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsConfigManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsDynamicServiceConfigManagerInternal;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.AgentDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.entitycache.ACNLifecycleEvent;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.INodeManager;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.ContextualLoggingSessionEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Every collaborator comes in through the constructor and is kept in a final field, and the only
 * static state is the logger, so per-call data lives only in locals and in the listeners each call
 * registers.
 */
public class NodeDeleteServiceImpl implements NodeDeleteService {

    private static final int MAX_LOG_MESSAGE_PER_MIN = 10;
    /**
     * Built with a limit of MAX_LOG_MESSAGE_PER_MIN messages per one-minute window and tagged with
     * the node-delete marker; every error and warning in this class goes through it.
     */
    private static final Logger repetitiveMessageLogger = RepetitiveMessageLogManager
        .getLogger("com.appdynamics.NODE_DELETE_SERVICE", MAX_LOG_MESSAGE_PER_MIN,
                TimeUnit.MINUTES.toMillis(1), new Marker[]{Markers.NODE_DELETE_SERVICE});

    private final IDBMonService dbMonService;
    private final IMetadataCache metadataCache;
    private final IEventProcessorBus eventProcessor;
    private final CustomDashboardServiceInternal customDashboardMgr;
    private final IPolicyManagerInternal policyMgr;
    private final IMetricQueryManagerInternal metricMgr;
    private final IMachineInstanceManagerInternal machineManager;
    private final ApplicationComponentNodeDao applicationComponentNodeDao;
    private final IApplicationDiagnosticDataManagerInternal appDiagnosticDataMgr;
    private final IAgentManagerInternal agentMgr;
    private final IAnalyticsConfigManagerInternal analyticsConfigMgr;
    private final IAnalyticsDynamicServiceConfigManagerInternal analyticsDynamicServiceConfigMgr;
    private final DeleteEntitiesHelper deleteEntitiesHelper;
    private final MachineInstanceDao machineInstanceDao;
    private final INodeManager nodeManager;
    private final ControllerMeteringClient meteringClient;
    private final MdsDualWriteJournalManager mdsDualWriteJournalManager;
    private final EntityLivenessTracker entityLivenessTracker;
    /**
     * Read at call time, not cached. It decides whether the persistence context is flushed and
     * cleared after each machine check, and whether metric data caches are purged after commit.
     */
    private final ControllerFlags.DTO controllerFlags;
    private final TransactionSyncRegistry transactionSyncRegistry;
    private final Provider<EntityManager> entityManagerProvider;
    private final ContextualLoggingSessionDao contextualLoggingSessionDao;
    private final ApplicationDao applicationDao;
    private final IConfigCache configCache;
    /**
     * Each handler receives beforeDelete for the surviving node ids ahead of the dashboard,
     * policy, metric and other managers, in the set's iteration order.
     */
    private final Set<IEntityLifeCycleCallBackHandler> callBackHandlers;
    private final BackendService backendService;
    private final UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao;
    private final IAccountManagerInternal accountManager;
    private final IConfigurationManagerInternal configurationManager;
    private final AccountDao accountDao;
    private final MetricQueryDataCache metricQueryDataCache;
    private final AgentOperationService agentOperationService;

    /**
     * Only stores the injected dependencies; none of them is called here.
     */
    @Inject
    public NodeDeleteServiceImpl(final IDBMonService dbMonService,
                                 final IMetadataCache metadataCache,
                                 final IEventProcessorBus eventProcessor,
                                 final CustomDashboardServiceInternal customDashboardMgr,
                                 final IPolicyManagerInternal policyMgr,
                                 final IMetricQueryManagerInternal metricMgr,
                                 final IMachineInstanceManagerInternal machineManager,
                                 final ApplicationComponentNodeDao applicationComponentNodeDao,
                                 final IApplicationDiagnosticDataManagerInternal appDiagnosticDataMgr,
                                 final IAgentManagerInternal agentMgr,
                                 final IAnalyticsConfigManagerInternal analyticsConfigMgr,
                                 final IAnalyticsDynamicServiceConfigManagerInternal analyticsDynamicServiceConfigMgr,
                                 final DeleteEntitiesHelper deleteEntitiesHelper,
                                 final MachineInstanceDao machineInstanceDao,
                                 final INodeManager nodeManager,
                                 final ControllerMeteringClient meteringClient,
                                 final MdsDualWriteJournalManager mdsDualWriteJournalManager,
                                 final EntityLivenessTracker entityLivenessTracker,
                                 final ControllerFlags.DTO controllerFlags,
                                 final TransactionSyncRegistry transactionSyncRegistry,
                                 final Provider<EntityManager> entityManagerProvider,
                                 final ContextualLoggingSessionDao contextualLoggingSessionDao,
                                 final ApplicationDao applicationDao,
                                 final IConfigCache configCache,
                                 final Set<IEntityLifeCycleCallBackHandler> callBackHandlers,
                                 final BackendService backendService,
                                 final UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao,
                                 final IAccountManagerInternal accountManager,
                                 final IConfigurationManagerInternal configurationManager,
                                 final AccountDao accountDao,
                                 final AgentOperationService agentOperationService,
                                 final MetricQueryDataCache metricQueryDataCache) {

        this.dbMonService = dbMonService;
        this.metadataCache = metadataCache;
        this.eventProcessor = eventProcessor;
        this.customDashboardMgr = customDashboardMgr;
        this.policyMgr = policyMgr;
        this.metricMgr = metricMgr;
        this.machineManager = machineManager;
        this.applicationComponentNodeDao = applicationComponentNodeDao;
        this.appDiagnosticDataMgr = appDiagnosticDataMgr;
        this.agentMgr = agentMgr;
        this.analyticsConfigMgr = analyticsConfigMgr;
        this.analyticsDynamicServiceConfigMgr = analyticsDynamicServiceConfigMgr;
        this.deleteEntitiesHelper = deleteEntitiesHelper;
        this.machineInstanceDao = machineInstanceDao;
        this.nodeManager = nodeManager;
        this.meteringClient = meteringClient;
        this.mdsDualWriteJournalManager = mdsDualWriteJournalManager;
        this.entityLivenessTracker = entityLivenessTracker;
        this.controllerFlags = controllerFlags;
        this.transactionSyncRegistry = transactionSyncRegistry;
        this.entityManagerProvider = entityManagerProvider;
        this.contextualLoggingSessionDao = contextualLoggingSessionDao;
        this.applicationDao = applicationDao;
        this.configCache = configCache;
        this.callBackHandlers = callBackHandlers;
        this.backendService = backendService;
        this.unresolvedBackendCallInfoDao = unresolvedBackendCallInfoDao;
        this.accountManager = accountManager;
        this.configurationManager = configurationManager;
        this.accountDao = accountDao;
        this.agentOperationService = agentOperationService;
        this.metricQueryDataCache = metricQueryDataCache;
    }

    /**
     * REQUIRED joins the caller's transaction or starts one. An empty collection returns at once,
     * with no events, no deletes and no listeners.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteNodes(final Collection<Long> nodeIds) throws ServerException {
        if (nodeIds.isEmpty()) {
            return;
        }
        // A DELETE metric-tree event is queued only for nodes the metadata cache still knows, and
        // only when they have both an application and a tier. Any other id is still passed to the
        // cascade, just without this event.
        for (Long nodeId : nodeIds) {
            NodeProto.Node nodeInfo = metadataCache.getNodeById(nodeId);
            if (nodeInfo != null && nodeInfo.hasApplication() && nodeInfo.hasTier()) {
                eventProcessor.enqueueEvent(new ACNMetricTreeEvent(ApplicationMetricTreeEventType.DELETE,
                        nodeInfo.getAccount(), nodeInfo.getApplication(), nodeInfo.getTier(), nodeInfo.getId()));
            }
        }
        // Copying into an ImmutableSet drops duplicates, so a node listed twice gets one cascade
        // and one meter decrement.
        cascadeDeleteNodes(ImmutableSet.copyOf(nodeIds));
    }

    /**
     * Same as the Set form; repeated ids in the list are deleted once.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void cascadeDeleteNodes(final List<Long> nodeIds) throws ServerException {
        // MANDATORY makes this fail when no transaction is active, the same as the Set form it
        // delegates to.
        cascadeDeleteNodes(ImmutableSet.copyOf(nodeIds));
    }

    /**
     * The row deletes happen in the caller's mandatory transaction. Agent config, zero cache,
     * meter, liveness, metric cache and MDS journal updates wait for that transaction to complete
     * successfully.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void cascadeDeleteNodes(final Set<Long> nodeIds) throws ServerException {
        // Returning here means no handler, manager or listener is touched for an empty set.
        if (nodeIds.isEmpty()) {
            return;
        }
        // A mutable copy lets ids be removed without changing the caller's set, which is immutable
        // when it comes from deleteNodes or the List form.
        final Set<Long> nodeIdsToDelete = Sets.newHashSet(nodeIds);
        // Spared nodes are removed up front, so no later step, event or listener sees them.
        // Example: for ids {1,2,3}, where 2 is a Database Monitoring collector whose DB server
        // lookup returns a server, the cascade continues with {1,3}. Ids with no node row stay in
        // the set; they are only logged.
        final Set<Long> referencedOrOrphanIds = verifyDBMonitoringApplicationComponentNodeBeforeDelete(nodeIdsToDelete);
        nodeIdsToDelete.removeAll(referencedOrOrphanIds);

        // Captured before the nodes are deleted, for the after-commit meter updates. A node whose
        // account the metadata cache cannot return gets no entry.
        final Map<Long, String> mdsAccountByNodeMap = createMdsAccountByNodeMap(nodeIdsToDelete);

        // Journal the node deletes to MDS once the transaction has committed
        deleteNodesFromMds(nodeIdsToDelete);

        // An exception from any handler or manager below propagates out, so later steps and the
        // listener registrations after it do not run.
        doBeforeDeleteCallBacks(nodeIdsToDelete, EntityType.APPLICATION_COMPONENT_NODE);

        // These subsystems are told while the node rows still exist; the rows themselves are
        // removed further down.
        customDashboardMgr.cascadeDeleteDashboardRelatedObjects(ApplicationComponentNode.class, nodeIdsToDelete);

        policyMgr.onBeforeDelete(ApplicationComponentNode.class, nodeIdsToDelete);

        metricMgr.onBeforeDelete(ApplicationComponentNode.class, nodeIdsToDelete);

        machineManager.onBeforeDelete(ApplicationComponentNode.class, nodeIdsToDelete);

        agentOperationService.onBeforeDelete(ApplicationComponentNode.class, nodeIdsToDelete);

        appDiagnosticDataMgr.onBeforeDelete(ApplicationComponentNode.class, nodeIdsToDelete);

        agentMgr.onBeforeDelete(ApplicationComponentNode.class, nodeIdsToDelete);

        analyticsConfigMgr.onBeforeDelete(ApplicationComponentNode.class, nodeIdsToDelete);

        analyticsDynamicServiceConfigMgr.onBeforeDelete(ApplicationComponentNode.class, nodeIdsToDelete);

        // One EntityManager from the provider serves all deletes below, so the flush and clear in
        // the machine loop act on the same persistence context.
        EntityManager entityManager = getEntityManager();

        // Backends recorded as unresolved calls from these nodes are deleted along with the nodes.
        backendService.deleteBackends(unresolvedBackendCallInfoDao.findByNodes(nodeIdsToDelete));

        // Machine ids are collected by node id before the nodes are deleted, then checked one by
        // one at the end.
        Set<Long> machineIds = machineInstanceDao.findByNodeIds(nodeIdsToDelete);

        // Contextual logging sessions that belong to these nodes are deleted before the nodes.
        deleteEntitiesHelper.deleteEntities(ContextualLoggingSessionEntity.class, contextualLoggingSessionDao
                .findByNodeIds(nodeIdsToDelete), entityManager);

        // Looked up while the nodes still exist. The list feeds both the backend timestamp
        // listener and the health-rule cache cleanup after commit.
        final List<Long> applicationIds = applicationDao.findByNodeIds(nodeIdsToDelete);

        // After commit, bump the resolve-backend modified timestamp of each affected application
        registerSetResolveBackendModifiedTimestampTransactionListenter(applicationIds);

        // Now propagate the event
        eventProcessor.enqueueEvent(ACNLifecycleEvent.createForDelete(nodeIdsToDelete));

        // The node rows themselves are removed only after every dependent cleanup above has run.
        deleteEntitiesHelper.deleteEntities(ApplicationComponentNodeEntity.class, nodeIdsToDelete, entityManager);

        // deleteMachineIfNecessary decides for each machine whether it goes. With the flag on,
        // flush writes pending changes and clear detaches every managed entity after each machine,
        // so entities loaded earlier in this method are no longer managed after the first pass.
        for (Long machineId : machineIds) {
            machineManager.deleteMachineIfNecessary(machineId);
            if (controllerFlags.isFlushAfterDeletingMachine()) {
                entityManager.flush();
                entityManager.clear();
            }
        }

        // Registered after the MDS journal listener and the backend timestamp listener. Like them,
        // it does nothing if the transaction rolls back.
        transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // Unregister the diagnostics reporting
                AgentDiagnosticMetricsReporter.getInstance().unregisterNodes(nodeIdsToDelete);

                // Update meters and collect the entity definitions of the deleted nodes
                Set<IEntityDefinition> nodeDefs = new HashSet<>();

                // Runs for each deleted id. It drops the agent configuration and the zero-cache
                // entry, collects the interned entity definition, decrements the meters and
                // removes liveness tracking.
                for (Long nodeId : nodeIdsToDelete) {
                    configCache.removeAgentConfiguration(nodeId);


                    MetricReceiverBean.removeFromZeroCache(nodeId);

                    nodeDefs.add(metadataCache.internEntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));

                    String mdsAccountId = mdsAccountByNodeMap.get(nodeId);
                    // The account id comes from the map built before the delete, because the node
                    // can no longer be resolved at this point.
                    Set<MeterReference> meterReferences = nodeManager.getMeterReferences(mdsAccountId);

                    // Each node takes one off its account's meters. Deleting three nodes of one
                    // account lowers those counts by three over the loop.
                    meteringClient.addCounts(meterReferences, -1L);
                    entityLivenessTracker.remove(new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
                }

                // Metric and health-rule cache cleanup runs only when this controller flag is on;
                // the per-node cleanup above always runs.
                if (controllerFlags.shouldEnableMetricMemoryDataStoreCacheCleanupOnNodeDelete()) {
                    // Drop cached metric data for the deleted nodes
                    metricQueryDataCache.removeMetricsForEntityDefAsync(nodeDefs);
                    // The health-rule cache gets both the affected application ids and the deleted
                    // node ids.
                    HealthRuleMetricDataCache.Factory.getMetricDataCache().onApplicationComponentNodeDelete(applicationIds, nodeIdsToDelete);
                }

                // Counts only the nodes actually deleted after filtering. If four ids are
                // requested and one collector node is spared, this reports three.
                EntityLifecycleImpl.reportChurnMetric(EntityType.APPLICATION_COMPONENT_NODE, nodeIdsToDelete.size());
            }
        });
    }

    /**
     * NEVER means the container rejects a call made inside an active transaction. Each account is
     * tried in turn until the node and machine budgets are both used up.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void deleteNodesAndMachinesForAccountsMarkedForPurge() {

        Set<Long> accountIds = accountManager.getAccountIdsMarkedForPurgeWithoutError();
        // One configured maximum serves as two separate budgets, with separate running totals for
        // nodes and for machines.
        int maxEntitiesToDelete = configurationManager.getMaxNodesToHardDelete();
        int nodesDeletedSoFar = 0;
        int machinesDeletedSoFar = 0;

        for (Long accountId : accountIds) {
            try {
                // Example: with a maximum of 100 and 30 machines already deleted, at most 70
                // machine ids are requested for this account.
                int maxRemainingMachinesToDelete = maxEntitiesToDelete - machinesDeletedSoFar;
                Set<Long> machineIdsToDelete =
                        machineManager.getMachineIdsByAccountId(accountId, maxRemainingMachinesToDelete);

                // Accounts without machines are skipped
                if (machineIdsToDelete.isEmpty()) {
                    continue;
                }

                int maxRemainingNodesToDelete = maxEntitiesToDelete - nodesDeletedSoFar;
                // The loop stops only when both budgets are spent. If one budget remains, both
                // helpers are called, and each skips its own work when its budget is zero or less.
                if (maxRemainingMachinesToDelete > 0 || maxRemainingNodesToDelete > 0) {
                    // Nodes are deleted before the machines they run on, and each helper returns
                    // the count it adds to its running total.
                    int nodesDeleted = deleteNodesByMachineIdsForAccountsMarkedForPurge(
                            accountId, machineIdsToDelete, maxRemainingNodesToDelete);
                    nodesDeletedSoFar += nodesDeleted;
                    int machinesDeleted = deleteMachinesForAccountsMarkedForPurge(
                            accountId, machineIdsToDelete, maxRemainingMachinesToDelete);
                    machinesDeletedSoFar += machinesDeleted;
                } else {
                    break;
                }
            } catch (Exception e) {
                // A failure for one account is logged, and the loop goes on to the next account
                // with the totals reached so far.
                repetitiveMessageLogger.error(Markers.NODE_DELETE_SERVICE,
                        "Failed deleting nodes or machines for account: " + accountId, e);
            }
        }
    }

    /**
     * NEVER, as above. Loads up to the configured maximum of machines marked for delete and up to
     * the same maximum of their nodes, then deletes the nodes before the machines.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void deleteNodesAndMachinesForMachinesMarkedForDelete() {
        try {
            int maxEntitiesToDelete = configurationManager.getMaxNodesToHardDelete();
            Set<Long> machineIdsToDelete =
                    machineManager.findMachineIdsMarkedForDelete(maxEntitiesToDelete);
            Set<Long> nodeIdsToDelete =
                    applicationComponentNodeDao.getApplicationComponentNodeIdsByMachineIds(machineIdsToDelete,
                            maxEntitiesToDelete);
            // When no nodes are found, deleteNodes returns at once and the machines are still
            // deleted.
            deleteNodes(nodeIdsToDelete);
            machineManager.deleteMachines(machineIdsToDelete);
        } catch (ServerException e) {
            repetitiveMessageLogger.error(Markers.NODE_DELETE_SERVICE,
                    "Failed deleting nodes for accounts and machines marked for delete.", e);
        }
    }

    /**
     * Returns the size of the id set passed to deleteNodes. It returns zero when the budget is
     * zero or less, or when deletion throws ServerException, which is logged.
     */
    private int deleteNodesByMachineIdsForAccountsMarkedForPurge(long accountId,
                                                                 Set<Long> machineIdsToDelete,
                                                                 int maxRemainingNodesToDelete) {
        int nodesDeleted = 0;
        try {
            if (maxRemainingNodesToDelete > 0) {
                Set<Long> nodesIdsToDelete =
                        applicationComponentNodeDao.getApplicationComponentNodeIdsByMachineIds(machineIdsToDelete,
                                maxRemainingNodesToDelete);
                deleteNodes(nodesIdsToDelete);
                nodesDeleted = nodesIdsToDelete.size();
            }
        } catch (ServerException e) {
            repetitiveMessageLogger.error(Markers.NODE_DELETE_SERVICE,
                    "Failed deleting nodes in account:" + accountId, e);
        }
        return nodesDeleted;
    }

    /**
     * Returns the number of machine ids passed to deleteMachines. It returns zero when the budget
     * is zero or less, or when ServerException is thrown and logged.
     */
    private int deleteMachinesForAccountsMarkedForPurge(long accountId,
                                                        Set<Long> machineIdsToDelete,
                                                        int maxRemainingMachinesToDelete) {
        int machinesDeleted = 0;
        try {
            if (maxRemainingMachinesToDelete > 0) {
                machineManager.deleteMachines(machineIdsToDelete);
                machinesDeleted = machineIdsToDelete.size();
            }
        } catch (ServerException e) {
            repetitiveMessageLogger.error(Markers.NODE_DELETE_SERVICE,
                    "Failed deleting machines in account:" + accountId, e);
        }
        return machinesDeleted;
    }

    /**
     * Resolves each node's account key now, inside the transaction, and puts off the journal
     * writes until after commit. Nodes with no row or no account get no journal entry.
     */
    private void deleteNodesFromMds(Set<Long> nodeIds) throws ServerException {
        final List<Long> nodeList = new ArrayList<>();
        final List<String> accountKeys = new ArrayList<>();
        for (Long nodeId : nodeIds) {
            Optional<String> accountKey = getAccountKeyForNodeId(nodeId);
            if (accountKey.isPresent()) {
                accountKeys.add(accountKey.get());
                nodeList.add(nodeId);
            }
        }

        // The two lists are filled together, so node i stays paired with account key i. No
        // listener is registered when nothing resolved.
        if (!nodeList.isEmpty()) {
            transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
                protected void doSuccessfulAfterCompletion() {
                    for (int i = 0; i < nodeList.size(); i++) {
                        Long nodeId = nodeList.get(i);
                        String accountKey = accountKeys.get(i);
                        // Each surviving node gets one DELETE journal entry of type
                        // APPLICATION_COMPONENT_NODE under its account key.
                        MdsDualWriteJournal journal = new MdsDualWriteJournal(0L, accountKey,
                                EntityType.APPLICATION_COMPONENT_NODE, nodeId, JournalOperationType.DELETE, null);
                        mdsDualWriteJournalManager.addJournal(journal);
                    }
                }
            });
        }
    }

    /**
     * Looks the node up in the DAO rather than the metadata cache. It returns empty when either
     * the node row or its account row is missing.
     */
    private Optional<String> getAccountKeyForNodeId(Long nodeId) {
        ApplicationComponentNodeEntity node = applicationComponentNodeDao.findById(nodeId);
        if (node == null) {
            return Optional.empty();
        }

        AccountEntity account = accountDao.findById(node.getAccountId());
        if (account == null) {
            return Optional.empty();
        }

        return Optional.of(account.getKey());
    }

    /**
     * Returns the ids to spare. A node is spared when it sits in an application named exactly
     * "Database Monitoring" and its DB server lookup either finds a server or throws. Missing
     * nodes, nodes without a component and nodes in other applications are not spared. Missing ids
     * are only gathered for one warning.
     */
    private Set<Long> verifyDBMonitoringApplicationComponentNodeBeforeDelete(final Set<Long> nodeIds) {
        final Set<Long> referencedOrOrphanIds = new HashSet<>();
        final List<Long> nodeIdsNotFound = new ArrayList<>(nodeIds.size());

        for (long nodeId : nodeIds) {
            final ApplicationComponentNodeEntity node = applicationComponentNodeDao.findById(nodeId);
            if (node == null) {
                nodeIdsNotFound.add(nodeId);
                continue;
            }

            final ApplicationComponentEntity component = node.getComponent();
            if (component == null) {
                continue;
            }

            final ApplicationEntity application = component.getApplication();
            // equals is case-sensitive and needs the exact name, so any other spelling lets the
            // node be deleted.
            if (!"Database Monitoring".equals(application.getName())) {
                continue;
            }

            final AccountEntity account = application.getAccount();
            final long accountId = account.getId();

            DBServer dbServer = null;

            // A node whose db server lookup fails is kept rather than deleted
            try {
                // The catch takes any Throwable, errors included, so every lookup failure spares
                // the node rather than aborting the whole delete.
                dbServer = dbMonService.dbServerStore(accountId).getByNode(nodeId);
            } catch (Throwable t) {
                referencedOrOrphanIds.add(nodeId);
                repetitiveMessageLogger.error(Markers.NODE_DELETE_SERVICE,
                        "ID000536: Could not find db server for account {} and node {}",
                        accountId, nodeId);
            }

            if (dbServer != null) {
                referencedOrOrphanIds.add(nodeId);
                repetitiveMessageLogger.error(Markers.NODE_DELETE_SERVICE,
                        "ID000536: DB Monitoring Application collector node by id: {} in account {} is still referred by other DB servers. Please delete these servers first.",
                        nodeId, accountId);
            }
        }
        // One warning lists all missing ids, rather than one message per id.
        if (!nodeIdsNotFound.isEmpty()) {
            repetitiveMessageLogger.warn(Markers.NODE_DELETE_SERVICE,
                    "ID000536: During node delete, did not find the following node ids: {}", nodeIdsNotFound);
        }
        return referencedOrOrphanIds;
    }

    /**
     * System accounts map to a fixed id string instead of their own key; all others use the
     * account key. Nodes for which the cache returns no account are left out of the map.
     */
    private Map<Long, String> createMdsAccountByNodeMap(final Set<Long> nodeIds) throws ServerException {
        final Map<Long, String> accountByNodeMap = new HashMap<>();
        for (Long nodeId : nodeIds) {
            AccountProto.Account account = metadataCache.getAccountForNode(nodeId);
            if (account != null) {
                String mdsAccountId = AccountEntity.isSystemAccount(account) ?
                        "00000000-0000-0000-0000-000000000001" : account.getKey();

                accountByNodeMap.put(nodeId, mdsAccountId);
            }
        }
        return accountByNodeMap;
    }

    /**
     * Asks the provider each time it is called; cascadeDeleteNodes calls it once and reuses the
     * result.
     */
    private EntityManager getEntityManager() {
        return entityManagerProvider.get();
    }

    /**
     * After commit, each application id gets its resolve-backend timestamp set to the current
     * time; nothing happens on rollback.
     */
    private void registerSetResolveBackendModifiedTimestampTransactionListenter(final Collection<Long> applicationIds) {
        transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
            protected void doSuccessfulAfterCompletion() {
                for (long applicationId : applicationIds) {
                    configCache.setResolveBackendModifiedTimestampToCurrentForApp(applicationId);
                }
            }
        });
    }

    /**
     * Invokes the beforeDelete callback of every registered lifecycle handler
     * for the given entities.
     *
     * @param entityIds
     * @param entityType
     */
    private void doBeforeDeleteCallBacks(Set<Long> entityIds, EntityType entityType) throws ServerException {

        // An exception from one handler ends the loop and propagates, so the remaining handlers
        // are skipped.
        for (IEntityLifeCycleCallBackHandler handler : callBackHandlers) {

            handler.beforeDelete(entityIds, entityType);
        }
    }
}
