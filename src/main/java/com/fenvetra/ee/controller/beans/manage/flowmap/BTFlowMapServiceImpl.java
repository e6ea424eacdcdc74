/*
 * Builds the flow-map and call-graph data for one business transaction from its metric tree. The
 * metric node for the transaction is walked recursively into a tree of component, exit-call and
 * thread-task stats objects. Each object gets empty PerformanceStats, and its metrics are
 * registered with them in a per-request BTFlowMapQueryScaffold. One batch query over the
 * scaffold's metric list then fills those stats. The public methods then post-process the filled
 * tree: per-transaction scaling, self-time calculation, and pruning of zero-call nodes. They also
 * build upstream cross-app and federated entries from maps the walk filled. The whole walk must
 * finish before the batch query runs, and scaling must come before the self-time reduction.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.flowmap.api.MetricWrapperForFlowMapQueries;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.metricbrowser.api.MetricNodeTraversal;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ATransactionFlowNodePerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCrossAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTFederatedAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTThreadTaskCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.agent.bt.ExtraRequestMetricType;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.CaptureRequestMetricType;
import com.fenvetra.ee.controller.entity.MetricEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only final injected collaborators; all per-request state lives in a BTFlowMapQueryScaffold
 * created inside each top-level call, so the instance carries no data between requests.
 */
public class BTFlowMapServiceImpl implements BTFlowMapService
{
    private static final Logger log = LoggerFactory.getLogger(BTFlowMapServiceImpl.class);
    /**
     * Resolves metric node names into flow identifiers, exit-call types and entity definitions,
     * and is handed to every scaffold this class creates.
     */
    private final FlowMapService flowMapService;
    private final CrossAppFlowMapService crossAppFlowMapService;
    private final IConfigurationManagerInternal configManager;
    private final IApplicationPerformanceService applicationPerformanceService;
    private final BtService btService;
    private final IMetricQueryManagerInternal metricManager;
    private final IMetadataCache metadataCache;
    /**
     * Warmed asynchronously with a transaction's metric ids when BT metric caching is on and the
     * transaction is not yet cached.
     */
    private final BTFlowMapCache btFlowMapCache;
    private final MetricNodeTraversal metricNodeTraversal;
    /**
     * Supplies the derived statistics, the exit-point reductions and the call-graph debug dump
     * used after the metric query.
     */
    private final BTFlowMapStatistics btFlowMapStatistics;


    /**
     * All dependencies arrive through the constructor and are only stored, so construction does no
     * lookups.
     */
    @Inject
    public BTFlowMapServiceImpl(FlowMapService flowMapService,
            CrossAppFlowMapService crossAppFlowMapService, IConfigurationManagerInternal configManager,
            IApplicationPerformanceService applicationPerformanceService, IMetricQueryManagerInternal metricManager,
            IMetadataCache metadataCache, BTFlowMapCache btFlowMapCache, MetricNodeTraversal metricNodeTraversal,
            BTFlowMapStatistics btFlowMapStatistics, final BtService btService)
    {
        this.flowMapService = flowMapService;
        this.crossAppFlowMapService = crossAppFlowMapService;
        this.configManager = configManager;
        this.applicationPerformanceService = applicationPerformanceService;
        this.metricManager = metricManager;
        this.metadataCache = metadataCache;
        this.btFlowMapCache = btFlowMapCache;
        this.metricNodeTraversal = metricNodeTraversal;
        this.btFlowMapStatistics = btFlowMapStatistics;
        this.btService = btService;
    }

