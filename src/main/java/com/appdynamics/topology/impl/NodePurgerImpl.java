/*
 * Finds nodes that have stopped reporting and removes them account by account, within a global cap
 * and per-account caps read from configuration. purgeStaleNodes picks one of two paths on the
 * liveness-filter flag. The liveness path takes nodes of the accounts' APM applications from the
 * metadata cache, keeps those the liveness tracker did not see alive in the retention window, and
 * hard-deletes them one at a time. The other path runs a soft pass (marking nodes historical) and
 * then a hard pass per account, finds candidates through blitz or a SQL query over every metric
 * shard, and re-checks each stored node before tryDeleteNode acts. An optional per-run cache of
 * blitz living nodes, passed down as a parameter, is the only state shared between calls.
 */
package com.appdynamics.topology.impl;

import com.appdynamics.blitz.shared.constants.ApiVersion;
import com.appdynamics.blitz.shared.constants.BlitzAgentType;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.blitz.BlitzMetricQueryManager;
import com.appdynamics.metric.query.db.MetricDataTableLocks;
import com.appdynamics.metric.query.db.MetricMetadataTracker;
import com.appdynamics.metric.query.db.MetricTable;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.persistence.PerfDataPersistorFactory;
import com.appdynamics.topology.api.NodeDeleteService;
import com.appdynamics.topology.api.NodePurger;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.db.NodeNotPurgedException;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.blitz.IBlitzConfigurationManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.Apm;
import com.fenvetra.ee.controller.beans.model.IAccountConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.sql.DataSource;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Purges Node metadata. If a node has been nonreporting for a configurable amount of time, then the node is deleted.
 */