    /**
     * Returns the flow-map details for one transaction. The tree is built, queried and scaled per
     * transaction, and the summary and derived statistics are computed on those scaled values.
     * Afterwards each node's stats are swapped back to the unscaled copies taken before scaling.
     * Finally the call graph is either returned with baseline data or reduced by the starting
     * component's call count.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public BusinessTransactionObjectPerformanceDetails getBusinessTransactionObjectFlowMapData(final long btObjectId,
            final boolean returnBaselineData, final long baselineId, final TimeRangeSpecifier range)
            throws ServerException
    {
        final BusinessTransaction bt = btService.getNonExcludedBt(btObjectId);
        // This variant also scales response times per transaction and snapshots each node's stats
        // before scaling, which the restore loop below relies on.
        final BTFlowMapQueryScaffold queryScaffold = computeBTFlowMapTopologyAndFetchMetricData(range, bt,
                baselineId,
                returnBaselineData);

        final BusinessTransactionObjectPerformanceDetails details = new BusinessTransactionObjectPerformanceDetails();
        // The baseline status was set during the topology pass: by the baseline lookup, by the
        // "not requested" message, or left as initialised when no starting component exists.
        details.setCompareWithBaseline(queryScaffold.baselineQueryStatus.isSuccessfullyCompared());
        details.setBaselineDetail(queryScaffold.baselineQueryStatus.getBaselineDetail());
        details.setExtraRequestStats(btFlowMapStatistics.getExtraRequestStats(queryScaffold.extraRequestStatsMetricInfos, bt.getApplicationId(), range));
        // Upstream applications calling into this transaction are built from the per-app maps the
        // walk filled; apps whose exit stats reduce to nothing are already dropped.
        final Collection<CrossAppBTFlowMapAppEntry> appEntryStats = getCrossAppBTFlowMapAppEntryDetails(queryScaffold);
        crossAppFlowMapService.populateExtraCrossAppInfoForFlowMapEntry(appEntryStats);
        details.setApplicationStats(appEntryStats.toArray(new CrossAppBTFlowMapAppEntry[appEntryStats.size()]));

        // Federated upstream applications get the same treatment as cross-app ones, through the
        // statistics helper and then the extra-info population.
        final Collection<FederatedAppBTFlowMapAppEntry> federatedAppEntryStats = btFlowMapStatistics.getFederatedAppBTFlowMapAppEntryDetails(queryScaffold);
        crossAppFlowMapService.populateExtraFederatedAppInfoForFlowMapEntry(federatedAppEntryStats);
        details.setFederatedUpstreamApplicationStats(federatedAppEntryStats.toArray(new FederatedAppBTFlowMapAppEntry[federatedAppEntryStats.size()]));
        // The starting component is null when its node name could not be resolved to a flow
        // identifier; the summary fields are then left unset.
        if (queryScaffold.componentStats != null)
        {
            final PerformanceStats startingComponentStats = queryScaffold.componentStats.getStats();
            // Stats count as available only when the starting component recorded at least one call
            // in the range.
            details.setStatsAvailable(startingComponentStats.getNumberOfCalls().getValue() > 0);
            // After per-transaction scaling the root's ART is ART*NoC/(int)NoC, so for whole call
            // counts it is unchanged. For example, 200 ms over 50 calls stays 200 ms. The cast to
            // long drops the fraction.
            details.setExecutionTimeInMilliSecs((long) startingComponentStats.getAverageResponseTime().getValue());
        }

        // Runs before the restore loop, so the derived statistics see the per-transaction scaled
        // values.
        btFlowMapStatistics.computeDerivedBTFlowMapStatistics(bt, details, queryScaffold.componentStats, queryScaffold.captureRequestMetrics, range, false);

        // Keys are every component, exit call and thread task registered during the walk. Values
        // are non-null only when snapshots were taken, which happens only if the starting
        // component had calls.
        for (Map.Entry<ATransactionFlowNodePerformanceStats, PerformanceStats> entry : queryScaffold.nodeStatsVsActualCopyPerfStats.entrySet())
        {
            final ATransactionFlowNodePerformanceStats node = entry.getKey();
            final PerformanceStats perfStats = entry.getValue();
            if (perfStats != null)
            {
                // Replaces the node's stats object with the copy taken before scaling, so the
                // returned nodes carry raw metric values while the summary above used scaled ones.
                node.setStats(perfStats);
            }
        }

        // With baseline data requested the tree is returned without self-time reduction or
        // pruning, so zero-call components and exit calls stay in it.
        if (returnBaselineData)
        {
            details.setComponentCallGraphStats(queryScaffold.componentStats);
        }
        else
        {
            final BTComponentCallGraphStats startComponentStats = queryScaffold.componentStats;
            if (startComponentStats != null && startComponentStats.getStats() != null)
            {
                final float numberOfCalls = startComponentStats.getStats().getNumberOfCalls().getValue();
                // The float count is truncated, so a fractional count below one, such as 0.5, is
                // treated as no calls and no call graph is attached.
                if ((int) numberOfCalls > 0)
                {
                    // Mutates the tree in place; the returned value is ignored because the root is
                    // never pruned when the count is positive.
                    reduceCallGraphStatsByNoC(startComponentStats, numberOfCalls);
                    details.setComponentCallGraphStats(startComponentStats);
                }
            }
        }
        return details;
    }

    /**
     * Returns the call graph reduced by the starting component's call count, or null when there is
     * no starting component or it had no calls. Unlike the flow-map method, this path neither
     * scales response times per transaction nor snapshots node stats.
     */
    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public BTCallGraphStats getBusinessTransactionCallGraphStats(final long btId, final long baselineId, final boolean returnBaselineData, final TimeRangeSpecifier range) throws ServerException
    {
        final BusinessTransaction bt = btService.getNonExcludedBt(btId);
        final BTFlowMapQueryScaffold queryScaffold = computeBTFlowMapTopologyAndFetchMetricDataInternal(bt, range, baselineId, returnBaselineData);
        final BTComponentCallGraphStats startCompCallGraph = queryScaffold.componentStats;

        final BTCallGraphStats callGraphStats = new BTCallGraphStats();
        // The wrapper holds the same object that is reduced below, so the in-place reduction shows
        // up in the returned value.
        callGraphStats.setStartingComponentStats(startCompCallGraph);

        if (log.isDebugEnabled())
        {
            final StringBuilder logMessage = new StringBuilder("Call Graph\n");
            btFlowMapStatistics.appendCallGraphToLog(startCompCallGraph, logMessage, 0, true);
            log.debug(logMessage.toString());
        }

        // Null stands for "no usable call count" and covers both a missing starting component and
        // a count of zero or less.
        Float numberOfCalls = null;

        if (startCompCallGraph != null)
        {
            // A non-null component always has stats, since the component handler assigns them
            // whenever it returns an object.
            numberOfCalls = startCompCallGraph.getStats().getNumberOfCalls().getValue();
            numberOfCalls = numberOfCalls <= 0 ? null : numberOfCalls;
        }

        if (numberOfCalls == null)
        {
            // Callers get null rather than an empty wrapper when nothing was called.
            return null;
        } else
        {
            reduceCallGraphStatsByNoC(startCompCallGraph, numberOfCalls);
        }

        return callGraphStats;
    }

    /**
     * Runs the topology walk and metric query, then uses the starting component's call count as
     * the number of transactions. With no calls, the root's exit calls are cleared. Otherwise
     * every registered node's stats are copied and the tree's response times are rescaled to time
     * per transaction.
     */
    private BTFlowMapQueryScaffold computeBTFlowMapTopologyAndFetchMetricData(final TimeRangeSpecifier range, final ABusinessTransactionObject bt, final long baselineId, final boolean returnBaselineData) throws ServerException
    {
        final BTFlowMapQueryScaffold queryScaffold = computeBTFlowMapTopologyAndFetchMetricDataInternal(bt, range, baselineId, returnBaselineData);

        int numOfCallsPerTransaction = 0;
        final BTComponentCallGraphStats startCompCallGraphStats = queryScaffold.componentStats;
        if (startCompCallGraphStats != null)
        {
            // The call count is truncated to an int; it becomes the divisor for the
            // per-transaction scaling below.
            numOfCallsPerTransaction = (int) startCompCallGraphStats.getStats().getNumberOfCalls().getValue();
        }
        if (log.isDebugEnabled())
        {
            final StringBuilder logMessage = new StringBuilder("Call Graph\n");
            btFlowMapStatistics.appendCallGraphToLog(queryScaffold.componentStats, logMessage, 0, true);
            log.debug(logMessage.toString());
        }
        // With no calls there are no snapshots, so the restore loop in the caller keeps every
        // node's current stats.
        if (numOfCallsPerTransaction <= 0)
        {
            if (startCompCallGraphStats != null)
            {
                // Drops the whole exit-call subtree of the root, so a transaction with no calls
                // shows no downstream calls.
                startCompCallGraphStats.setExitCallStats(BTExitCallGraphStats.EMPTY_EXIT_CALL_GRAPH_STATS);
            }
        } else
        {
            // The copies must be taken before the scaling below, which changes the stats values in
            // place.
            for (final Map.Entry<ATransactionFlowNodePerformanceStats, PerformanceStats> entry : queryScaffold.nodeStatsVsActualCopyPerfStats.entrySet())
            {
                entry.setValue(entry.getKey().getStats().copy());
            }
            // For example, with 50 transactions an exit called 100 times at 30 ms becomes
            // 30*100/50 = 60 ms per transaction.
            reduceCummulateCallGraphARTPerTransaction(startCompCallGraphStats, numOfCallsPerTransaction);
        }
        return queryScaffold;
    }

    /**
     * Builds the stats tree from the transaction's metric node. It registers all node metrics in a
     * new scaffold, then runs one batch query. It fills cross-app and federated extra info, then
     * sets or rejects baseline data. The steps must run in this order, because the query and the
     * extra-info calls only see what the walk put into the scaffold.
     */
    private BTFlowMapQueryScaffold computeBTFlowMapTopologyAndFetchMetricDataInternal(final ABusinessTransactionObject bt, final TimeRangeSpecifier range, long baselineId, final boolean returnBaselineData) throws ServerException
    {
        final BTFlowMapQueryScaffold queryScaffold = new BTFlowMapQueryScaffold(flowMapService);
        final MemoryEfficientEntityDefinition configEntity = new MemoryEfficientEntityDefinition(EntityType.BUSINESS_TRANSACTION, bt.getId());
        MetricNode componentMetric = null;
        // Looks up the transaction's node by its category prefix followed by the transaction id; a
        // null result means no metrics exist and leads to zeroed stats below.
        final MetricNode metricNode = metricManager.getMetricNode(bt.getApplicationId(), BusinessTransactionEntity.BT_METRIC_CATEGORY_PREFIX + bt.getId(),
                null, configEntity);
        if (metricNode != null)
        {
            // Only the first child is used; the component handler then steps one more level down
            // to reach the component node itself.
            componentMetric = metricNode.getChildren().iterator().next();
            componentMetric = metricNodeTraversal.recursivelyCopyMetricNode(componentMetric);
        }
        // A null component metric yields a stats object with five zero values instead of null, so
        // callers still get a starting component with no calls.
        queryScaffold.componentStats = handleBTComponentMetricNode(componentMetric, queryScaffold, null);

        final List<MetricProto.Metric> metrics;
        if (componentMetric != null)
        {
            // Reads the metrics of the same node the component handler resolves: the first child
            // below the first child of the transaction node.
            metrics = componentMetric.getChildren().iterator().next().getMetrics();
        } else
        {
            metrics = Collections.emptyList();
        }

        // At most three capture-request metrics are kept; see the collector below.
        queryScaffold.captureRequestMetrics = getCaptureRequestMetricMetadata(metrics);
        queryScaffold.extraRequestStatsMetricInfos = getExtraRequestMetricMetadata(metrics);

        final long applicationId = bt.getApplicationId();

        // On a cache miss the cache is loaded in the background with every metric id the walk
        // registered. This request still runs the direct query below.
        if (configManager.isCacheBTMetrics())
        {
            boolean isCached = btFlowMapCache.isCachedBt(bt.getId());
            if (!isCached)
            {
                final long[] metricIds = MetricWrapperForFlowMapQueries.getMetricIds(queryScaffold.metricInfos);
                btFlowMapCache.asyncLoadBTMetricData(bt.getId(), bt.getApplicationId(), metricIds);
            } else if (log.isDebugEnabled())
            {
                log.debug("Using BTFlowMapCache");
            }
        }

        // The batch query over every metric the walk registered; it has to follow the walk because
        // nodes added later would not be queried.
        applicationPerformanceService.queryAppLevelFlowMapMetricDataQueries(queryScaffold.metricInfos, range, applicationId, false);

        // These collections were filled during the walk, so extra info can only be added once the
        // walk is done.
        crossAppFlowMapService.populateExtraCrossAppInfoForExitCall(queryScaffold.crossAppExitCallStats);
        crossAppFlowMapService.populateExtraCrossAppInfoForFlowMapEntry(queryScaffold.appIdVsApplicationStats.values());
        crossAppFlowMapService.populateExtraFederatedAppInfoForExitCall(queryScaffold.federatedAppExitCallStats);
        crossAppFlowMapService.populateExtraFederatedAppInfoForFlowMapEntry(queryScaffold.accountAppIdPairVsFederatedAppStats.values());

        if (returnBaselineData)
        {
            // A baseline id of -1 selects the application's default baseline from the metadata
            // cache.
            if (baselineId == -1)
            {
                baselineId = metadataCache.getDefaultBaselineId(applicationId);
            }
            // Baseline stats are only attempted when a starting component was resolved; otherwise
            // the status keeps its initial values.
            if (queryScaffold.componentStats != null)
            {
                flowMapService.setBaselineStatsIfPossible(range, baselineId, queryScaffold.metricInfos, bt.getApplicationId(), queryScaffold.componentStats.getStats(), queryScaffold.baselineQueryStatus);
            }
        } else
        {
            // Marks the comparison as not done, with a reason string that the flow-map method
            // copies into its result.
            queryScaffold.baselineQueryStatus.setSuccessfullyCompared(false);
            queryScaffold.baselineQueryStatus.setBaselineDetail("Baseline stats are not requested");
        }
        return queryScaffold;
    }

    /**
     * Builds a component tree without a scaffold and without a destination check. No metrics are
     * registered, so every stats object stays at its empty values.
     */
    @Override
    public BTComponentCallGraphStats handleBTComponentMetricNode(final MetricNode componentNode)
    {
        return handleBTComponentMetricNode(componentNode, null, null);
    }

    /**
     * Resolves the federated application's identifier from the node name and builds the tree
     * directly on this node. Unlike the component handler it does not step down a category level.
     */
    @Override
    public BTComponentCallGraphStats handleFederatedBTMetricNode(final MetricNode metricNode)
    {
        final TransactionFlowItemIdentifier federatedEntityId = flowMapService.getFederatedApplicationIdentifier(metricNode.getName());
        return getBtComponentCallGraphStats(metricNode, null, federatedEntityId);
    }

    /**
     * Resolves the component below a category node and builds its stats tree. A null node gives
     * zeroed stats, and an unresolvable name gives null. When a destination id is passed, a
     * component whose id differs from it also gives null, which leaves an exit call without
     * component stats.
     */
    private BTComponentCallGraphStats handleBTComponentMetricNode(MetricNode rootNode, BTFlowMapQueryScaffold queryScaffold, final TransactionFlowItemIdentifier toNodeId)
    {
        if (rootNode == null)
        {
            // Return empty stats rather than null
            final BTComponentCallGraphStats callGraphStats = new BTComponentCallGraphStats();
            callGraphStats.setStats(new PerformanceStats(0f, 0f, 0f, 0f, 0f));
            return callGraphStats;
        }

        // Skip the category level to get to the component node
        rootNode = rootNode.getChildren().iterator().next();

        // The false flag resolves the name as a component rather than an application.
        final Optional<TransactionFlowItemIdentifier> componentId = flowMapService.getFlowItemIdentifier(rootNode.getName(), false);
        if (!componentId.isPresent())
        {
            return null;
        }

        // Used when descending from an exit call: the component below the destination must be that
        // destination, otherwise the branch is rejected.
        if (toNodeId != null && !toNodeId.equals(componentId.get()))
        {
            if (log.isDebugEnabled())
            {
                log.debug("Exit call to: " + toNodeId + " does not match its component: " + componentId.get() + "  Rejecting this exit call for graph");
            }
            return null;
        }

        return getBtComponentCallGraphStats(rootNode, queryScaffold, componentId.get());
    }