public class NodePurgerImpl implements NodePurger {
    /**
     * Class logger for progress lines, per-account summaries and debug output.
     */
    private static final Logger log = LoggerFactory.getLogger(NodePurgerImpl.class);
    /**
     * Logger from RepetitiveMessageLogManager, built with the arguments 5 and one minute (60,000
     * ms) and the node purger marker. Errors and warnings inside the purge loops go here; the
     * loops log them and carry on, so one failing account or node does not end the run.
     */
    private static final Logger repetitiveLogger = RepetitiveMessageLogManager.getLogger(NodePurgerImpl.class.getName(), 5, TimeUnit.MINUTES
            .toMillis(1), new Marker[]{Markers.NODE_PURGER});
    /**
     * Returned by getRetentionHourForAccount when the setting cannot be read. The liveness path
     * skips any account whose retention is zero or less, so this value and a configured
     * non-positive value lead to the same result.
     */
    private static final int INVALID_RETENTION_HOUR = -1;
    /**
     * Returned by getNodeDeletionLimitForAccount on a read failure; like the retention sentinel,
     * it makes the liveness path skip the account.
     */
    private static final int INVALID_NODE_COUNT = -1;
    /**
     * SLF4J template whose first placeholder is the elapsed milliseconds and whose second is the
     * count of hard-deleted nodes; both paths log it when they finish.
     */
    private static final String NODE_PURGE_COMPLETED = "ID000103 NODE PURGER purging completed in {} ms. Number of nodes was purged {}.";
    /**
     * String.format template filled with the node id, used when the liveness path fails to delete
     * a node.
     */
    private static final String NODE_PURGE_ERROR = "ID00164 Failed to purge node %d.";
    /**
     * SLF4J template filled with the account id and the exception message, shared by both
     * per-account setting readers.
     */
    private static final String NODE_PURGE_SETTING_ERROR = "ID000103 NODE PURGER error getting node purge settings for account {}. Error message: {}";
    /**
     * Agent types accepted by getPurgeableNodeIdsByApps; that method never returns a node whose
     * agent type is outside this set.
     */
    private static final Set<AgentType> PURGEABLE_AGENT_TYPES =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList(AgentType.APP_AGENT, AgentType.MACHINE_AGENT)));

    /**
     * Supplies the shard connection and the metric metadata tracker that findLivingNodes needs.
     */
    private final PerfDataPersistorFactory perfDataPersistorFactory;
    /**
     * deleteNodesIfNoDataPresent obtains an entity manager from this provider and clears it for
     * each candidate node.
     */
    private final Provider<EntityManager> emProvider;
    /**
     * On the SQL path, gives the availability metric ids per account and the latest per-minute
     * metric timestamp that anchors the cutoff.
     */
    private final IMetricQueryManagerInternal metricManager;
    /**
     * On the blitz path, returns the living nodes and picks the deletion candidates from them.
     */
    private final BlitzMetricQueryManager blitzMetricQueryManager;
    /**
     * Lists an account's node ids by historical state, and marks nodes historical during soft
     * deletes.
     */
    private final IApplicationComponentManagerInternal tierManager;
    private final IAccountManagerInternal accountManager;
    /**
     * Resolved on each getReportedNodesPerRetentionPeriodCache call, not when the object is built.
     */
    private final Supplier<IBlitzConfigurationManager> blitzConfigurationManagerSupplier;
    /**
     * Holds the global soft and hard caps and the blitz read switch; the switch is checked both
     * when the cache is built and when candidates are chosen.
     */
    private final IConfigurationManagerInternal configManager;
    private final IAccountConfigurationManagerInternal accountConfigManager;
    /**
     * Flags for the SQL living-node query: read-uncommitted isolation, a timeout in minutes, and
     * the forced-index hint.
     */
    private final ControllerFlags.DTO controllerFlags;
    /**
     * Decides whether a node's application counts as APM; skipNode uses it to leave nodes of other
     * applications alone.
     */
    private final Predicate<ApplicationEntity> apmAppPredicate;
    private final IMetadataCache metadataCache;
    private final EntityLivenessTracker entityLivenessTracker;
    private final ApplicationDao applicationDao;
    /**
     * Every hard delete on both paths goes through this service, always with a list holding a
     * single node id.
     */
    private final NodeDeleteService nodeDeleteService;

    /**
     * Injected constructor; it only stores the collaborators and does no work.
     */
    @Inject
    public NodePurgerImpl(PerfDataPersistorFactory perfDataPersistorFactory, Provider<EntityManager> emProvider, IMetricQueryManagerInternal metricManager,
                          BlitzMetricQueryManager blitzMetricQueryManager, IApplicationComponentManagerInternal tierManager, IAccountManagerInternal accountManager,
                          Supplier<IBlitzConfigurationManager> blitzConfigurationManagerSupplier, IConfigurationManagerInternal configManager,
                          IAccountConfigurationManagerInternal accountConfigManager, ControllerFlags.DTO controllerFlagsDto,
                          @Apm Predicate<ApplicationEntity> apmAppPredicate, IMetadataCache metadataCache, EntityLivenessTracker entityLivenessTracker,
                          ApplicationDao applicationDao, NodeDeleteService nodeDeleteService) {
        this.perfDataPersistorFactory = perfDataPersistorFactory;
        this.emProvider = emProvider;
        this.metricManager = metricManager;
        this.blitzMetricQueryManager = blitzMetricQueryManager;
        this.tierManager = tierManager;
        this.accountManager = accountManager;
        this.blitzConfigurationManagerSupplier = blitzConfigurationManagerSupplier;
        this.configManager = configManager;
        this.accountConfigManager = accountConfigManager;
        this.controllerFlags = controllerFlagsDto;
        this.apmAppPredicate = apmAppPredicate;
        this.metadataCache = metadataCache;
        this.entityLivenessTracker = entityLivenessTracker;
        this.applicationDao = applicationDao;
        this.nodeDeleteService = nodeDeleteService;
    }

    /**
     * Entry point. It reads every account id and the global hard-delete cap, then hands both to
     * one path based on the liveness-filter flag; the result is the number of nodes hard-deleted.
     * NOT_SUPPORTED means the run does not take part in any transaction of its caller.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public int purgeStaleNodes() {
        long startTS = System.currentTimeMillis();
        log.info("ID000103 Triggering node purging....");
        int totalHardDeletes = 0;
        List<Long> accountIds;
        try {
            accountIds = accountManager.getAllAccountIds();
        } catch (ServerException e) {
            repetitiveLogger.error(Markers.NODE_PURGER, "ID000103 Error running node purger " + e);
            return totalHardDeletes;
        }
        // This cap feeds both paths; only the non-liveness path also reads a soft-delete cap.
        int remainingGlobalHardDeleteAllowance = configManager.getMaxNodesToHardDelete();
        if (entityLivenessTracker.isPurgerLivenessFilterEnabled()) {
            return purgeStaleNodesWithEntityLivenessSupport(remainingGlobalHardDeleteAllowance, accountIds);
        } else {
            return purgeStaleNodeWithoutEntityLivenessFilterSupport(remainingGlobalHardDeleteAllowance, accountIds);
        }
    }

    /**
     * purge nodes without entity liveness filter
     * it is executed while the purger liveness filter is disabled.
     */
    int purgeStaleNodeWithoutEntityLivenessFilterSupport(int remainingNoOfNodesCanBeDeleted, List<Long> accountIds) {
        long startTS = System.currentTimeMillis();
        int purgeCount = 0;
        /*This is used to keep track of the number of nodes we can still soft delete.*/
        int remainingGlobalSoftDeleteAllowance = configManager.getMaxNodesToSoftDelete();
        // Budgets are spent in account order, so with a small cap the earlier accounts in the list
        // can take all of it.
        log.info("ID000103 NODE PURGER global soft delete limit: {}  global hard delete limit: {}", remainingGlobalSoftDeleteAllowance, remainingNoOfNodesCanBeDeleted);

        /*This stores the number of reported nodes per retention period. This optimization is to improve performance when we run blitz based query to get list of unique nodes for
        * an account for a given node retention period.*/
        Optional<Cache<Integer, Map<BlitzAgentType, Collection<Long>>>> reportedNodesPerRetentionPeriodCache = this.getReportedNodesPerRetentionPeriodCache();
        // Each account gets a soft pass and then a hard pass; the shared blitz cache is reused
        // across all accounts of this run.
        for (Long accountId : accountIds) {
            int softDeleted = 0;
            // The pass runs only while global budget remains; inside, the account's own configured
            // limit is combined with the remainder through Math.min.
            if (remainingGlobalSoftDeleteAllowance > 0) {
                // Example: a global soft allowance of 100 and 30 nodes soft-deleted here leave 70
                // for the next account.
                softDeleted = this.deleteStaleNodesIfDataNotPresent(accountId, true, remainingGlobalSoftDeleteAllowance, reportedNodesPerRetentionPeriodCache);
            }
            /*Globally we need to decrement the remaining number of nodes we can still soft delete by the number of nodes we soft deleted for this account.*/
            remainingGlobalSoftDeleteAllowance -= softDeleted;

            int hardDeleted = 0;
            // Same gating for hard deletes; only hard deletes are added to purgeCount, so soft
            // deletes never show in the returned count.
            if (remainingNoOfNodesCanBeDeleted > 0) {
                hardDeleted = this.deleteStaleNodesIfDataNotPresent(accountId, false, remainingNoOfNodesCanBeDeleted, reportedNodesPerRetentionPeriodCache);
                purgeCount += hardDeleted;
            }
            remainingNoOfNodesCanBeDeleted -= hardDeleted;
            log.info("ID000103 NODE PURGER account:" + accountId + " soft deleted:" + softDeleted + " hard deleted:" + hardDeleted);
            /*If we reach the global soft delete limit, we can still do hard deletes but we want to keep the soft deletes consistently at the limit.*/
            if (remainingGlobalSoftDeleteAllowance == 0 && remainingNoOfNodesCanBeDeleted == 0) {
                // The loop ends early only when both budgets are exactly zero; with soft at 0 and
                // hard at 5, later accounts still get a hard pass.
                break;
            }
        }
        log.info(NODE_PURGE_COMPLETED, System.currentTimeMillis() - startTS, purgeCount);
        return purgeCount;
    }


    /**
     * purge nodes with entity liveness filter
     * it is executed while the purger liveness filter is enabled.
     */
    @VisibleForTesting
    int purgeStaleNodesWithEntityLivenessSupport(int remainingNoOfNodesCanBeDeleted, List<Long> accountIds) {
        long startTime = System.currentTimeMillis();
        log.info("ID000103 NODE PURGER global node purge limit: {}", remainingNoOfNodesCanBeDeleted);
        int purgeCount = 0;

        /* Fetch all the apm application ids of accounts here.*/
        Map<Long, Set<Long>> selectedApps = applicationDao.getApmAppsByAccountIds(accountIds.stream().collect(Collectors.toSet()));

        for (Long accountId : accountIds) {
            // Both settings are read fresh for each account; a read failure returns the -1
            // sentinels, which the check below treats like any non-positive setting.
            int nodeRetentionHourPerAccount = getRetentionHourForAccount(accountId);
            int maxNodesToBePurgedPerAccount = getNodeDeletionLimitForAccount(accountId);
            if (nodeRetentionHourPerAccount <= 0 || maxNodesToBePurgedPerAccount <= 0) {
                log.info("ID000103 NODE PURGER skip node purging for account {}, because of invalid node retention time or purge allowance.", accountId);
            } else {
                //per account purge count
                int accountPurgeCount = 0;
                // The window ends now and starts retention hours earlier; a 24-hour retention puts
                // its start 86,400,000 ms before endTime.
                long endTime = System.currentTimeMillis();
                long timeToBePurged = endTime - TimeUnit.HOURS.toMillis(nodeRetentionHourPerAccount);
                TimeRangeSpecifier timeRange = new TimeRangeSpecifier(timeToBePurged, endTime);
                Optional<TimeRangeSpecifier> optional = Optional.of(timeRange);
                // The window start also serves as the creation cutoff, so a node created inside
                // the window is never returned even if it was not seen alive.
                Set<Long> nodeIds = getPurgeableNodeIdsByApps(selectedApps.get(accountId), true, optional, timeToBePurged);
                for (Long nodeId : nodeIds) {
                    // The global cap is checked before each delete and ends the whole run, not
                    // only this account; the equality test works because purgeCount rises by
                    // exactly one per successful delete.
                    if (purgeCount == remainingNoOfNodesCanBeDeleted) {
                        log.info(NODE_PURGE_COMPLETED, System.currentTimeMillis() - startTime, purgeCount);
                        return purgeCount;
                    } else if (accountPurgeCount == maxNodesToBePurgedPerAccount) {
                        log.warn("ID000103 NODE PURGER too many nodes to be purged for account {}. Number of nodes was purged {}. Total nodes to be purged {}.",
                                accountId, accountPurgeCount, nodeIds.size());
                        break;
                    } else {
                        try {
                            // One node per call, so a ServerException is tied to that node; the
                            // failed node is logged, not counted, and uses neither cap.
                            nodeDeleteService.deleteNodes(Collections.singletonList(nodeId));
                            purgeCount++;
                            accountPurgeCount++;
                        } catch (ServerException e) {
                            repetitiveLogger.error(Markers.NODE_PURGER, String.format(NODE_PURGE_ERROR, nodeId),
                                    new NodeNotPurgedException(String.format(NODE_PURGE_ERROR, nodeId), e));
                        }
                    }
                }
            }
        }
        log.info(NODE_PURGE_COMPLETED, System.currentTimeMillis() - startTime, purgeCount);
        return purgeCount;
    }

    @VisibleForTesting
    int getRetentionHourForAccount(long accountId) {
        try {
            // The false argument is the value deleteStaleNodesIfDataNotPresent passes for a hard
            // pass, so the liveness path uses the hard-delete retention, in hours.
            return accountConfigManager.getNodeRetentionPeriodForAccount(accountId, false);
        } catch (ServerException e) {
            repetitiveLogger.error(Markers.NODE_PURGER, NODE_PURGE_SETTING_ERROR, accountId, e.getMessage());
            return INVALID_RETENTION_HOUR;
        }
    }

    @VisibleForTesting
    int getNodeDeletionLimitForAccount(long accountId) {
        try {
            // Same pattern for the hard-delete node limit; only a ServerException is turned into
            // the sentinel.
            return accountConfigManager.getNodeDeletionLimitForAccount(accountId, false);
        } catch (ServerException e) {
            repetitiveLogger.error(Markers.NODE_PURGER, NODE_PURGE_SETTING_ERROR, accountId, e.getMessage());
            return INVALID_NODE_COUNT;
        }
    }

    @VisibleForTesting
    Optional<Cache<Integer, Map<BlitzAgentType, Collection<Long>>>> getReportedNodesPerRetentionPeriodCache() {
        Optional<Cache<Integer, Map<BlitzAgentType, Collection<Long>>>> reportedNodesPerRetentionPeriodCache;
        //Only bother to create a cache to supplement if blitz reads are enabled and blitz api version is other than v1
        IBlitzConfigurationManager blitzConfigurationManager = blitzConfigurationManagerSupplier.get();
        // The cache is built only when both the global and the blitz-configuration read switches
        // are on and the blitz API version is not V1; otherwise it is absent and every lookup goes
        // straight to blitz.
        if (!configManager.isBlitzReadEnabled() || !blitzConfigurationManager.isBlitzReadEnabled() || ApiVersion.V1 == blitzConfigurationManager.getBlitzApiVersion()) {
            reportedNodesPerRetentionPeriodCache = Optional.absent();
        } else {
            // At most five entries, one per distinct retention period seen in a run; a new cache
            // is built on each call, so nothing carries over between runs.
            int maxCacheSize = 5;
            @SuppressWarnings({"Guava", "GuavaApiUsage"}) com.google.common.cache.Cache<Integer, Map<BlitzAgentType, Collection<Long>>> cache = CacheBuilder.newBuilder()
                    //One entry per node retention period, capped at a small size
                    .maximumSize(maxCacheSize)
                    .build();
            reportedNodesPerRetentionPeriodCache = Optional.of(cache);
        }
        return reportedNodesPerRetentionPeriodCache;
    }

    private int deleteStaleNodesIfDataNotPresent(long accountId, boolean softDelete,
                                                 int remainingDeleteAllowance, Optional<Cache<Integer, Map<BlitzAgentType, Collection<Long>>>> reportedNodesPerRetentionPeriodCache) {
        // Both locals are final and set inside the try; the catch returns, so they are definitely
        // assigned once the try completes.
        final int nodeRetentionPeriod;
        final int maxNodesToDelete;
        try {
            //If this isn't a soft delete then its a hard delete which is why we are not negating
            nodeRetentionPeriod = accountConfigManager.getNodeRetentionPeriodForAccount(accountId, softDelete);
            //If this isn't a soft delete then its a hard delete which is why we are not negating
            int maxNodesToDeleteConfigured = accountConfigManager.getNodeDeletionLimitForAccount(accountId, softDelete);
            // The effective limit is the smaller of the remaining global allowance and the
            // account's configured limit: remaining 40 and configured 100 give 40.
            maxNodesToDelete = Math.min(remainingDeleteAllowance, maxNodesToDeleteConfigured);
            log.info(
                    "ID000103 NODE PURGER account:" + accountId + " softDelete:" + softDelete + " account limit:" + maxNodesToDeleteConfigured + " remaining global limit:" + remainingDeleteAllowance + " running with limit:" + maxNodesToDelete);
        } catch (ServerException e) {
            repetitiveLogger.error(Markers.NODE_PURGER, "ID000103 Error getting node purge settings for account " + accountId + " - " + e);
            // A settings failure makes this account contribute zero for this pass, so the caller's
            // remaining allowance is unchanged.
            return 0;
        }

        Map<BlitzAgentType, Collection<Long>> possibleNodesToDelete =
                getPossibleNodesToDelete(accountId, softDelete, nodeRetentionPeriod, reportedNodesPerRetentionPeriodCache);
        if (log.isDebugEnabled()) {
            log.debug("ID000103 possibleNodesToDelete map for account " + accountId + ": " + possibleNodesToDelete);
        }

        int numberOfTotalNodesDeleted = 0;
        // Each agent type's candidates are handled on their own, and maxNodesToDelete applies to
        // each collection separately rather than to their sum.
        for (Map.Entry<BlitzAgentType, Collection<Long>> agentVsNodeIdsToDelete : possibleNodesToDelete.entrySet()) {
            BlitzAgentType agentType = agentVsNodeIdsToDelete.getKey();
            Collection<Long> nodeIdsToDelete = agentVsNodeIdsToDelete.getValue();
            // Any key other than APP_AGENT is handled as machine agent nodes by
            // deleteNodesIfNoDataPresent.
            boolean appAgentNodes = agentType == BlitzAgentType.APP_AGENT;

            try {
                int numberOfNodesDeleted = deleteNodesIfNoDataPresent(nodeRetentionPeriod, softDelete, maxNodesToDelete, appAgentNodes, nodeIdsToDelete);
                if (log.isDebugEnabled()) {
                    log.debug(String.format("ID000103 Deleted %d %s nodes for account: %d, softDelete is: %s",
                            numberOfNodesDeleted, appAgentNodes ? "App Agent" : "Machine Agent", accountId, softDelete));
                }
                numberOfTotalNodesDeleted += numberOfNodesDeleted;
            } catch (Exception e) {
                // An exception for one agent type is logged and the other type is still processed;
                // that type's count is not added to the total.
                repetitiveLogger.error(Markers.NODE_PURGER, "ID000103 Error purging nodes: " + possibleNodesToDelete + " for account " + accountId + ".", e);
            }
        }
        return numberOfTotalNodesDeleted;
    }

    /**
     * Returns blitz's living nodes for the account and retention period, through the cache when
     * present. Entries are keyed by retention period alone, so within one run a later account with
     * the same period receives the map fetched for an earlier account.
     */
    private Map<BlitzAgentType, Collection<Long>> getLivingNodesFromBlitz(long accountId, int nodeRetentionPeriod, Optional<Cache<Integer,
            Map<BlitzAgentType, Collection<Long>>>> reportedNodesPerRetentionPeriodCache) {
        Map<BlitzAgentType, Collection<Long>> livingNodes;
        if (reportedNodesPerRetentionPeriodCache.isPresent() == false) {
            livingNodes = blitzMetricQueryManager.getLivingNodes(accountId, nodeRetentionPeriod);
        } else {
            //Lets use cache if we have it available
            com.google.common.cache.Cache<Integer, Map<BlitzAgentType, Collection<Long>>> cache = reportedNodesPerRetentionPeriodCache.get();
            livingNodes = cache.getIfPresent(nodeRetentionPeriod);
            if (livingNodes == null) {
                livingNodes = blitzMetricQueryManager.getLivingNodes(accountId, nodeRetentionPeriod);
                // A null result is not stored, so the next call with the same period asks blitz
                // again.
                if (livingNodes != null) {
                    cache.put(nodeRetentionPeriod, livingNodes);
                }
            }
        }
        return livingNodes;
    }

    /**
     * Builds the candidate map per agent type. With blitz reads on, blitz chooses candidates from
     * the living nodes; otherwise each agent type's availability metric ids go through
     * findNodesToDeleteIfNoDataPresent.
     */
    private Map<BlitzAgentType, Collection<Long>> getPossibleNodesToDeleteInternal(long accountId, boolean softDelete,
                                                                                   int nodeRetentionPeriod, Optional<Cache<Integer,
            Map<BlitzAgentType, Collection<Long>>>> reportedNodesPerRetentionPeriodCache) {
        // The empty EnumMap is replaced in the blitz branch; in the other branch it ends with
        // exactly two keys, APP_AGENT and MACHINE_AGENT.
        Map<BlitzAgentType, Collection<Long>> possibleNodesToDelete = new EnumMap<>(BlitzAgentType.class);
        if (configManager.isBlitzReadEnabled()) {
            Map<BlitzAgentType, Collection<Long>> reportedNodes = getLivingNodesFromBlitz(accountId, nodeRetentionPeriod, reportedNodesPerRetentionPeriodCache);
            possibleNodesToDelete = blitzMetricQueryManager.findNodesToDeleteIfNoDataPresent(accountId, softDelete, reportedNodes);
        } else {
            Set<Long> appAgentAvailabilityMetrics = metricManager.getAllAppAgentAvailabilityMetricsForAccount(accountId);
            Set<Long> machineAgentAvailabilityMetrics = metricManager.getAllMachineAgentAvailabilityMetricsForAccount(accountId);
            if (log.isDebugEnabled()) {
                log.debug("ID000103 NODE PURGER account " + accountId);
                log.debug("ID000103 NODE PURGER appAgentAvailabilityMetrics : " + appAgentAvailabilityMetrics);
                log.debug("ID000103 NODE PURGER machineAgentAvailabilityMetrics : " + machineAgentAvailabilityMetrics);
            }
            // ImmutableMap keeps insertion order, so app agent candidates are found before machine
            // agent ones.
            Map<BlitzAgentType, Set<Long>> typeVsAvailMetrics = ImmutableMap.of(BlitzAgentType.APP_AGENT, appAgentAvailabilityMetrics,
                    BlitzAgentType.MACHINE_AGENT, machineAgentAvailabilityMetrics);
            for (Map.Entry<BlitzAgentType, Set<Long>> entry : typeVsAvailMetrics.entrySet()) {
                BlitzAgentType agentType = entry.getKey();
                Set<Long> availabilityMetrics = entry.getValue();
                Collection<Long> nodeIdsToDelete = findNodesToDeleteIfNoDataPresent(accountId, availabilityMetrics, nodeRetentionPeriod, softDelete);
                possibleNodesToDelete.put(agentType, nodeIdsToDelete);
            }
        }
        return possibleNodesToDelete;
    }

    @VisibleForTesting
    Map<BlitzAgentType, Collection<Long>> getPossibleNodesToDelete(long accountId, boolean softDelete, int nodeRetentionPeriod,
                                                                   Optional<Cache<Integer, Map<BlitzAgentType, Collection<Long>>>> reportedNodesPerRetentionPeriodCache) {
        // Soft and hard runs share the lookup below; only the log line differs.
        if (softDelete) {
            log.info("ID000103 NODE SOFT DELETER running with retention period {} hrs for account {}", nodeRetentionPeriod, accountId);
        } else {
            log.info("ID000103 NODE PURGER running with retention period {} hrs for account {}", nodeRetentionPeriod, accountId);
        }
        Map<BlitzAgentType, Collection<Long>> possibleNodesToDelete = getPossibleNodesToDeleteInternal(accountId, softDelete, nodeRetentionPeriod, reportedNodesPerRetentionPeriodCache);
        if (log.isDebugEnabled()) {
            log.debug("ID000103 getPossibleNodesToDelete for account " + accountId + ": possibleNodesToDelete" + possibleNodesToDelete);
        }
        return possibleNodesToDelete;
    }

    /**
     * Find nodes with no reported metric in reportingPeriod hours, i.e. having inactive metrics
     * This returns an empty result if no nodes are found.
     */
    @VisibleForTesting
    Set<Long> findNodesToDeleteIfNoDataPresent(long accountId, Set<Long> metricSet, int retentionPeriod, boolean softDelete) {
        // This should be robust and return a possibly empty but non-null result in case of errors, so that purging
        // is skipped for the account

        if (log.isDebugEnabled()) {
            log.debug("ID000163 Starting to find non-reporting nodes in account " + accountId + " which have not reported for " + retentionPeriod + " hours");
        }

        // A null from findLivingNodes means a shard query failed. Subtracting nothing would make
        // every node look non-reporting, so the empty result here leaves the account with no
        // candidates.
        Set<Long> livingNodes = findLivingNodes(metricSet, retentionPeriod);
        if (livingNodes == null) {
            return Collections.emptySet();
        }

        Set<Long> nodesToCheck = Collections.emptySet();
        try {
            // The soft pass asks the tier manager with false and the hard pass with true;
            // candidates are those node ids minus every node with recent data.
            if (softDelete) {
                nodesToCheck = tierManager.getAllManagedNodeIdsOfHistoricalStateForAccount(accountId, false);
            } else {
                nodesToCheck = tierManager.getAllManagedNodeIdsOfHistoricalStateForAccount(accountId, true);
            }
            // removeAll changes the returned set in place rather than a copy made here.
            nodesToCheck.removeAll(livingNodes);
        } catch (Exception exceptionPleaseRemove) {
            // On failure the error is logged and nodesToCheck is returned as it stands.
            repetitiveLogger.error(Markers.NODE_PURGER, "ID000163 Finding non-reporting nodes in account " + accountId + " failed: ", exceptionPleaseRemove);
        }
        if (log.isDebugEnabled()) {
            log.debug("ID000163 Non-reporting nodes in account " + accountId + " are: " + nodesToCheck);
        }
        return nodesToCheck;
    }

    @VisibleForTesting
    int deleteNodesIfNoDataPresent(int retentionPeriod, boolean softDelete, int maxNodesToDelete,
                                   boolean appAgentNodes, Collection<Long> nodesToCheck) {
        // Nodes are checked and deleted one at a time.
        int numberOfNodesDeleted = 0;
        // Every candidate is re-read and re-checked here before any delete; candidate lists from
        // blitz or SQL are not acted on directly.
        for (Long nodeId : nodesToCheck) {
            // The clock is read per node, so each node's checks use a current time as the loop
            // proceeds.
            long curTime = ClockUtils.getCurrentTime();
            EntityManager entityManager = emProvider.get();
            // Clearing detaches everything loaded in earlier iterations, so find does not hand
            // back an instance from a previous node and the context does not grow over the loop.
            entityManager.clear();
            ApplicationComponentNodeEntity nodeE = entityManager.find(ApplicationComponentNodeEntity.class, nodeId);

            if (nodeE == null) {
                // A node id with no stored entity is skipped with a warning and not counted.
                repetitiveLogger.warn(Markers.NODE_PURGER, "ID000162 could not find node with id " + nodeId + " while trying to purge.");
                continue;
            }

            if (skipNode(nodeE)) {
                if (log.isDebugEnabled()) {
                    log.debug("ID000162 skipping deletion of node " + nodeId + ".");
                }
                continue;
            }

            long nodeStartTime;
            // The start time depends on the pass: the app agent pass uses the app agent's last
            // start, and the machine pass takes only nodes without an app agent whose machine has
            // a machine agent. Any other combination is skipped, so a node with an app agent is
            // never deleted in the machine pass.
            if (nodeE.isAppAgentPresent() && appAgentNodes) {
                nodeStartTime = nodeE.getAppAgent().getLastAgentStartTimestamp();
            } else if (!nodeE.isAppAgentPresent() && !appAgentNodes
                    && nodeE.getMachine() != null && nodeE.getMachine().isMachineAgentPresent()) {
                nodeStartTime = nodeE.getMachine().getMachineAgent().getLastAgentStartTimestamp();
            } else {
                if (log.isDebugEnabled()) {
                    log.debug(String.format("ID000228 Skip the node : %s, nodeE.isAppAgentPresent is : %s, appAgentNodes is : %s",
                            nodeE.getId(), nodeE.isAppAgentPresent(), appAgentNodes));
                }
                continue;
            }
            //The start time is the later of the agent start time and the node creation timestamp; a missing
            //creation timestamp counts as 0.
            Long creationTimestamp = nodeE.getCreationTimestamp();
            // Example: agent start 1,000 and creation 5,000 give 5,000; with no creation timestamp
            // the agent start is used as is.
            nodeStartTime = Math.max(nodeStartTime, creationTimestamp == null ? 0L : creationTimestamp);
            // Metric retention periods < 12 are counted in 10 min interval data. For those a buffer of 45 mins after
            // the node start time is required before the node can be purged.
            if (isNodePurgeRetentionForTenMinMetricData(retentionPeriod) && nodeStartTime + TimeUnit.MINUTES.toMillis(45) > curTime) {
                log.debug(String.format("ID000228 node id: %s need more time before it is eligible for purging", nodeE.getId()));
                continue;
            }
            //A node must have started at least 4 hours ago before it is eligible for purging.
            if (nodeStartTime + TimeUnit.HOURS.toMillis(4) > curTime) {
                // The node is not ok to be deleted
                log.debug(String.format("ID000228 node id: %s need more time before it is eligible for purging", nodeE.getId()));
                continue;
            }
            // Retention is in hours at 3,600,000 ms each, cast to long before multiplying so the
            // product cannot overflow int. Retention 48 needs 172,800,000 ms; a node started 10
            // hours ago (36,000,000 ms) is kept.
            if (curTime - nodeStartTime < 3600000 * (long) retentionPeriod) {
                log.debug(String.format("ID000228 node id: %s need time before it is eligible for purging, not reached the retentionPeriod", nodeE.getId()));
                continue;
            }

            // This block only formats times for the debug line and has no effect on whether the
            // node is deleted.
            if (log.isDebugEnabled()) {
                String agentStartTime = null;
                String machineStartTime = null;
                if (nodeE.isAppAgentPresent()) {
                    agentStartTime = String.valueOf(new DateTime(nodeE.getAppAgent().getLastAgentStartTimestamp()));
                }
                if (nodeE.getMachine() != null && nodeE.getMachine().isMachineAgentPresent()) {
                    machineStartTime = String.valueOf(new DateTime(nodeE.getMachine().getMachineAgent().getLastAgentStartTimestamp()));
                }
                if (log.isDebugEnabled()) {
                    log.debug(String.format("ID000162 Delete node id: %s, start time: %s, agent start time: %s, machine start time: %s, current time: %s, retention period: %s",
                            nodeE.getId(), nodeStartTime, agentStartTime, machineStartTime, new DateTime(curTime), retentionPeriod));
                }
            }
            //Mark the node historical or hard delete it.
            try {
                // The counter rises only on success and the loop ends once it reaches
                // maxNodesToDelete; failed nodes neither count nor stop the loop.
                boolean deletedSuccessfully = tryDeleteNode(nodeE, softDelete, nodeStartTime, retentionPeriod);
                if (deletedSuccessfully && ++numberOfNodesDeleted >= maxNodesToDelete) {
                    log.info(String.format("ID000228 Exit delete Loop, softDelete is :%s, numberOfNodesDeleted is : %d", softDelete, numberOfNodesDeleted));
                    break;
                }
            } catch (Exception e) {
                // A thrown exception for one node is logged with its id and the loop moves to the
                // next node.
                repetitiveLogger.warn(Markers.NODE_PURGER, "ID000162 Failed to purge node " + nodeE.getId(), e);
            }
        }
        return numberOfNodesDeleted;
    }

    @VisibleForTesting
    boolean tryDeleteNode(ApplicationComponentNodeEntity node, boolean softDelete, long nodeStartTime, int retentionPeriod) {
        long currentTime = ClockUtils.getCurrentTime();
        // getMachine is called only for managed nodes; unmanaged nodes log a null machine id.
        Long machineId = node.isUnmanaged() ? null : node.getMachine().getId();
        boolean success = true;
        if (softDelete) {
            try {
                // Soft delete marks the node historical with a false argument; a false return only
                // skips the log lines and still counts as success.
                boolean markedHistorical = tierManager.markApplicationComponentNodeHistoricalInternal(node.getId(), false);
                if (markedHistorical) {
                    // The log branch tells a node that started within the retention window apart
                    // from one whose start is older than it.
                    if (nodeStartTime > currentTime - TimeUnit.HOURS.toMillis(retentionPeriod)) {
                        log.debug("ID000164 Node (ID:" + node.getId() + ", machineId: " + machineId + ", isDummy: " + node.isDummyNode()
                                + ")  has not reported  for " + ((currentTime - nodeStartTime) / 3600000) + " hours since it started. " +
                                "Last Start-time for Node: " + new Date(nodeStartTime) + " The node is being marked historical.");
                    } else {
                        log.debug("ID000164 Node (ID:" + node.getId() + ", machineId: " + machineId + ", isDummy: " + node.isDummyNode()
                                + ")  has not reported for " + retentionPeriod + " hours. The node has been marked as historical.");
                    }
                }
            } catch (ServerException e) {
                success = false;
                String failMsg = "ID000164 Error encountered while marking node [" + node.getId() + "] historical";
                repetitiveLogger.error(Markers.NODE_PURGER, failMsg, new NodeNotPurgedException(failMsg, e));
            }
        } else {
            try {
                if (nodeStartTime > currentTime - TimeUnit.HOURS.toMillis(retentionPeriod)) {
                    // Hours are derived as whole hours at 3,600,000 ms each, so 7,200,000 ms reads
                    // as 2 hours.
                    log.debug("ID000164 Node (ID:" + node.getId() + ", machineId: " + machineId + ", isDummy: " + node.isDummyNode()
                            + ")  has not reported for " + ((currentTime - nodeStartTime) / 3600000) + " hours. "
                            + "Last Start-time for Node: " + new Date(nodeStartTime)
                            + " The node is being removed from the system.");
                } else {
                    log.debug("ID000164 Node (ID:" + node.getId() + ", machineId: " + machineId + ", isDummy: " + node.isDummyNode()
                            + ")  has not reported for " + retentionPeriod + " hours since it last started. The node is being removed from the system.");
                }
                // The log line is written before this call; deletion is handed to the node delete
                // service for this single node.
                nodeDeleteService.deleteNodes(Collections.singletonList(node.getId()));
            } catch (ServerException e) {
                String failMsg = "ID000164 Failed deleting node id [" + node.getId() + "] permanently due to node retention policy";
                repetitiveLogger.error(Markers.NODE_PURGER, failMsg, new NodeNotPurgedException(failMsg, e));
                // success turns false only on a ServerException; other exceptions pass up to
                // deleteNodesIfNoDataPresent, which logs them.
                success = false;
            }
        }
        return success;
    }

    private boolean skipNode(ApplicationComponentNodeEntity node) {
        // A node with no tier is not skipped; a node whose tier's application fails the APM
        // predicate is skipped.
        ApplicationComponentEntity tier = node.getComponent();

        /* Skip nodes that belong to non-APM apps */
        if (tier != null) {
            ApplicationEntity app = tier.getApplication();
            if (!isApmApp(app)) {
                return true;
            }
        }
        return false;
    }

    private boolean isApmApp(ApplicationEntity app) {
        // Delegates to the injected Guava predicate chosen by the @Apm binding.
        return apmAppPredicate.apply(app);
    }

    /*
     * Finds the ids of nodes that have data for the given metrics within the retention period, querying every shard.
     */
    @VisibleForTesting
    Set<Long> findLivingNodes(Set<Long> metricSet, int retentionPeriod) {
        Set<Long> livingNodes = new HashSet<Long>();

        MetricTable tableForDataQuery;
        int shardSize = 1;
        // Retention under 12 hours reads the ten-minute table, 12 or more the hourly table; the
        // same threshold sets the 45-minute buffer in deleteNodesIfNoDataPresent.
        if (isNodePurgeRetentionForTenMinMetricData(retentionPeriod)) {
            tableForDataQuery = MetricTable.METRICDATA_TEN_MIN;
        } else {
            tableForDataQuery = MetricTable.METRICDATA_HOUR;
        }

        // A new persistor is created for each call, and both the shard connection and the metadata
        // tracker come from it.
        PerfDataPersistor perfDataPersistor = perfDataPersistorFactory.create();
        PerfDataConnection shardConn = perfDataPersistor.getShardConnection();
        MetricMetadataTracker metadataTracker = perfDataPersistor.getMetricMetadataTracker();
        try {
            // If the shard size cannot be read, null is returned and no shard is queried.
            shardSize = shardConn.getShardSize();
        } catch (Exception exceptionPleaseRemove) {
            log.error(Markers.NODE_PURGER, "ID000163 Querying for living nodes failed: ", exceptionPleaseRemove);
            return null;
        }

        // Several accounts might be in the same shard, so we have to loop through all of them
        for (int pos = 0; pos < shardSize; pos++) {

            String query;
            try {
                // The latest per-minute timestamp anchors the cutoff instead of the wall clock; it
                // is read again for each shard.
                int latestTime = metricManager.getMetricDataMaxTsMin(MetricTable.METRICDATA_MIN);

                // Only the metrics stored in this shard
                Set<Long> shardMetricSet = new HashSet<>();
                // Metric ids are split by shard so each shard's query names only its own metrics;
                // a shard still gets a query when none of the ids map to it.
                for (Long metId : metricSet) {
                    if (shardConn.getShardIdForMetric(metId) == pos) {
                        shardMetricSet.add(metId);
                    }
                }
                DataSource shardDS = shardConn.getShardDataSource(pos);
                query = getNodeIdsWithDataQuery(metadataTracker, tableForDataQuery, shardMetricSet);
                // Hold the shared backend query lock on the table during the query
                MetricDataTableLocks.acquireSharedBackendQueryLock(tableForDataQuery);
                try (Connection conn = shardDS.getConnection();
                     PreparedStatement stmt = conn.prepareStatement(query)) {
                    if (log.isDebugEnabled()) {
                        log.debug("ID000163 Finding living nodes, killing all nodes not in this list: " + query);
                    }
                    if (controllerFlags.isNodePurgerMetricDataReadUncommitted()) {
                        //Read uncommitted so the query does not wait on locks held by other transactions.
                        conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
                    }
                    int nodePurgerMetricDataReadTimeoutMins = controllerFlags.getNodePurgerMetricDataReadTimeoutMins();
                    if (nodePurgerMetricDataReadTimeoutMins > 0) {
                        //Conversion of mins to secs
                        stmt.setQueryTimeout(nodePurgerMetricDataReadTimeoutMins * 60);
                    }
                    // The cutoff is the latest minute minus retention hours times 60: retention 24
                    // subtracts 1,440, and any node with a row at or after the cutoff counts as
                    // living.
                    int deathTime = latestTime - 60 * retentionPeriod;
                    // The only bound parameter; metric ids are written into the SQL text by
                    // getNodeIdsWithDataQuery.
                    stmt.setInt(1, deathTime);
                    try (ResultSet rs = stmt.executeQuery()) {
                        while (rs.next()) {
                            // Node ids from all shards go into one set; a node found on several
                            // shards appears once.
                            livingNodes.add(rs.getLong(1));
                        }
                    }
                } catch (Exception exceptionPleaseRemove) {
                    repetitiveLogger.error(Markers.NODE_PURGER, "ID000163 Querying for living nodes failed: ", exceptionPleaseRemove);
                    // A failure on any shard discards the nodes found on earlier shards and
                    // returns null.
                    return null;
                } finally {
                    // Released in finally, so the shared lock is given back whether the query
                    // succeeds or throws; the acquire sits before the inner try, so a failed
                    // acquire is not followed by a release.
                    MetricDataTableLocks.releaseSharedBackendQueryLock(tableForDataQuery);
                }
            } catch (Exception exceptionPleaseRemove) {
                // Covers failures before the query runs, such as reading the latest timestamp,
                // finding shard ids, building the query or taking the lock; like a query failure,
                // it returns null.
                repetitiveLogger.error(Markers.NODE_PURGER, "ID000163 Querying for living nodes failed: ", exceptionPleaseRemove);
                return null;
            }
        }
        return livingNodes;
    }

    /**
     * Fills three placeholders in a fixed template: the index hint, the table name and the metric
     * id IN list.
     */
    private String getNodeIdsWithDataQuery(MetricMetadataTracker meta, MetricTable table, Set<Long> metricSet) {
        Long[] metrics = metricSet.toArray(new Long[metricSet.size()]);

        String query = "SELECT distinct node_id FROM <FROM_TABLE> <HINT> WHERE metric_id IN <IN> and ts_min >= ? ";
        if (controllerFlags.isEnableForceIndexForStaleNodesPurger()) {
            Map<String, String> indices = meta.getIndicesForMetricTable(table);
            // With the force-index flag on, the primary key is forced when it starts with
            // metric_id, otherwise the metric_id_time index if the table has it, otherwise no
            // hint.
            if (indices.get("PRIMARY").startsWith("metric_id")) {
                query = PerfDataUtils.strReplace(query, "<HINT>", "FORCE INDEX (PRIMARY)");
            } else if (indices.containsKey("metric_id_time")) {
                query = PerfDataUtils.strReplace(query, "<HINT>", "FORCE INDEX (metric_id_time)");
            } else {
                query = PerfDataUtils.strReplace(query, "<HINT>", "");
            }

        } else {
            query = PerfDataUtils.strReplace(query, "<HINT>", "");
        }

        query = PerfDataUtils.strReplace(query, "<FROM_TABLE>", table.getTableName());

        // Format for use in where clauses
        String inClause = PerfDataUtils.getInClause(metrics);
        // The metric ids are written straight into the SQL text; only the timestamp is bound
        // later.
        query = PerfDataUtils.strReplace(query, "<IN>", inClause);

        return query;
    }

    private static boolean isNodePurgeRetentionForTenMinMetricData(int retentionPeriod) {
        // Example: 11 hours returns true and 12 returns false.
        return retentionPeriod < 12;
    }

    /**
     * Finds the purgeable nodes of the given applications.
     */
    @VisibleForTesting
    Set<Long> getPurgeableNodeIdsByApps(Set<Long> appIds, boolean entityLivenessFilterEnabled, Optional<TimeRangeSpecifier> timeRangeSpecifierOptional,
                                        long timeToBePurged) {
        // An empty set of application ids returns an empty set without touching the cache.
        if (appIds.isEmpty()) {
            return Collections.emptySet();
        }

        Set<Long> purgeableNodes = new HashSet<>();
        for (Long appId : appIds) {
            // Node ids are read per application, then resolved to node records in one batch call
            // for that application.
            Set<Long> nodeIds = metadataCache.getNodeIdsByAppId(appId);
            Map<Long, NodeProto.Node> nodeMap = metadataCache.getNodesByIds(nodeIds);
            Collection<NodeProto.Node> nodes = nodeMap.values();
            for (NodeProto.Node node : nodes) {
                // Ids without a record come back as null values here and are skipped.
                if (null == node) {
                    continue;
                }
                //Only app agent and machine agent nodes are purgeable
                if (!PURGEABLE_AGENT_TYPES.contains(AgentType.fromOrdinal(node.getAgentType()))) {
                    continue;
                }
                long nodeId = node.getId();
                // The liveness path always passes true and a present window; with either one
                // missing, every node of a purgeable agent type is returned.
                if (entityLivenessFilterEnabled && timeRangeSpecifierOptional.isPresent()) {
                    TimeRangeSpecifier timeRange = timeRangeSpecifierOptional.get();
                    boolean alive = entityLivenessTracker.wasAlive(new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT_NODE,
                            nodeId), timeRange);
                    long createdTime = node.getCreationTimestamp();
                    // Both conditions are needed: not alive in the window and created before its
                    // start. With the window starting at T minus 24 hours, a node created at T
                    // minus 30 hours and never seen alive is purgeable, while one created at T
                    // minus 10 hours is kept.
                    if (!alive && createdTime < timeToBePurged) {
                        purgeableNodes.add(nodeId);
                    }
                } else {
                    purgeableNodes.add(nodeId);
                }
            }

        }
        return purgeableNodes;
    }
}