    /**
     * Creates the stats node for one component. With a scaffold present it registers the node's
     * metrics against empty stats and baseline stats, and adds the node as a snapshot key. It then
     * recurses into the "Exit Call" and "Th" children of the same node.
     */
    private BTComponentCallGraphStats getBtComponentCallGraphStats(MetricNode rootNode, BTFlowMapQueryScaffold queryScaffold, final TransactionFlowItemIdentifier componentId)
    {
        if (rootNode == null)
        {
            return null;
        }

        // Populate the component stats
        final BTComponentCallGraphStats compStats = new BTComponentCallGraphStats();
        // Also used for federated nodes, where the identifier is the federated application's
        // rather than a component's.
        compStats.setIdentifier(componentId);

        // Empty stats act as targets that the batch query is expected to fill.
        final PerformanceStats perfStats = PerformanceStats.createEmptyStats();
        compStats.setStats(perfStats);
        final PerformanceStats baselineStats = PerformanceStats.createEmptyStats();
        compStats.setBaselineStats(baselineStats);
        final List<MetricProto.Metric> compMetrics = rootNode.getMetrics();

        // The path is the metric name without its last segment, or null when the node has no
        // metrics.
        compStats.setPath(getPath(rootNode));
        // A component counts as managed only if it has metrics of its own; managed and unmanaged
        // nodes are pruned differently in the call-count reduction.
        compStats.setManaged(!compMetrics.isEmpty());

        // Add its metrics for populating stats
        if (queryScaffold != null)
        {
            FlowMapService.addMetricMetadataToFlowMapQueryList(queryScaffold.metricInfos, compMetrics, perfStats, baselineStats);
            // Registered with a null value; the value becomes a pre-scaling copy only if the
            // transaction had calls.
            queryScaffold.nodeStatsVsActualCopyPerfStats.put(compStats, null);

        }

        // The same children list is scanned twice, once for "Exit Call" nodes (exit calls marked
        // synchronous by default) and once for "Th" thread-task nodes.
        final Collection<MetricNode> childNodes = rootNode.getChildren();

        // Exit call child nodes
        compStats.setExitCallStats(handleBTExitCallMetricNodes(childNodes, queryScaffold, componentId, false));
        // Thread task child nodes
        compStats.setThreadTaskStats(handleBTThreadTaskMetricNodes(childNodes, queryScaffold, componentId));
        return compStats;
    }

    /**
     * Scans children named "Exit Call", each holding exit-type nodes, then "To"/"From" category
     * nodes, then destination nodes. Ordinary and outgoing cross-app destinations become exit-call
     * stats in the result. Incoming cross-app and federated calls ("From" under "App"/"ExApp") go
     * only into scaffold maps for the upstream entries and never into the result. When the parent
     * is asynchronous, every exit call found is marked asynchronous.
     */
    private Collection<BTExitCallGraphStats> handleBTExitCallMetricNodes(final Collection<MetricNode> childNodes, BTFlowMapQueryScaffold queryScaffold, final TransactionFlowItemIdentifier srcCompId, final boolean isExitAsyncFromParent)
    {
        final Collection<BTExitCallGraphStats> exitCalls = new LinkedList<BTExitCallGraphStats>();
        if (childNodes == null)
        {
            return exitCalls;
        }

        for (final MetricNode exitCallNode : childNodes)
        {
            if (!exitCallNode.getName().equals("Exit Call"))
            {
                continue;
            }
            final Collection<MetricNode> exitTypeNodes = exitCallNode.getChildren();

            // Now iterate over the children of the Exit call node which represent the different CALL types
            for (final MetricNode individualExitTypeNode : exitTypeNodes)
            {
                // An exit type whose name cannot be parsed is skipped along with every destination
                // below it.
                final TransactionExitPointCall exitPointCall = flowMapService.getTransactionExitPointCall(individualExitTypeNode.getName());
                if (exitPointCall == null)
                {
                    continue;
                }

                // Inside a thread task every exit call is forced asynchronous. One call object is
                // shared by all destinations of this exit type, so the flag applies to all of
                // them.
                if (isExitAsyncFromParent || !exitPointCall.isSynchronous())
                {
                    exitPointCall.setSynchronous(false);
                }

                final Collection<MetricNode> toOrFromCategoryNodes = individualExitTypeNode.getChildren();
                // An exit type with no "To" or "From" children produces no stats.
                if (toOrFromCategoryNodes.isEmpty())
                {
                    continue;
                }

                // Collect the set of configuration nodes to which this exit call points
                final Set<BTExitCallGraphStats> allExitCallStats = new HashSet<BTExitCallGraphStats>();

                // The set holds the stats of this exit type; equal stats from different categories
                // collapse into one entry and the iteration order is not defined.
                for (final MetricNode toOrFromCategoryNode : toOrFromCategoryNodes)
                {
                    // Iterate over children of the "To" and "From" nodes: the configuration entities of this exit call
                    for (final MetricNode destinationNode : toOrFromCategoryNode.getChildren())
                    {
                        // "App" destinations are other applications; "To" means an outgoing call
                        // and the other category an incoming call from that application.
                        if ("App".equals(destinationNode.getName()))
                        {
                            if (toOrFromCategoryNode.getName().equals("To"))
                            {
                                for (final MetricNode appIdNode : destinationNode.getChildren())
                                {
                                    // The true flag makes the destination a cross-app exit-call
                                    // stats object, which the scaffold also keeps for the
                                    // extra-info step.
                                    final BTExitCallGraphStats stats = handleBTExitCallDestinationMetricNode(appIdNode, exitPointCall, queryScaffold, true);
                                    if (stats != null)
                                    {
                                        allExitCallStats.add(stats);
                                    }
                                }
                            }
                            else
                            {
                                for (final MetricNode appIdNode : destinationNode.getChildren())
                                {
                                    // Incoming calls are grouped by the calling application's
                                    // "From" child, whose children are the calling components.
                                    final MetricNode fromComponentNode = appIdNode.getChildOfName("From");
                                    if (fromComponentNode != null)
                                    {
                                        for (final MetricNode compIdNode : fromComponentNode.getChildren())
                                        {
                                            // Without a scaffold, incoming calls are not recorded
                                            // at all, since they only feed the upstream entries.
                                            if (queryScaffold != null)
                                            {
                                                // The application node's name must be numeric;
                                                // anything else throws NumberFormatException and
                                                // ends the walk.
                                                final long appId = Long.valueOf(appIdNode.getName());
                                                // The per-app map read on the next line is used
                                                // without a null check, so it depends on this call
                                                // setting up the app's entries.
                                                queryScaffold.createIfAbsentAndGetCrossAppBTAppStats(appId);
                                                Map<EntityDefinition, Collection<BTExitCallGraphStats>> subEntryVsExitCallStats = queryScaffold.appIdVsExitCallStats.get(appId);
                                                // The calling component becomes the sub-entry key,
                                                // so incoming calls are grouped per calling
                                                // component within each application.
                                                final EntityDefinition subEntry = FlowMapService.getEntityDefForFlowMapEntity(flowMapService.getEntityForMetricPathComponent(compIdNode.getName(), true, false));
                                                Collection<BTExitCallGraphStats> exitCallStats = subEntryVsExitCallStats.get(subEntry);
                                                if (exitCallStats == null)
                                                {
                                                    exitCallStats = new ArrayList<BTExitCallGraphStats>();
                                                    subEntryVsExitCallStats.put(subEntry, exitCallStats);
                                                }
                                                // The created stats carry the local component's id
                                                // and the calling component's metrics.
                                                exitCallStats.add(handleCrossAppBTExitCallSourceMetricNode(appIdNode, compIdNode, exitPointCall, queryScaffold, srcCompId));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else if ("ExApp".equals(destinationNode.getName()))
                        {
                            // "ExApp" destinations are federated applications, identified by their
                            // registered id in the node name.
                            for (final MetricNode appIdNode : destinationNode.getChildren())
                            {
                                if (toOrFromCategoryNode.getName().equals("To"))
                                {
                                    final String federatedAppRegisteredId = appIdNode.getName();
                                    final BTExitCallGraphStats stats = handleBTExitCallFederatedDestinationMetricNode(appIdNode, exitPointCall, queryScaffold, federatedAppRegisteredId);
                                    if (stats != null)
                                    {
                                        allExitCallStats.add(stats);
                                    }
                                }
                                else
                                {
                                    // Incoming federated calls sit under "From" then "ExComp",
                                    // whose children are the calling components; a missing level
                                    // skips the application.
                                    final String federatedAppRegisteredId = appIdNode.getName();
                                    MetricNode fromComponentNode = appIdNode.getChildOfName("From");
                                    fromComponentNode = fromComponentNode == null ? null : fromComponentNode.getChildOfName("ExComp");

                                    if (fromComponentNode != null)
                                    {
                                        for (final MetricNode compIdNode : fromComponentNode.getChildren())
                                        {
                                            if (queryScaffold != null)
                                            {
                                                // The map is read by the numeric id parsed from the
                                                // name, while the app stats above are created with
                                                // the string form of the same id.
                                                long registeredFedAppId = Long.valueOf(appIdNode.getName());
                                                queryScaffold.createIfAbsentAndGetFederatedAppBTAppStats(federatedAppRegisteredId);
                                                Map<EntityDefinition, Collection<BTExitCallGraphStats>> subEntryVsExitCallStats = queryScaffold.accountAppIdVsExitCallStats.get(registeredFedAppId);

                                                // The calling federated component's node name must
                                                // be numeric; it becomes the sub-entry key.
                                                final EntityDefinition subEntry = new EntityDefinition(EntityType.FEDERATED_COMPONENT, Long.parseLong(compIdNode.getName()));
                                                Collection<BTExitCallGraphStats> exitCallStats = subEntryVsExitCallStats.get(subEntry);
                                                if (exitCallStats == null)
                                                {
                                                    exitCallStats = new ArrayList<BTExitCallGraphStats>();
                                                    subEntryVsExitCallStats.put(subEntry, exitCallStats);
                                                }

                                                exitCallStats.add(handleFederatedAppBTExitCallSourceMetricNode(compIdNode, exitPointCall, queryScaffold, srcCompId));
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        else
                        {
                            // Any other destination is an ordinary backend or tier; its stats are
                            // flagged incoming when they sit under "From".
                            final boolean isIncomingExitCall = toOrFromCategoryNode.getName().equals("From");
                            // Check if the destination is known and thereby can be converted to a dependent node
                            final BTExitCallGraphStats stats = handleBTExitCallDestinationMetricNode(destinationNode, exitPointCall, queryScaffold, false);
                            if (stats != null)
                            {
                                stats.setIncomingExitCall(isIncomingExitCall);

                                allExitCallStats.add(stats);
                            }
                        }
                    }
                }

                // Adds this exit type's stats to the result and registers each one as a snapshot
                // key.
                for (BTExitCallGraphStats exitCallGraphStat : allExitCallStats)
                {
                    exitCalls.add(exitCallGraphStat);
                    if (queryScaffold != null)
                    {
                        queryScaffold.nodeStatsVsActualCopyPerfStats.put(exitCallGraphStat, null);
                    }
                }
            }
        }

        return exitCalls;
    }

    /**
     * Builds stats for one destination of an exit call. Destinations that cannot be resolved give
     * null. Otherwise the destination's metrics are registered, and the method descends into the
     * first component below it. That component must match the destination's id.
     */
    private BTExitCallGraphStats handleBTExitCallDestinationMetricNode(final MetricNode destinationNode, TransactionExitPointCall exitPointCall, BTFlowMapQueryScaffold queryScaffold, final boolean isApp)
    {
        final Optional<TransactionFlowItemIdentifier> toComponentId = flowMapService.getFlowItemIdentifier(destinationNode.getName(), isApp);

        if (!toComponentId.isPresent())
        {
            // Without an identifier the destination cannot be added as a dependent for this exit point
            return null;
        }

        final BTExitCallGraphStats exitCallStats;
        // Application destinations use the cross-app stats type and are also collected in the
        // scaffold, so their extra info can be filled after the query.
        if (isApp)
        {
            final BTCrossAppExitCallStats tmpStats = new BTCrossAppExitCallStats();
            if (queryScaffold != null)
            {
                queryScaffold.crossAppExitCallStats.add(tmpStats);
            }
            exitCallStats = tmpStats;
        }
        else
        {
            exitCallStats = new BTExitCallGraphStats();
        }
        exitCallStats.setExitPointCall(exitPointCall);

        exitCallStats.setIdentifier(toComponentId.get());

        final PerformanceStats perfStats = PerformanceStats.createEmptyStats();
        exitCallStats.setStats(perfStats);
        final PerformanceStats baselineStats = PerformanceStats.createEmptyStats();
        exitCallStats.setBaselineStats(baselineStats);
        final List<MetricProto.Metric> metrics = destinationNode.getMetrics();

        if (queryScaffold != null)
        {
            FlowMapService.addMetricMetadataToFlowMapQueryList(queryScaffold.metricInfos, metrics, perfStats, baselineStats);
        }
        // Marks whether an average-response-time metric exists for this node, judged by metric
        // name suffix.
        perfStats.setArtDefined(hasARTMetric(metrics));
        exitCallStats.setPath(getPath(destinationNode));

        final Collection<MetricNode> compCategoryNodes = destinationNode.getChildren();
        // A leaf destination, such as a backend with no component below it, has no component
        // stats.
        if (compCategoryNodes.isEmpty())
        {
            return exitCallStats;
        }

        // Skip to the next level and pass the first component node, which is required for this exit call
        exitCallStats.setComponentStats(handleBTComponentMetricNode(compCategoryNodes.iterator().next(), queryScaffold, toComponentId.get()));
        // Only the first child is used; passing the destination id makes a mismatched component
        // come back as null component stats.
        return exitCallStats;
    }

    /**
     * Builds exit-call stats for a call into a federated application. The account info is resolved
     * from the registered id, and the identifier and display name are built from it. The node's
     * metrics are registered, but unlike ordinary destinations it never descends into components.
     */
    private BTExitCallGraphStats handleBTExitCallFederatedDestinationMetricNode(final MetricNode destinationNode, final TransactionExitPointCall exitPointCall,
                                                                                final BTFlowMapQueryScaffold queryScaffold, final String federatedAppExtEntityId)
    {
        final FederationResolvedExternalMetadata federatedAccountMetadata = flowMapService.extractFederatedAccountInfo(federatedAppExtEntityId);

        if (federatedAccountMetadata == null)
        {
            // The exception propagates out of the walk and fails the whole request.
            throw new IllegalArgumentException("Failed to extract Federated account info from external App registration Id: " + federatedAppExtEntityId);
        }

        final String federatedAccountKey = federatedAccountMetadata.getFederatedEntityId();
        final String federatedAccountName = flowMapService.constructFederatedEntityName(EntityType.FEDERATED_ACCOUNT, Long.toString(federatedAccountMetadata.getId()));
        final String federatedAccountAndApplication = flowMapService.constructFederatedEntityName(EntityType.FEDERATED_APPLICATION, federatedAppExtEntityId);

        // The registered id must be numeric; it becomes the federated application's entity id.
        final FederatedTransactionFlowItemIdentifier txFlowAppId =
                new FederatedTransactionFlowItemIdentifier(
                        new EntityDefinition(EntityType.FEDERATED_APPLICATION, Long.parseLong(federatedAppExtEntityId)),
                        federatedAccountKey, federatedAccountName);

        final BTFederatedAppExitCallStats exitCallStats = new BTFederatedAppExitCallStats();
        if (queryScaffold != null)
        {
            // Collected so that federated extra info can be filled once the walk is done.
            queryScaffold.federatedAppExitCallStats.add(exitCallStats);
        }
        exitCallStats.setExitPointCall(exitPointCall);
        exitCallStats.setIdentifier(txFlowAppId);
        exitCallStats.setAppName(federatedAccountAndApplication);

        final PerformanceStats perfStats = PerformanceStats.createEmptyStats();
        exitCallStats.setStats(perfStats);
        final PerformanceStats baselineStats = PerformanceStats.createEmptyStats();
        exitCallStats.setBaselineStats(baselineStats);
        final List<MetricProto.Metric> metrics = destinationNode.getMetrics();


        if (queryScaffold != null)
        {
            FlowMapService.addMetricMetadataToFlowMapQueryList(queryScaffold.metricInfos, metrics, perfStats, baselineStats);
        }
        perfStats.setArtDefined(hasARTMetric(metrics));
        exitCallStats.setPath(getPath(destinationNode));
        return exitCallStats;
    }

    /**
     * Builds the stats for one component of another application that calls into this transaction.
     * The identifier is the local component receiving the call, while the metrics come from the
     * calling component's node. An unresolvable calling application gives null.
     */
    private BTExitCallGraphStats handleCrossAppBTExitCallSourceMetricNode(final MetricNode sourceAppNode, final MetricNode sourceCompNode, final TransactionExitPointCall exitPointCall, BTFlowMapQueryScaffold queryScaffold, final TransactionFlowItemIdentifier srcCompId)
    {
        final Optional<TransactionFlowItemIdentifier> fromAppId = flowMapService.getFlowItemIdentifier(sourceAppNode.getName(), true);
        if (!fromAppId.isPresent())
        {
            // Without an identifier the cross app node cannot be added as a source for this exit point
            return null;
        }

        final BTExitCallGraphStats exitCallStats = new BTExitCallGraphStats();
        exitCallStats.setExitPointCall(exitPointCall);
        // The local component id is used, so upstream stats point at the component in this
        // transaction that the call reaches.
        exitCallStats.setIdentifier(srcCompId);

        final PerformanceStats perfStats = PerformanceStats.createEmptyStats();
        exitCallStats.setStats(perfStats);
        final PerformanceStats baselineStats = PerformanceStats.createEmptyStats();
        exitCallStats.setBaselineStats(baselineStats);
        final List<MetricProto.Metric> metrics = sourceCompNode.getMetrics();

        if (queryScaffold != null)
        {
            FlowMapService.addMetricMetadataToFlowMapQueryList(queryScaffold.metricInfos, metrics, perfStats, baselineStats);
        }
        perfStats.setArtDefined(hasARTMetric(metrics));
        exitCallStats.setPath(getPath(sourceCompNode));
        return exitCallStats;
    }
    /**
     * The federated counterpart of the cross-app source handler, but with no resolution check, so
     * it always returns stats.
     */
    private BTExitCallGraphStats handleFederatedAppBTExitCallSourceMetricNode(final MetricNode sourceCompNode, final TransactionExitPointCall exitPointCall, BTFlowMapQueryScaffold queryScaffold, final TransactionFlowItemIdentifier srcCompId)
    {
        final BTExitCallGraphStats exitCallStats = new BTExitCallGraphStats();
        exitCallStats.setExitPointCall(exitPointCall);
        exitCallStats.setIdentifier(srcCompId);

        final PerformanceStats perfStats = PerformanceStats.createEmptyStats();
        exitCallStats.setStats(perfStats);
        final PerformanceStats baselineStats = PerformanceStats.createEmptyStats();
        exitCallStats.setBaselineStats(baselineStats);
        final List<MetricProto.Metric> metrics = sourceCompNode.getMetrics();

        if (queryScaffold != null)
        {
            FlowMapService.addMetricMetadataToFlowMapQueryList(queryScaffold.metricInfos, metrics, perfStats, baselineStats);
        }
        perfStats.setArtDefined(hasARTMetric(metrics));
        exitCallStats.setPath(getPath(sourceCompNode));
        return exitCallStats;
    }

    /**
     * Scans children named "Th" and builds stats for each thread-task id below them, registering
     * each as a snapshot key. Thread tasks can nest, since each task node is scanned again for its
     * own children.
     */
    private Collection<BTThreadTaskCallGraphStats> handleBTThreadTaskMetricNodes(final Collection<MetricNode> childNodes, BTFlowMapQueryScaffold queryScaffold, final TransactionFlowItemIdentifier srcCompId)
    {
        final Collection<BTThreadTaskCallGraphStats> threadTasks = new LinkedList<BTThreadTaskCallGraphStats>();

        if (childNodes == null)
        {
            return threadTasks;
        }

        for (final MetricNode threadTaskNode : childNodes)
        {
            if (!threadTaskNode.getName().equals("Th"))
            {
                continue;
            }

            final Collection<MetricNode> threadTaskIdNodes = threadTaskNode.getChildren();
            for (final MetricNode threadTaskIdNode : threadTaskIdNodes)
            {
                // Thread tasks keep the source component's id, so exit calls found inside them are
                // attributed to that component.
                final BTThreadTaskCallGraphStats threadTaskGraphStat = handleBTThreadTaskIdMetricNode(threadTaskIdNode, queryScaffold, srcCompId);
                if (threadTaskGraphStat != null)
                {
                    threadTasks.add(threadTaskGraphStat);
                    if (queryScaffold != null)
                    {
                        queryScaffold.nodeStatsVsActualCopyPerfStats.put(threadTaskGraphStat, null);
                    }
                }
            }
        }
        return threadTasks;
    }

    /**
     * Builds stats for one thread task. The node name must be numeric because it is parsed as the
     * task id. The task's exit calls are all marked asynchronous, and nested tasks are handled by
     * recursion.
     */
    private BTThreadTaskCallGraphStats handleBTThreadTaskIdMetricNode(final MetricNode threadTaskNode, BTFlowMapQueryScaffold queryScaffold, final TransactionFlowItemIdentifier srcCompId)
    {
        final TransactionFlowItemIdentifier threadTaskId =
                new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.THREAD_TASK, Long.valueOf(threadTaskNode.getName())));
        final BTThreadTaskCallGraphStats threadTaskStats = new BTThreadTaskCallGraphStats();
        threadTaskStats.setIdentifier(threadTaskId);

        final PerformanceStats perfStats = PerformanceStats.createEmptyStats();
        threadTaskStats.setStats(perfStats);
        final PerformanceStats baselineStats = PerformanceStats.createEmptyStats();
        threadTaskStats.setBaselineStats(baselineStats);
        final List<MetricProto.Metric> metrics = threadTaskNode.getMetrics();
        if (queryScaffold != null)
        {
            FlowMapService.addMetricMetadataToFlowMapQueryList(queryScaffold.metricInfos, metrics, perfStats, baselineStats);
        }
        perfStats.setArtDefined(hasARTMetric(metrics));
        threadTaskStats.setPath(getPath(threadTaskNode));

        final Collection<MetricNode> childNodes = threadTaskNode.getChildren();
        // True forces each exit call below the task to be asynchronous, so none of them get a self
        // time later.
        threadTaskStats.setExitCallStats(handleBTExitCallMetricNodes(childNodes, queryScaffold, srcCompId, true));
        threadTaskStats.setThreadTaskStats(handleBTThreadTaskMetricNodes(childNodes, queryScaffold, srcCompId));
        return threadTaskStats;
    }

    /**
     * Keeps the stall, slow and very-slow count metrics, matched by short name, in the order they
     * appear. Null entries are skipped, and the scan stops once three have been kept, so repeated
     * names could fill the list early.
     */
    private List<MetricProto.Metric> getCaptureRequestMetricMetadata(List<MetricProto.Metric> metrics)
    {
        final int maxNumMetricsToCollect = 3;
        List<MetricProto.Metric> stateMetrics = new ArrayList<MetricProto.Metric>(maxNumMetricsToCollect);

        for (MetricProto.Metric metric : metrics)
        {
            if (metric == null)
            {
                continue;
            }

            final String metricName = MetricEntity.getShortName(metric.getName());
            if (metricName.equals(CaptureRequestMetricType.STALL_COUNT.getMetricName()) ||
                    metricName.equals(CaptureRequestMetricType.NUMBER_OF_SLOW.getMetricName()) ||
                    metricName.equals(CaptureRequestMetricType.NUMBER_OF_VERY_SLOW.getMetricName()))
            {
                stateMetrics.add(metric);
            }
            // Checked after every metric, including ones that did not match, so the loop ends as
            // soon as the third match is added.
            if (stateMetrics.size() == maxNumMetricsToCollect) { break; }
        }

        return stateMetrics;
    }

    /**
     * Wraps every metric whose short name maps to an extra request metric type; a type lookup of
     * null means the name is not one of them.
     */
    private List<MetricWrapperForFlowMapQueries> getExtraRequestMetricMetadata(final List<MetricProto.Metric> metrics)
    {
        final List<MetricWrapperForFlowMapQueries> infos = new ArrayList<MetricWrapperForFlowMapQueries>(ExtraRequestMetricType.values().length);

        for (final MetricProto.Metric metric : metrics)
        {
            final ExtraRequestMetricType type = ExtraRequestMetricType.getTypeByMetricName(MetricEntity.getShortName(metric.getName()));
            if (type != null)
            {
                infos.add(new MetricWrapperForFlowMapQueries(metric.getId(), type, null, null));
            }
        }

        return infos;
    }

    /**
     * For each upstream application, turns each sub-entry's incoming exit-call stats into
     * exit-point stats and reduces them through the statistics helper. Only non-empty results are
     * attached, and applications that end up with no exit-point stats are left out.
     */
    private Collection<CrossAppBTFlowMapAppEntry> getCrossAppBTFlowMapAppEntryDetails(final BTFlowMapQueryScaffold queryScaffold)
    {
        final Collection<CrossAppBTFlowMapAppEntry> upstreamApps = new ArrayList<CrossAppBTFlowMapAppEntry>();
        for (final Map.Entry<Long, Map<EntityDefinition, Collection<BTExitCallGraphStats>>> appVsExitStatEntry : queryScaffold.appIdVsExitCallStats.entrySet())
        {
            // The entry was created during the walk, before the per-app exit map was filled, so it
            // exists for every key iterated here.
            final CrossAppBTFlowMapAppEntry appEntry = queryScaffold.appIdVsApplicationStats.get(appVsExitStatEntry.getKey());
            for (final Map.Entry<EntityDefinition, Collection<BTExitCallGraphStats>> subEntryVsExitStats : appVsExitStatEntry.getValue().entrySet())
            {
                Collection<BTExitPointStats> exitPointStats = btFlowMapStatistics.reduceBTExitPointStats(btFlowMapStatistics.convertBTExitCGSToBTExitPS(subEntryVsExitStats.getValue()));
                if (!exitPointStats.isEmpty())
                {
                    appEntry.addExitStatsForSubEntry(exitPointStats, subEntryVsExitStats.getKey());
                }
            }
            if (appEntry.hasExitPointStats())
            {
                upstreamApps.add(appEntry);
            }
        }

        return upstreamApps;
    }

    /**
     * Computes self times and prunes zero-call nodes, recursing through exit calls into their
     * components. The divisor stays the starting component's call count at every depth. Component
     * self time is (ART*NoC minus the exit-call totals)/numberOfCalls. For example, 100 ms over 10
     * calls with exits 20 ms×10 and 50 ms×4 gives (1000-400)/10 = 60 ms. Thread tasks are left as
     * they are.
     */
    private BTComponentCallGraphStats reduceCallGraphStatsByNoC(final BTComponentCallGraphStats compCallGraph, final float numberOfCalls)
    {
        if (compCallGraph == null)
        {
            return null;
        }
        final boolean isManaged = compCallGraph.isManaged();
        final PerformanceStats compCallGraphPerfStats = compCallGraph.getStats();
        final float compNoC = compCallGraphPerfStats.getNumberOfCalls().getValue();
        // Returning null removes the component from its parent exit call, because the caller
        // stores this result as the exit's component stats. Unmanaged components are kept even
        // without calls.
        if (compNoC <= 0 && isManaged)
        {
            // We want to prevent the call graph containing a component which had no operations done on it
            return null;
        }
        final BTExitCallGraphStats[] exitCallStats = compCallGraph.getExitCallStats();
        final Collection<BTExitCallGraphStats> reducedExitStats = new ArrayList<BTExitCallGraphStats>(exitCallStats.length);
        float totalTimeOnExitCalls = 0f;
        for (final BTExitCallGraphStats exitStats : exitCallStats)
        {
            final PerformanceStats exitPerfStats = exitStats.getStats();
            final float exitCallNoC = exitPerfStats.getNumberOfCalls().getValue();
            final float exitCallART = exitPerfStats.getAverageResponseTime().getValue();
            // Zero-call exits are dropped only under managed components; under unmanaged ones they
            // stay in the result.
            if (exitCallNoC <= 0 && isManaged)
            {
                // We want to prevent exit point pointing to a component which has no calls on it.
                continue;
            }

            reducedExitStats.add(exitStats);

            final BTComponentCallGraphStats exitCallComponentStats = exitStats.getComponentStats();
            // Recursion runs before the ART check, so downstream components are still reduced when
            // this exit's ART is unusable.
            exitStats.setComponentStats(reduceCallGraphStatsByNoC(exitCallComponentStats, numberOfCalls));

            // The negated comparison also rejects NaN, so such exits are kept but add nothing to
            // the time total.
            if (!(exitCallART >= 0))
            {
                continue;
            }
            final float totalExitCallART = exitCallART * exitCallNoC;
            totalTimeOnExitCalls += totalExitCallART;

            // Only synchronous exits with a managed downstream component get a self time. For
            // example, 50 ms×4 calls with the component at 40 ms×4 gives (200-160)/10 = 4 ms over
            // 10 transactions.
            if (exitStats.getExitPointCall().isSynchronous())
            {
                if (exitCallComponentStats != null && exitCallComponentStats.isManaged())
                {
                    final PerformanceStats exitCallCompPerfStats = exitCallComponentStats.getStats();
                    exitStats.setSelfTimeTaken((totalExitCallART - (exitCallCompPerfStats.getAverageResponseTime().getValue() * exitCallCompPerfStats.getNumberOfCalls().getValue()))
                            / numberOfCalls);
                    // A negative self time is stored but flagged as not to be considered.
                    exitStats.setConsiderSelfTime(exitStats.getSelfTimeTaken() >= 0);
                }
            }
        }
        if (isManaged)
        {
            // Only managed components get a self time, since only they have their own metrics to
            // subtract from.
            compCallGraph.setSelfTimeTaken(((compCallGraphPerfStats.getAverageResponseTime().getValue() * compNoC) - totalTimeOnExitCalls) / numberOfCalls);
            compCallGraph.setConsiderSelfTime(compCallGraph.getSelfTimeTaken() >= 0);
        }
        // Replaces the exit calls with the filtered ones, keeping their original order.
        compCallGraph.setExitCallStats(reducedExitStats.toArray(new BTExitCallGraphStats[reducedExitStats.size()]));
        return compCallGraph;
    }

    // Scales cumulative response times down to time per transaction
    private void reduceCummulateCallGraphARTPerTransaction(final BTComponentCallGraphStats compCallGraph, final int noOfCallsPerTransaction)
    {
        // Scales the stats in place to time per transaction by turning ART into total time,
        // ART*NoC, divided by the transaction count. It walks exit calls and their components
        // recursively, but not thread tasks.
        if (compCallGraph == null)
        {
            return;
        }
        final PerformanceStats compStats = compCallGraph.getStats();
        final PerformanceValue compART = compStats.getAverageResponseTime();
        // The root is scaled by its own truncated call count, so its ART stays about the same;
        // only the other nodes change meaningfully.
        compART.setValue(compART.getValue() * compStats.getNumberOfCalls().getValue() / noOfCallsPerTransaction);

        for (final BTExitCallGraphStats exitCallGraph : compCallGraph.getExitCallStats())
        {
            final PerformanceStats exitStats = exitCallGraph.getStats();
            final PerformanceValue exitART = exitStats.getAverageResponseTime();
            exitART.setValue(exitART.getValue() * exitStats.getNumberOfCalls().getValue() / noOfCallsPerTransaction);
            // Components below exit calls are scaled with the same transaction count, so every
            // level ends up per transaction.
            reduceCummulateCallGraphARTPerTransaction(exitCallGraph.getComponentStats(), noOfCallsPerTransaction);
        }
    }

    /**
     * Gives the metric path of the node: the first metric's full name cut at its last '|', for
     * example "A|B|Calls per Minute" gives "A|B".
     */
    private String getPath(MetricNode componentNode)
    {
        final List<MetricProto.Metric> metrics = componentNode.getMetrics();
        if (metrics.isEmpty())
        {
            // Nodes without metrics, such as unmanaged components, have no path.
            return null;
        }
        final String fullName = metrics.get(0).getName();

        return fullName.substring(0, fullName.lastIndexOf("|"));
    }

    /**
     * Checks by name suffix whether any metric is the average response time; an empty list gives
     * false.
     */
    private boolean hasARTMetric(List<MetricProto.Metric> metrics)
    {
        for (MetricProto.Metric metric : metrics)
        {
            if (metric.getName().endsWith(BTMetricType.AVERAGE_RESPONSE_TIME.getMetricName()))
            {
                return true;
            }
        }

        return false;
    }

}
