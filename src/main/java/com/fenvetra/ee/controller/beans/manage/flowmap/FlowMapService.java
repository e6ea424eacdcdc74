/*
 * Turns the metric tree of an application into a query plan for its flow map, and later evaluates
 * the queried numbers. getAppSummaryMetricNodes fetches metric nodes for the application, its
 * components and its backends. prepareAppFlowMapMetricQueriesFromMetricTree then walks those nodes
 * through the component, exit-call, cross-application, federated-application and thread-task
 * categories. For each node it creates zeroed PerformanceStats holders, links them into an
 * AppFlowMapQueryScaffold and queues each metric id against the holder it will fill. Node names in
 * the tree are numeric ids or backend tokens, resolved through the application, component, backend
 * and federation managers; other helpers compare filled stats with baselines, prune thread and
 * exit stats that have no calls, and summarize application or component performance.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.apm.flowmap.api.BaselineQueryStatus;
import com.appdynamics.apm.flowmap.api.MetricWrapperForFlowMapQueries;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricQueryManagerTestBean;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.IMetricType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ATransactionFlowNodePerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentCrossAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentFederatedAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentThreadStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionStats;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IBackendMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.controller.entity.MetricTypeFactory;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class with common functionality between Flow Maps operations.
 * 
 */
public class FlowMapService {

    /**
     * Ordinary logger, used for debug traces of skipped nodes and for lookup failures.
     */
    private static final Logger log = LoggerFactory.getLogger(FlowMapService.class);

    /**
     * Logger obtained from RepetitiveMessageLogManager; it carries only the warning about a
     * cross-application node that lacks a "From" category, which can recur for many nodes on each
     * flow map request.
     */
    private static final Logger repetitiveLogger = RepetitiveMessageLogManager.getLogger(FlowMapService.class.getName());

    /**
     * Each character is a separate delimiter for StringTokenizer, so a name shaped like
     * {agentType}[{backendId}] splits into exactly two tokens: "{X}[42]" gives "X" and "42".
     */
    private static final String UNRESOLVED_COMPONENT_DELIMITERS = "{}[]";

    /**
     * System property name that can override the minimum calls per minute needed before live stats
     * are compared against a baseline.
     */
    private static final String MINIMUM_CPM_BASELINE_COMPARISON_PROPERTY = "minimum.cpm.baseline.comparison";

    /**
     * Read once when the class is initialized. Integer.getInteger falls back to 20 when the
     * property is absent or not a valid integer, so setting the property to 50 raises the
     * threshold for both the live and the baseline calls-per-minute checks.
     */
    private static final int minimumCpMForBaselineComparison = Integer.getInteger(MINIMUM_CPM_BASELINE_COMPARISON_PROPERTY,
            20);

    /**
     * Used to look up a tier by component id, so that component nodes owned by another application
     * are skipped.
     */
    private final IMetadataCache metadataCache;

    /**
     * Runs the application-level metric queries in setPerformanceStats.
     */
    private final IApplicationPerformanceService applicationPerformanceService;

    /**
     * Resolves numeric exit-type node names to custom exit point definitions.
     */
    private final IBackendMatchPointConfigManagerInternal backendMgr;

    /**
     * Resolves numeric node names to applications for cross-application calls.
     */
    private final IApplicationManagerInternal applicationManager;

    /**
     * Resolves numeric node names to components, and backend-call tokens to backend calls.
     */
    private final IApplicationComponentManagerInternal applicationComponentManager;

    /**
     * Source of the metric trees that the preparation methods walk.
     */
    private final IMetricQueryManagerInternal metricManager;

    /**
     * Resolves federated application ids to account metadata and display names.
     */
    private final IFederationEntityMetadataManagerInternal federationEntityMetadataManager;

    /**
     * Reads aggregated baseline values for a list of metric ids.
     */
    private final MetricBaselineDataReaderService baselineDataReader;

    /**
     * Supplies the readable detail text once a baseline comparison succeeds.
     */
    private final MetricBaselineService metricBaselineService;

    /**
     * @param metadataCache
     * @param backendMgr
     * @param applicationManager
     * @param applicationComponentManager
     * @param metricManager
     * @param federationEntityMetadataManager
     * @param applicationPerformanceService
     * @param baselineDataReader
     * @param metricBaselineService
     */
    @Inject FlowMapService(IMetadataCache metadataCache, IBackendMatchPointConfigManagerInternal backendMgr,
            IApplicationManagerInternal applicationManager, IApplicationComponentManagerInternal applicationComponentManager,
            IMetricQueryManagerInternal metricManager,
            IFederationEntityMetadataManagerInternal federationEntityMetadataManager,
            IApplicationPerformanceService applicationPerformanceService, MetricBaselineDataReaderService baselineDataReader,
            MetricBaselineService metricBaselineService) {
        // Guice supplies the dependencies through the @Inject constructor. None is checked for
        // null here, so a missing one surfaces only when the method that uses it runs.
        this.metadataCache = metadataCache;
        this.backendMgr = backendMgr;
        this.baselineDataReader = baselineDataReader;
        this.applicationManager = applicationManager;
        this.applicationComponentManager = applicationComponentManager;
        this.metricManager = metricManager;
        this.federationEntityMetadataManager = federationEntityMetadataManager;
        this.applicationPerformanceService = applicationPerformanceService;
        this.metricBaselineService = metricBaselineService;
    }

    /**
     * Utility to convert a metric proto to a MetricWrapperForFlowMapQueries.
     * 
     * @param metricsToQuery
     * @param metricsToAdd
     * @param sharedDestinationForMetricData
     * @param sharedDestinationForBaselineData
     */
    public static void addMetricMetadataToFlowMapQueryList(List<MetricWrapperForFlowMapQueries> metricsToQuery,
            List<MetricProto.Metric> metricsToAdd, PerformanceStats sharedDestinationForMetricData,
            PerformanceStats sharedDestinationForBaselineData) {

        // Set once a BTMetricType metric of the average response time type is registered; when
        // set, the plain call and error count fallbacks below are suppressed.
        boolean artDefined = false;

        // Holds the last metric whose short name is exactly "Number of Calls" and that the factory
        // did not map to a BTMetricType. It is used only when no average response time metric is
        // present.
        MetricProto.Metric numberOfCallsMetric = null;

        MetricProto.Metric numberOfErrorsMetric = null;

        // With a shared destination, every registered metric writes into one PerformanceStats.
        // With null, each registered metric gets its own fresh empty stats, which are then
        // reachable only through the wrapper added to metricsToQuery.
        PerformanceStats metricDataDest = sharedDestinationForMetricData;

        boolean useNewPerfStatsForEachMetric = false;

        if (metricDataDest == null) {
            useNewPerfStatsForEachMetric = true;
        }

        for (MetricProto.Metric metric : metricsToAdd) {

            // The short name derived from the full metric path is all that decides how the metric
            // is handled below.
            String metricShortName = MetricEntity.getShortName(metric.getName());

            IMetricType type = MetricTypeFactory.getTypeByMetricName(metricShortName);

            // Metrics that map to neither a BTMetricType nor one of the two count names are
            // ignored and never queried.
            if (type instanceof BTMetricType) {

                if (useNewPerfStatsForEachMetric) {
                    // A fresh stats object per metric is created only when no shared destination
                    // was supplied.
                    metricDataDest = PerformanceStats.createEmptyStats();
                }

                // we will obtain metric data and store it in performance
                // stats (sharedDestinationForMetricData) object.

                metricsToQuery.add(new MetricWrapperForFlowMapQueries(metric.getId(), type, metricDataDest,
                        sharedDestinationForBaselineData));

                ((BTMetricType) type).setValueOnPerformanceStatsForType(new MetricData(metric.getId()),
                        metricDataDest, true);

                // Example: if the list holds an average response time metric and a "Number of
                // Calls" metric that is not a BTMetricType, only the first is queried. artDefined
                // becomes true, so the fallback block is skipped.
                if (type == BTMetricType.AVERAGE_RESPONSE_TIME) {
                    artDefined = true;
                }
            } else if (metricShortName.equals("Number of Calls")) {
                numberOfCallsMetric = metric;

            } else if (metricShortName.equals("Number of Errors")) {
                numberOfErrorsMetric = metric;
            }
        }

        // Fallback for metric sets with no average response time. The plain call and error
        // counters are registered by their short name string instead of a type, and each metric id
        // is stored on the matching field of the destination. If several metrics share a short
        // name, only the last one seen is used.
        if (!artDefined) {
            if (numberOfCallsMetric != null) {
                if (useNewPerfStatsForEachMetric) {
                    metricDataDest = PerformanceStats.createEmptyStats();
                }
                metricsToQuery.add(new MetricWrapperForFlowMapQueries(numberOfCallsMetric.getId(), MetricEntity
                        .getShortName(numberOfCallsMetric.getName()), metricDataDest, sharedDestinationForBaselineData));

                // Records the id on the destination field it fills. With a per-metric destination
                // this is the freshly created stats, not one shared with other entries.
                metricDataDest.getNumberOfCalls().setMetricId(numberOfCallsMetric.getId());
            }

            if (numberOfErrorsMetric != null) {
                if (useNewPerfStatsForEachMetric) {
                    metricDataDest = PerformanceStats.createEmptyStats();
                }
                metricsToQuery.add(new MetricWrapperForFlowMapQueries(numberOfErrorsMetric.getId(), MetricEntity
                        .getShortName(numberOfErrorsMetric.getName()), metricDataDest, sharedDestinationForBaselineData));

                metricDataDest.getNumberOfErrors().setMetricId(numberOfErrorsMetric.getId());
            }
        }
    }

    /**
     * Returns the MetricNode for various detail tabs for the application summary flow maps. If
     * includeResolvedBackendStatsForComponents = true and componentIds is not empty, resolved backend stats will be
     * included under a separate resolved backends node.
     * 
     * @param applicationId
     * @param componentIds
     * @param unresolvedBackends
     * @param includeResolvedBackendStatsForComponents
     * @return AppFlowMapMetricNodes
     */
    AppFlowMapMetricNodes getAppSummaryMetricNodes(long applicationId, Collection<Long> componentIds,
            Collection<UnresolvedBackendCallInfoEntity> unresolvedBackends, boolean includeResolvedBackendStatsForComponents) {

        // Collects the application, each component id and each unresolved backend id as entity
        // definitions that scope the overall-performance metric tree.
        Set<MemoryEfficientEntityDefinition> mcme = getMetricConfigMapEntitiesForAppSummary(applicationId, componentIds,
                unresolvedBackends);

        // create copies of the entity definitions
        Set<MemoryEfficientEntityDefinition> entityDefinitions = new HashSet<MemoryEfficientEntityDefinition>(mcme.size());

        // Each definition is rebuilt from its type and id into this method's own set. That set is
        // the one cleared and refilled below for the backend queries, while mcme itself is left
        // untouched.
        for (IEntityDefinition ied : mcme) {
            entityDefinitions.add(new MemoryEfficientEntityDefinition(ied.getEntityType(), ied.getEntityId()));
        }

        // Overall application performance tree under the application metrics prefix, limited to
        // the entities just collected.
        MetricNode appMetricNode = metricManager.getMetricNode(applicationId,
                BusinessTransactionMetrics.APPLICATION_METRICS_PREFIX, MetricTreeRootType.OVERALL_APP_PERF,
                entityDefinitions);

        MetricNode resolvedBackendsMetricNode = null;
        MetricNode unResolvedBackendsMetricNode = null;

        // This query is scoped to component definitions only. It is skipped, leaving the node
        // null, when resolved backend stats are not requested or when there are no components.
        if (includeResolvedBackendStatsForComponents && !componentIds.isEmpty()) {
            // The same set object is reused for each query, so it is emptied before being refilled
            // with the next scope.
            entityDefinitions.clear();

            for (Long componentId : componentIds) {
                entityDefinitions.add(new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT, componentId));
            }

            resolvedBackendsMetricNode = metricManager.getMetricNode(applicationId,
                    BusinessTransactionMetrics.BACKENDS_METRICS_PREFIX, MetricTreeRootType.BACKENDS, entityDefinitions);
        }

        // Unresolved backends get their own query under the same backends prefix and root, scoped
        // to backend definitions. With none, the node stays null.
        if (!unresolvedBackends.isEmpty()) {
            entityDefinitions.clear();

            for (UnresolvedBackendCallInfoEntity backend : unresolvedBackends) {
                entityDefinitions.add(new MemoryEfficientEntityDefinition(EntityType.BACKEND, backend.getId()));
            }

            unResolvedBackendsMetricNode = metricManager.getMetricNode(applicationId,
                    BusinessTransactionMetrics.BACKENDS_METRICS_PREFIX, MetricTreeRootType.BACKENDS, entityDefinitions);
        }

        // Either backend node may be null; prepareAppFlowMapMetricQueriesFromMetricTree checks for
        // that before using them.
        return new AppFlowMapMetricNodes(appMetricNode, resolvedBackendsMetricNode, unResolvedBackendsMetricNode);
    }

    /**
     * Takes app metric nodes obtained and converts them into metric query objects.
     * 
     * @param application
     * @param metricNodesWrapper
     * @return
     */
    AppFlowMapQueryScaffold prepareAppFlowMapMetricQueriesFromMetricTree(ApplicationEntity application,
            AppFlowMapMetricNodes metricNodesWrapper) {
        // The three nodes come from getAppSummaryMetricNodes, and any of them may be null.
        MetricNode appSummaryNodes = metricNodesWrapper.getAppMetricNode();
        MetricNode resolvedBackends = metricNodesWrapper.getResolvedBackendsMetricNode();
        MetricNode unresolvedBackends = metricNodesWrapper.getUnResolvedBackendsMetricNode();

        // The scaffold starts empty and collects every query and every stats holder produced by
        // this walk.
        AppFlowMapQueryScaffold queryScaffold = new AppFlowMapQueryScaffoldImpl();

        // A missing application summary (no metric of it yet) or "Component" category is treated as
        // no component nodes.
        MetricNode componentCategoryNode = appSummaryNodes == null ? null : appSummaryNodes.getChildOfName("Component");

        Collection<MetricNode> componentMetricNodes;

        // The list is a copy, so resolved-backend nodes can be appended without changing the
        // metric tree's own children.
        if (componentCategoryNode == null) {
            componentMetricNodes = new ArrayList<MetricNode>();
        } else {
            componentMetricNodes = new ArrayList<MetricNode>(componentCategoryNode.getChildren());
        }

        // add to component metric nodes to be processed only those resolved Backend Components that have not already been
        // discovered as app components and, hence, have values that should never be merged.
        // will be used later to update flowmap components
        if (resolvedBackends != null) {
            MetricNode resolvedBackendsCompCategory = resolvedBackends.getChildOfName("Component");

            if (resolvedBackendsCompCategory != null) {
                for (MetricNode resolvedBackendCompNode : resolvedBackendsCompCategory.getChildren()) {
                    // Example: if the application's Component category holds nodes "10" and "11"
                    // and the resolved backends category holds "11" and "12", only "12" is
                    // appended. Node "11" keeps its values from the application tree.
                    if (componentCategoryNode == null || componentCategoryNode.getChildOfName(resolvedBackendCompNode.getName()) == null) {
                        componentMetricNodes.add(resolvedBackendCompNode);
                    }
                }
            }
        }

        // Unresolved backends are handled directly here. handleComponentLevelMetricNodes would
        // skip them, because their names are not numeric.
        if (unresolvedBackends != null) {

            MetricNode unresolvedBackendsCompCategory = unresolvedBackends.getChildOfName("Component");

            if (unresolvedBackendsCompCategory != null) {

                for (MetricNode backendNode : unresolvedBackendsCompCategory.getChildren()) {
                    // Passing false for isApp resolves numeric names to components and
                    // {agentType}[{backendId}] names to backend calls. A backend that has since
                    // been resolved comes back as its component, so it has a component identifier
                    // and is skipped here.
                    Optional<TransactionFlowItemIdentifier> identifier = getFlowItemIdentifier(backendNode.getName(), false);
                    if (identifier.isPresent() && !identifier.get().isComponentIdentifier()) {
                        // TODO OPTIMIZE simplify this and the method below to not obtain ApplicationComponentStats
                        ApplicationComponentStats backendStats = queryScaffold.createIfAbsentAndGetComponentStats(identifier.get());

                        // Registers the backend's own metrics against the stats of its flow item,
                        // so it appears as a node of the map. Exit calls and thread tasks are not
                        // walked for backends.
                        addMetricMetadataToFlowMapQueryList(queryScaffold.getMetricsToQuery(), backendNode.getMetrics(),
                                backendStats.getStats(), backendStats.getBaselineStats());
                    }
                }
            }
        }

        // All component nodes, including the appended resolved backends, are processed with
        // thread-task handling turned on.
        handleComponentLevelMetricNodes(queryScaffold, componentMetricNodes, application.getId(), true);
        return queryScaffold;
    }

    /**
     * @param queryScaffold
     * @param componentMetricNodes
     * @param appId
     * @param handleThreadTaskMetrics
     */
    void handleComponentLevelMetricNodes(AppFlowMapQueryScaffold queryScaffold, Collection<MetricNode> componentMetricNodes,
            Long appId, boolean handleThreadTaskMetrics) {
        // Each node's name must be a numeric component id; any other name is skipped silently.
        for (MetricNode compMetricNode : componentMetricNodes) {

            Long componentId = AEntity.getLongValue(compMetricNode.getName());

            if (componentId == null) {
                continue;
            }

            // The tier check limits the map to components of appId. An unknown id, or a tier owned
            // by another application, is logged at debug level and skipped.
            TierProto.Tier tier = metadataCache.getTierById(componentId);

            if (tier == null || !appId.equals(tier.getAppId())) {

                if (log.isDebugEnabled()) {
                    log.debug("Invalid component id:" + componentId + " while processing the application component metrics");
                }
                continue;
            }

            TransactionFlowItemIdentifier componentIdentifier = new TransactionFlowItemIdentifier(componentId.longValue());

            // The forward exit-call branches call get on the scaffold's exit map for this
            // identifier without creating an entry first. This call must therefore come before
            // handleAppSummaryExitCallMetricNodes. The same stats object receives the component's
            // metrics, thread stats and exit stats.
            ApplicationComponentStats compStats = queryScaffold.createIfAbsentAndGetComponentStats(componentIdentifier);

            addMetricMetadataToFlowMapQueryList(queryScaffold.getMetricsToQuery(), compMetricNode.getMetrics(),
                    compStats.getStats(), compStats.getBaselineStats());

            // The component stats are passed as the caller, so the exit calls under this node take
            // the non-thread branches of the exit handlers.
            handleAppSummaryExitCallMetricNodes(compMetricNode, compStats, componentIdentifier, queryScaffold);

            // prepareAppFlowMapMetricQueriesFromMetricTree passes true. When false, the "Th"
            // category and any exit calls under thread tasks are not visited.
            if (handleThreadTaskMetrics) {
                handleAppSummaryThreadTaskMetricNodes(compMetricNode, compStats, componentIdentifier, queryScaffold);
            }
        }

    }

    /**
     * Fetches the metric node information for exit calls together with metric metadata (ID) corresponding to each metric.
     * 
     * @param componentMetricNode
     * @param callerPerformanceStats
     * @param callingComponentIdentifier
     * @param queryScaffoldToUpdate
     */
    private void handleAppSummaryExitCallMetricNodes(MetricNode componentMetricNode,
            ATransactionFlowNodePerformanceStats callerPerformanceStats, TransactionFlowItemIdentifier callingComponentIdentifier,
            AppFlowMapQueryScaffold queryScaffoldToUpdate) {
        // Expected tree below a component or thread task: "Exit Call" / exit type / direction /
        // called entity. The called entity may instead be "App" or "ExApp", followed by
        // application id nodes.
        MetricNode exitCategoryNode = componentMetricNode.getChildOfName("Exit Call");

        if (exitCategoryNode == null) {
            return;
        }

        for (MetricNode exitTypeNode : exitCategoryNode.getChildren()) {
            // An exit type that cannot be resolved yields null, and its whole subtree is skipped.
            // This covers an empty name, an unknown type name, or a custom exit point id with no
            // definition.
            TransactionExitPointCall exitType = getTransactionExitPointCall(exitTypeNode.getName());

            if (exitType == null) {
                continue;
            }

            // Handle exit call metric nodes for ToComp/FromComp
            for (MetricNode toOrFromCategoryNode : exitTypeNode.getChildren()) {
                // Only a category named exactly "To" is a forward call. Any other name, such as
                // "From", is treated as an incoming call.
                boolean isForwardCall = toOrFromCategoryNode.getName().equals("To");

                for (MetricNode calledEntityMetricNode : toOrFromCategoryNode.getChildren()) {

                    // Example: Exit Call / HTTP / To / App / 7 is a forward call to application 7.
                    // It goes to the cross-application handler once for each child of "App".
                    if ("App".equals(calledEntityMetricNode.getName())) {

                        // this is crossapp call; we handle it here separately.
                        for (MetricNode appIdNode : calledEntityMetricNode.getChildren()) {
                            handleCrossAppSummaryExitCallMetricNode(callerPerformanceStats, callingComponentIdentifier,
                                    queryScaffoldToUpdate, isForwardCall, exitType, appIdNode);
                        }
                    } else if ("ExApp".equals(calledEntityMetricNode.getName())) {
                        // this is federated app call; we handle it here separately.
                        for (MetricNode appIdNode : calledEntityMetricNode.getChildren()) {
                            handleFederatedAppSummaryExitCallMetricNode(callerPerformanceStats,
                                    callingComponentIdentifier, queryScaffoldToUpdate, isForwardCall, exitType, appIdNode);
                        }
                    } else {
                        // Any other name is a component id or a backend token, and is handled as a
                        // single edge.
                        handleSingleAppSummaryExitCallMetricNode(callerPerformanceStats, callingComponentIdentifier,
                                queryScaffoldToUpdate, isForwardCall, exitType, calledEntityMetricNode);
                    }
                }
            }
        }
    }

    /**
     * Updates the metric nodes stats for an exit call in a transaction flow.
     * 
     * @param callerPerformanceStats
     * @param callingComponentIdentifier
     * @param queryScaffoldToUpdate
     * @param isForwardCall
     * @param exitType
     * @param calledEntityIdMetricNode
     */
    private void handleSingleAppSummaryExitCallMetricNode(ATransactionFlowNodePerformanceStats callerPerformanceStats,
            TransactionFlowItemIdentifier callingComponentIdentifier, AppFlowMapQueryScaffold queryScaffoldToUpdate,
            boolean isForwardCall, TransactionExitPointCall exitType, MetricNode calledEntityIdMetricNode) {

        // false for isApp: the name is a component id or a backend token, and a resolved backend
        // is returned as its component.
        Optional<TransactionFlowItemIdentifier> calledEntityIdOptional = getFlowItemIdentifier(
                calledEntityIdMetricNode.getName(), false);

        // Names that resolve to nothing are dropped with a debug log. This covers an unknown id, a
        // bad token or a lookup failure.
        if (!calledEntityIdOptional.isPresent()) {
            if (log.isDebugEnabled()) {
                log.debug("Invalid called component id: " + calledEntityIdMetricNode.getName()
                        + " while processing the application component exit call metrics ");
            }
            return;
        }

        TransactionFlowItemIdentifier calledEntityId = calledEntityIdOptional.get();

        // Each exit edge gets its own zeroed data and baseline holders for the query list to fill;
        // they are not shared with the caller's own stats.
        ApplicationComponentExitStats compExitStats = new ApplicationComponentExitStats();

        compExitStats.setExitPointCall(exitType);

        PerformanceStats exitPerfStats = new PerformanceStats(0, 0, 0, 0, 0);

        compExitStats.setStats(exitPerfStats);

        PerformanceStats baselineStats = new PerformanceStats(0, 0, 0, 0, 0);

        compExitStats.setBaselineStats(baselineStats);

        // query/fill metric IDs
        addMetricMetadataToFlowMapQueryList(queryScaffoldToUpdate.getMetricsToQuery(), calledEntityIdMetricNode.getMetrics(),
                exitPerfStats, baselineStats);

        // Exits reached through a thread task are attached to that thread's stats. They are also
        // recorded under the top-level calling component in the thread-task exit map, whatever the
        // direction.
        if (callerPerformanceStats instanceof ApplicationComponentThreadStats) {

            addStats(callerPerformanceStats, compExitStats);

            compExitStats.setIdentifier(calledEntityId);

            // ensure we have the component stats
            queryScaffoldToUpdate.createIfAbsentAndGetComponentStats(callingComponentIdentifier);

            // This get depends on the createIfAbsentAndGetComponentStats call just above having
            // made an entry for the calling component.
            queryScaffoldToUpdate.getFlowItemIdVsThreadTaskExitStats().get(callingComponentIdentifier).add(compExitStats);

        } else {
            // Forward: an edge from the calling component to the called entity, stored under the
            // caller. handleComponentLevelMetricNodes created the caller's entry beforehand.
            if (isForwardCall) {
                compExitStats.setIdentifier(calledEntityId);

                queryScaffoldToUpdate.getFlowItemIdVsExitStats().get(callingComponentIdentifier).add(compExitStats);
            } else {
                // Incoming: the direction is reversed, so the edge is stored under the entity
                // named by the node and points at the component being walked. Example: walking
                // component 5 and finding Exit Call / HTTP / From / 7 puts an exit with identifier
                // 5 into the exit list of flow item 7.
                compExitStats.setIdentifier(callingComponentIdentifier);

                // ensure calledEntityId is present
                queryScaffoldToUpdate.createIfAbsentAndGetComponentStats(calledEntityId);

                // The lookup depends on the createIfAbsentAndGetComponentStats call just above,
                // since the called entity may not have been visited yet.
                queryScaffoldToUpdate.getFlowItemIdVsExitStats().get(calledEntityId).add(compExitStats);
            }
        }
    }

    /**
     * Handles the metric node of a cross application exit call.
     * 
     * @param callerPerformanceStats
     * @param callingComponentIdentifier
     * @param queryScaffoldToUpdate
     * @param isForwardCall
     * @param exitType
     * @param appMetricNode
     */
    private void handleCrossAppSummaryExitCallMetricNode(

    ATransactionFlowNodePerformanceStats callerPerformanceStats,
            TransactionFlowItemIdentifier callingComponentIdentifier, AppFlowMapQueryScaffold queryScaffoldToUpdate,
            boolean isForwardCall, TransactionExitPointCall exitType, MetricNode appMetricNode) {

        // true for isApp: the node name must be a numeric application id that the application
        // manager finds. Anything else is dropped with a debug log.
        Optional<TransactionFlowItemIdentifier> calledEntityId = getFlowItemIdentifier(appMetricNode.getName(), true);

        if (!calledEntityId.isPresent()) {
            if (log.isDebugEnabled()) {
                log.debug("Invalid called application id:" + appMetricNode.getName()
                        + " while processing the application component exit call metrics ");
            }
            return;
        }

        // Forward calls go to the method named Upstream, and incoming calls to the one named
        // Downstream.
        if (isForwardCall) {
            handleCrossAppSummaryExitCallForUpstream(callerPerformanceStats, callingComponentIdentifier,
                    queryScaffoldToUpdate, exitType, appMetricNode, calledEntityId.get());
        } else {
            handleCrossAppSummaryExitCallForDownstream(callerPerformanceStats, callingComponentIdentifier,
                    queryScaffoldToUpdate, exitType, appMetricNode, calledEntityId.get());
        }

    }

    /**
     * Fetches all component level metric data for the metric nodes of exit calls to cross applications in the summary flow
     * map.
     * 
     * @param callerPerformanceStats
     * @param callingComponentIdentifier
     * @param queryScaffoldToUpdate
     * @param exitType
     * @param calledEntityIdMetricNode
     * @param calledEntityId
     */
    private void handleCrossAppSummaryExitCallForUpstream(ATransactionFlowNodePerformanceStats callerPerformanceStats,
            TransactionFlowItemIdentifier callingComponentIdentifier, AppFlowMapQueryScaffold queryScaffoldToUpdate,
            TransactionExitPointCall exitType, MetricNode calledEntityIdMetricNode,
            TransactionFlowItemIdentifier calledEntityId) {
        // One cross-application exit object is created per application id node. It goes into the
        // scaffold's cross-application list and the caller's exit list, so both refer to the same
        // instance and see the values the query fills in.
        ApplicationComponentCrossAppExitCallStats crossAppExitStats = new ApplicationComponentCrossAppExitCallStats();

        crossAppExitStats.setIdentifier(calledEntityId);

        crossAppExitStats.setExitPointCall(exitType);

        PerformanceStats exitPerfStats = new PerformanceStats(0, 0, 0, 0, 0);

        crossAppExitStats.setStats(exitPerfStats);

        PerformanceStats baselineStats = new PerformanceStats(0, 0, 0, 0, 0);

        crossAppExitStats.setBaselineStats(baselineStats);

        // The query entries queued next point at exitPerfStats and baselineStats, which this
        // object already holds.
        queryScaffoldToUpdate.getCrossAppExitCallStats().add(crossAppExitStats);

        // query/fill metric IDs
        addMetricMetadataToFlowMapQueryList(queryScaffoldToUpdate.getMetricsToQuery(), calledEntityIdMetricNode.getMetrics(),
                exitPerfStats, baselineStats);

        // A thread-task caller attaches the exit to the thread and records it under the top-level
        // component. Otherwise the component's exit entry, made by
        // handleComponentLevelMetricNodes, is used directly.
        if (callerPerformanceStats instanceof ApplicationComponentThreadStats) {

            addStats(callerPerformanceStats, crossAppExitStats);

            queryScaffoldToUpdate.createIfAbsentAndGetComponentStats(callingComponentIdentifier);

            queryScaffoldToUpdate.getFlowItemIdVsThreadTaskExitStats().get(callingComponentIdentifier).add(crossAppExitStats);

        } else {
            queryScaffoldToUpdate.getFlowItemIdVsExitStats().get(callingComponentIdentifier).add(crossAppExitStats);
        }
    }

    /**
     * Handles the metric nodes of calls coming in from a cross application.
     * 
     * @param callerPerformanceStats
     * @param calledCompId
     * @param queryScaffoldToUpdate
     * @param exitType
     * @param callingEntityIdMetricNode
     * @param callingAppTxId
     */
    private void handleCrossAppSummaryExitCallForDownstream(ATransactionFlowNodePerformanceStats callerPerformanceStats,
            TransactionFlowItemIdentifier calledCompId, AppFlowMapQueryScaffold queryScaffoldToUpdate,
            TransactionExitPointCall exitType, MetricNode callingEntityIdMetricNode, TransactionFlowItemIdentifier callingAppTxId) {
        // For an incoming call, the application id node is expected to hold a "From" category that
        // lists the calling application's components.
        MetricNode fromComponentNode = callingEntityIdMetricNode.getChildOfName("From");

        if (fromComponentNode == null) {
            // The warning goes through the repetitive logger and the node is skipped. The message
            // names the category by its constant name rather than by "From".
            repetitiveLogger.warn("EXIT_CALL_FROM_CATEGORY_NAME not found in Metric Node. Metric Node: "
                    + callingEntityIdMetricNode.toString());
            return;
        }

        // One exit object is made for each calling component of the other application, each with
        // its own zeroed holders.
        for (MetricNode componentNode : fromComponentNode.getChildren()) {

            ApplicationComponentExitStats compExitStats = new ApplicationComponentExitStats();

            compExitStats.setExitPointCall(exitType);

            PerformanceStats exitPerfStats = new PerformanceStats(0, 0, 0, 0, 0);

            compExitStats.setStats(exitPerfStats);

            PerformanceStats baselineStats = new PerformanceStats(0, 0, 0, 0, 0);

            compExitStats.setBaselineStats(baselineStats);

            // query/fill metric IDs
            addMetricMetadataToFlowMapQueryList(queryScaffoldToUpdate.getMetricsToQuery(), componentNode.getMetrics(),
                    exitPerfStats, baselineStats);

            // In the thread case, the edge is recorded under the component being walked and points
            // at the calling application.
            if (callerPerformanceStats instanceof ApplicationComponentThreadStats) {
                addStats(callerPerformanceStats, compExitStats);

                compExitStats.setIdentifier(callingAppTxId);

                queryScaffoldToUpdate.createIfAbsentAndGetComponentStats(calledCompId);

                queryScaffoldToUpdate.getFlowItemIdVsThreadTaskExitStats().get(calledCompId).add(compExitStats);

            } else {
                // Otherwise the edge points at the component being walked. It is stored in the
                // calling application's cross-application entry, keyed by the calling component.
                compExitStats.setIdentifier(calledCompId);

                CrossAppFlowMapAppEntry appEntry = queryScaffoldToUpdate.createIfAbsentAndGetCrossAppStats(callingAppTxId);

                // The calling component's name is looked up with isApp false, and a resolved
                // backend is mapped to its component. When the name resolves to nothing, subEntry
                // is null.
                EntityDefinition subEntry = getEntityDefForFlowMapEntity(getEntityForMetricPathComponent(
                        componentNode.getName(), true, false));

                appEntry.addExitStatsForSubEntry(compExitStats, subEntry);
            }
        }
    }

    /**
     * Delegates name construction to the federation metadata manager, passing the string id as is.
     */
    protected String constructFederatedEntityName(final EntityType entityType, final String federatedEntityMetadataIdStr) {
        return federationEntityMetadataManager.constructFederatedEntityName(entityType, federatedEntityMetadataIdStr);
    }

    protected FederationResolvedExternalMetadata extractFederatedAccountInfo(final String federatedEntityMetadataId) {
        // The id is parsed here. A non-numeric string, like any exception from the manager, is
        // logged and turned into null.
        try {
            final Long entityId = Long.parseLong(federatedEntityMetadataId);
            return federationEntityMetadataManager.extractFederatedAccountInfo(entityId);
        } catch (final Exception e) {
            log.warn("Error extracting federated account info for id : " + federatedEntityMetadataId, e);
            return null;
        }
    }

    /**
     * Fetches all component level metric data for the metric nodes of exit calls to federated applications in the summary
     * flow map.
     * <p>
     * 
     * @param callerPerformanceStats
     * @param callingComponentIdentifier
     * @param queryScaffoldToUpdate
     * @param isForwardCall
     * @param exitType
     * @param appMetricNode
     */
    @VisibleForTesting
    void handleFederatedAppSummaryExitCallMetricNode(ATransactionFlowNodePerformanceStats callerPerformanceStats,
            TransactionFlowItemIdentifier callingComponentIdentifier, AppFlowMapQueryScaffold queryScaffoldToUpdate,
            boolean isForwardCall, TransactionExitPointCall exitType, MetricNode appMetricNode) {
        // The node name is the federated application registration id and must parse as a long.
        final String federatedAppExtEntityId = appMetricNode.getName();

        final FederationResolvedExternalMetadata federatedAccountMetadata = extractFederatedAccountInfo(federatedAppExtEntityId);

        // Unlike a cross-application node, a federated node that cannot be resolved is not
        // skipped: the exception propagates out of the whole preparation walk.
        if (federatedAccountMetadata == null) {
            throw new IllegalArgumentException(
                    "Failed to extract Federated account info from external App registration Id: " + federatedAppExtEntityId);
        }

        // The account key, account display name and combined account-and-application name all come
        // from the federation manager. The combined name becomes the flow map entry name.
        final String federatedAccountKey = federatedAccountMetadata.getFederatedEntityId();
        final String federatedAccountName = constructFederatedEntityName(EntityType.FEDERATED_ACCOUNT,
                Long.toString(federatedAccountMetadata.getId()));
        final String federatedAccountAndApplication = constructFederatedEntityName(EntityType.FEDERATED_APPLICATION,
                federatedAppExtEntityId);

        // This second parse cannot fail, because extractFederatedAccountInfo already parsed the
        // same string to return non-null metadata.
        final FederatedTransactionFlowItemIdentifier txFlowAppId = new FederatedTransactionFlowItemIdentifier(
                new EntityDefinition(EntityType.FEDERATED_APPLICATION, Long.parseLong(federatedAppExtEntityId)),
                federatedAccountKey, federatedAccountName);

        // Forward calls go out to the federated application; the others come in from it.
        if (isForwardCall) {
            handleFederatedAppSummaryExitCallForUpstream(callerPerformanceStats, callingComponentIdentifier,
                    queryScaffoldToUpdate, exitType, federatedAccountAndApplication, appMetricNode, txFlowAppId);
        } else {
            handleFederatedAppSummaryExitCallForDownstream(callerPerformanceStats, callingComponentIdentifier,
                    queryScaffoldToUpdate, exitType, federatedAccountAndApplication, appMetricNode, txFlowAppId);
        }
    }

    /**
     * Fetches all component level metric data for the metric nodes of exit calls to federated apps in the summary flow
     * map.
     * 
     * @param callerPerformanceStats
     * @param callingComponentIdentifier
     * @param queryScaffoldToUpdate
     * @param exitType
     * @param applicationAccountNamePair
     * @param calledEntityIdMetricNode
     * @param calledEntityId
     */
    @VisibleForTesting
    void handleFederatedAppSummaryExitCallForUpstream(ATransactionFlowNodePerformanceStats callerPerformanceStats,
            TransactionFlowItemIdentifier callingComponentIdentifier, AppFlowMapQueryScaffold queryScaffoldToUpdate,
            TransactionExitPointCall exitType, String applicationAccountNamePair, MetricNode calledEntityIdMetricNode,
            TransactionFlowItemIdentifier calledEntityId) {
        // A single federated exit object is shared by three holders: the scaffold's federated exit
        // list, the caller's exit list and the federated application's incoming calls. All three
        // see the values the query fills in.
        ApplicationComponentFederatedAppExitCallStats federatedAppExitStats = new ApplicationComponentFederatedAppExitCallStats();

        federatedAppExitStats.setIdentifier(calledEntityId);

        federatedAppExitStats.setExitPointCall(exitType);

        PerformanceStats exitPerfStats = new PerformanceStats(0, 0, 0, 0, 0);

        federatedAppExitStats.setStats(exitPerfStats);

        PerformanceStats baselineStats = new PerformanceStats(0, 0, 0, 0, 0);

        federatedAppExitStats.setBaselineStats(baselineStats);

        // the flow map entry's name (applicationAccountNamePair) is carried on the destination
        federatedAppExitStats.setAppName(applicationAccountNamePair);

        // Added to the scaffold's federated exit list before its metric ids are queued.
        queryScaffoldToUpdate.getFederatedAppExitCallStats().add(federatedAppExitStats);

        // query/fill metric IDs
        addMetricMetadataToFlowMapQueryList(queryScaffoldToUpdate.getMetricsToQuery(), calledEntityIdMetricNode.getMetrics(),
                exitPerfStats, baselineStats);

        // Same split as for cross-application calls. A thread-task caller attaches the exit to the
        // thread and to the top-level component's thread-task map; any other caller puts it in the
        // component's exit list.
        if (callerPerformanceStats instanceof ApplicationComponentThreadStats) {

            addStats(callerPerformanceStats, federatedAppExitStats);

            queryScaffoldToUpdate.createIfAbsentAndGetComponentStats(callingComponentIdentifier);

            queryScaffoldToUpdate.getFlowItemIdVsThreadTaskExitStats().get(callingComponentIdentifier).add(federatedAppExitStats);

        } else {
            queryScaffoldToUpdate.getFlowItemIdVsExitStats().get(callingComponentIdentifier).add(federatedAppExitStats);
        }

        // Unlike the cross-application forward case, the called federated application also gets an
        // entry, and its incoming calls include this exit.
        final FederatedAppFlowMapAppEntry appEntry = queryScaffoldToUpdate.createIfAbsentAndGetFederatedAppStats(calledEntityId);

        appEntry.getIncomingExitCalls().add(federatedAppExitStats);
    }

    /**
     * Fetches all component level metric data for the metric nodes of calls coming in from federated apps in the summary
     * flow map.
     * 
     * @param callerPerformanceStats
     * @param calledCompId
     * @param queryScaffoldToUpdate
     * @param exitType
     * @param applicationAccountNamePair
     * @param callingEntityIdMetricNode
     * @param callingAppTxId
     */
    @VisibleForTesting
    void handleFederatedAppSummaryExitCallForDownstream(ATransactionFlowNodePerformanceStats callerPerformanceStats,
            TransactionFlowItemIdentifier calledCompId, AppFlowMapQueryScaffold queryScaffoldToUpdate,
            TransactionExitPointCall exitType, final String applicationAccountNamePair, MetricNode callingEntityIdMetricNode,
            TransactionFlowItemIdentifier callingAppTxId) {
        // Incoming federated calls are expected at From / ExComp / component id. If either
        // category is missing, the node is skipped without logging.
        MetricNode fromComponentNode = callingEntityIdMetricNode.getChildOfName("From");

        if (fromComponentNode == null) {
            return;
        }

        final MetricNode externalComponentNode = fromComponentNode.getChildOfName("ExComp");

        if (externalComponentNode == null) {
            return;
        }

        // Each child names a component of the federated application by its numeric id.
        for (MetricNode componentNode : externalComponentNode.getChildren()) {

            ApplicationComponentExitStats compExitStats = new ApplicationComponentExitStats();

            compExitStats.setExitPointCall(exitType);

            PerformanceStats exitPerfStats = new PerformanceStats(0, 0, 0, 0, 0);

            compExitStats.setStats(exitPerfStats);

            PerformanceStats baselineStats = new PerformanceStats(0, 0, 0, 0, 0);

            compExitStats.setBaselineStats(baselineStats);

            // query/fill metric IDs
            addMetricMetadataToFlowMapQueryList(queryScaffoldToUpdate.getMetricsToQuery(), componentNode.getMetrics(),
                    exitPerfStats, baselineStats);

            // Thread case: the edge is stored under the walked component in the thread-task exit
            // map and points at the federated application.
            if (callerPerformanceStats instanceof ApplicationComponentThreadStats) {
                addStats(callerPerformanceStats, compExitStats);

                compExitStats.setIdentifier(callingAppTxId);

                queryScaffoldToUpdate.createIfAbsentAndGetComponentStats(calledCompId);

                queryScaffoldToUpdate.getFlowItemIdVsThreadTaskExitStats().get(calledCompId).add(compExitStats);

            } else {
                // Otherwise the edge points at the walked component and is filed in the federated
                // application's entry, keyed by the calling federated component.
                compExitStats.setIdentifier(calledCompId);

                final FederatedAppFlowMapAppEntry appEntry = queryScaffoldToUpdate
                        .createIfAbsentAndGetFederatedAppStats(callingAppTxId);

                // The same name is set on every iteration, so the entry carries it even if the
                // forward branch created it earlier.
                appEntry.setFlowMapEntryName(applicationAccountNamePair);

                // Long.parseLong throws NumberFormatException for a non-numeric child name, which
                // ends the whole walk.
                EntityDefinition subEntry = new EntityDefinition(EntityType.FEDERATED_COMPONENT,
                        Long.parseLong(componentNode.getName()));

                appEntry.addExitStatsForSubEntry(compExitStats, subEntry);
            }
        }
    }

    /**
     * Handle THREADS category under component node.
     * 
     * @param callerMetricNode
     * @param callerPerformanceStats
     * @param callingComponentIdentifier
     * @param queryScaffoldToUpdate
     */
    private void handleAppSummaryThreadTaskMetricNodes(MetricNode callerMetricNode,
            ATransactionFlowNodePerformanceStats callerPerformanceStats,
            TransactionFlowItemIdentifier callingComponentIdentifier, AppFlowMapQueryScaffold queryScaffoldToUpdate) {

        // Thread tasks sit in a "Th" category under a component or under another thread task.
        MetricNode threadTaskCategoryNode = callerMetricNode.getChildOfName("Th");

        if (threadTaskCategoryNode == null) {
            return;
        }

        for (MetricNode threadTaskIdNode : threadTaskCategoryNode.getChildren()) {

            // Child names must be numeric thread-task ids; otherwise Long.valueOf throws
            // NumberFormatException.
            TransactionFlowItemIdentifier threadTaskIdentifier = new TransactionFlowItemIdentifier(new EntityDefinition(
                    EntityType.THREAD_TASK, Long.valueOf(threadTaskIdNode.getName())));

            // Each thread task gets its own stats, whose data and baseline holders receive the
            // thread's metrics.
            ApplicationComponentThreadStats threadTaskStats = new ApplicationComponentThreadStats(threadTaskIdentifier);

            // query/fill metric IDs
            addMetricMetadataToFlowMapQueryList(queryScaffoldToUpdate.getMetricsToQuery(), threadTaskIdNode.getMetrics(),
                    threadTaskStats.getStats(), threadTaskStats.getBaselineStats());

            // Links the thread stats into the caller's thread array. For a nested thread, the
            // caller is the parent thread's stats.
            addStats(callerPerformanceStats, threadTaskStats);

            // handle exit call metric nodes for thread task, if any
            handleAppSummaryExitCallMetricNodes(threadTaskIdNode, threadTaskStats, callingComponentIdentifier,
                    queryScaffoldToUpdate);

            // handle further thread tasks, if any
            // TODO review if this operation is really required. Thread Tasks Stats datamembers should be unused.
            handleAppSummaryThreadTaskMetricNodes(threadTaskIdNode, threadTaskStats, callingComponentIdentifier,
                    queryScaffoldToUpdate);
        }
    }

    /**
     * @param name
     * @return
     */
    TransactionFlowItemIdentifier getFederatedApplicationIdentifier(String name) {
        // Returns null for non-numeric names, unknown metadata or a ServerException. Otherwise it
        // returns an identifier of a FEDERATED_APPLICATION definition that uses the metadata's own
        // id.
        Long identifier = AEntity.getLongValue(name);

        if (identifier == null) {
            return null;
        }

        try {
            FederationResolvedExternalMetadata entity = federationEntityMetadataManager
                    .findExternalEntityMetadataById(identifier);
            return entity == null ? null : new TransactionFlowItemIdentifier(new EntityDefinition(
                    EntityType.FEDERATED_APPLICATION, entity.getId()));
        } catch (ServerException e) {
            log.warn("Couldn't find application with id : " + identifier, e);
            return null;
        }
    }

    /**
     * Returns the component or backend corresponding to the name passed as parameter.
     * 
     * @param name
     * @param isApp
     * @return
     */
    public Optional<TransactionFlowItemIdentifier> getFlowItemIdentifier(String name, boolean isApp) {
        // Example: with isApp false, "{X}[42]" resolves backend call 42, and if that backend has
        // been resolved, its component's identifier is returned. With isApp true, "7" becomes an
        // APPLICATION identifier for application 7, if that application exists.
        return getFlowItemIdentifier(getEntityForMetricPathComponent(name, true, isApp));
    }

    /**
     * Returns the flow item identifier for this component.
     * 
     * @param entity
     * @return
     */
    private Optional<TransactionFlowItemIdentifier> getFlowItemIdentifier(AEntity entity) {
        // Any failed lookup leaves entity null, and callers then get an empty Optional.
        if (entity == null) {
            return Optional.empty();
        }

        if (entity instanceof UnresolvedBackendCallInfoEntity) {
            // An unresolved backend is marked as a non-component identifier;
            // prepareAppFlowMapMetricQueriesFromMetricTree uses that mark to tell it apart from a
            // component.
            TransactionFlowItemIdentifier identifier = new TransactionFlowItemIdentifier();

            identifier.setUnresolvedBackendCallId(entity.getId());
            identifier.setComponentIdentifier(false);
            return Optional.of(identifier);

        }

        if (entity instanceof ApplicationComponentEntity) {
            return Optional.of(new TransactionFlowItemIdentifier(entity.getId().longValue()));
        }
        
        if(entity instanceof ApplicationEntity) {
            return Optional.of(new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.APPLICATION, entity.getId().longValue())));
            
        }
        // Any other AEntity subtype is rejected with IllegalArgumentException.
        throw new IllegalArgumentException("Invalid type " + entity.getClass().getSimpleName()
                + " specified to get flow item identifier");
    }

    /**
     * Receives the String from a metric path and, from there, extracts required data to either obtain the corresponding
     * Application, Application Component or the backend.
     * 
     * @param identifierStr
     * @param returnComponentIdentifierIfBackendIsResolved
     * @param isApp
     * @return one of: {@link ApplicationEntity} if {@code isApp}, {@link ApplicationComponentEntity}, resolved
     *         {@link UnresolvedBackendCallInfoEntity}, unresolved {@link UnresolvedBackendCallInfoEntity}, {@code null}
     *         if the name does not correspond to any of the above
     */
    AEntity getEntityForMetricPathComponent(String identifierStr, boolean returnComponentIdentifierIfBackendIsResolved,
            boolean isApp) {

        // Null for names that are not plain numbers, such as backend tokens.
        Long identifier = AEntity.getLongValue(identifierStr);

        // Incase of App Flow Map, return Application Entity, return null otherwise
        // i.e. Crossapp
        /* identifier stores the application id */
        if (isApp) {

            // With isApp set, a non-numeric name never falls through to backend parsing.
            if (identifier == null) {
                return null;
            }

            try {
                AEntity entity = applicationManager.getApplicationEntityInternal(identifier, false);
                return entity != null ? entity : null;

            } catch (ServerException e) {
                log.warn("Couldn't find application with id : " + identifier, e);
                return null;
            }

        }

        // Numeric names are treated as component ids. Unknown ids and lookup errors give null,
        // which drops the node from the map.
        if (identifier != null) {
            // this method can return null if there's no such component
            // by returning null, we effectively ignore this component from the list.
            try {
                AEntity entity = applicationComponentManager.getApplicationComponentEntityInternal(identifier, false);

                return entity != null ? entity : null;
            } catch (ServerException e) {
                log.warn("Couldn't find component with id : " + identifier, e);
                return null;
            }
        } else {

            // Non-numeric names are parsed as {agentType}[{backendId}].
            StringTokenizer tokenizer = new StringTokenizer(identifierStr, UNRESOLVED_COMPONENT_DELIMITERS);

            // the unresolved call identifierStr is {agentType}[{backendId}]
            if (tokenizer.countTokens() != 2) {
                // Example: "{X}[42]" passes, while "X" alone gives one token and "{X}[42][7]"
                // gives three; both return null.
                return null;
            }

            // The agent type token is discarded; only the id is used.
            tokenizer.nextToken();

            Long backendCallId = AEntity.getLongValue(tokenizer.nextToken());

            if (backendCallId == null) {
                return null;
            }

            UnresolvedBackendCallInfoEntity backendCall = null;

            try {
                // A ServerException is logged and handled like a missing backend.
                backendCall = applicationComponentManager.getBackendCallInternalNoErrorIfNotFound(backendCallId);

            } catch (ServerException e) {
                log.warn("Error whil retrieving backend with id:  " + backendCallId, e);
            }

            if (backendCall == null) {
                log.warn("Backend with id not found. " + backendCallId);
                return null;
            } else if (returnComponentIdentifierIfBackendIsResolved && backendCall.isResolved()) {
                return backendCall.getResolvedComponent();
            } else {
                // An unresolved backend, or any backend when the flag is false, comes back as the
                // backend call itself.
                return backendCall;
            }
        }
    }

    /**
     * Appends the supplied thread stats data at the end of the array of stats owned by the caller.
     * 
     * @param caller
     * @param threadTaskStats
     */
    private void addStats(ATransactionFlowNodePerformanceStats caller, ApplicationComponentThreadStats threadTaskStats) {

        ApplicationComponentThreadStats[] statsArray;
        // Only thread stats and component stats can own thread arrays; any other caller type
        // causes an IllegalArgumentException.
        if (caller instanceof ApplicationComponentThreadStats) {
            statsArray = ((ApplicationComponentThreadStats) caller).getThreadStats();
        } else if (caller instanceof ApplicationComponentStats) {
            statsArray = ((ApplicationComponentStats) caller).getThreadStats();
        } else {
            throw new IllegalArgumentException("Unexpected caller type:" + caller.getClass().getSimpleName());
        }

        List<ApplicationComponentThreadStats> statsList;
        // A null array is treated as empty.
        if (statsArray == null) {
            statsList = new LinkedList<ApplicationComponentThreadStats>();
        } else {
            statsList = new LinkedList<ApplicationComponentThreadStats>(Arrays.asList(statsArray));
        }

        statsList.add(threadTaskStats);

        // The array is rebuilt on every append. Call order is kept, and each append copies the
        // whole existing array.
        statsArray = statsList.toArray(new ApplicationComponentThreadStats[statsList.size()]);

        // The new array is written back through the setter, because the caller's existing array
        // cannot grow.
        if (caller instanceof ApplicationComponentThreadStats) {
            ((ApplicationComponentThreadStats) caller).setThreadStats(statsArray);
        } else {
            ((ApplicationComponentStats) caller).setThreadStats(statsArray);
        }
    }

    /**
     * Appends the supplied {@link ApplicationComponentExitStats} data at the end of the array of stats owned by the
     * caller.
     * 
     * @param caller
     * @param exitCallStats
     */
    private void addStats(ATransactionFlowNodePerformanceStats caller, ApplicationComponentExitStats exitCallStats) {

        ApplicationComponentExitStats[] statsArray;
        // Same append pattern as the thread overload, here for exit stats; the caller must again
        // be thread or component stats.
        if (caller instanceof ApplicationComponentThreadStats) {
            statsArray = ((ApplicationComponentThreadStats) caller).getExitStats();
        } else if (caller instanceof ApplicationComponentStats) {
            statsArray = ((ApplicationComponentStats) caller).getExitStats();
        } else {
            throw new IllegalArgumentException("Unexpected parent type:" + caller.getClass().getSimpleName());
        }

        List<ApplicationComponentExitStats> statsList;
        if (statsArray == null) {
            statsList = new LinkedList<ApplicationComponentExitStats>();
        } else {
            statsList = new LinkedList<ApplicationComponentExitStats>(Arrays.asList(statsArray));
        }

        statsList.add(exitCallStats);

        // Example: a caller holding [e1, e2] ends up with a new array [e1, e2, e3], and the old
        // array is not modified.
        statsArray = statsList.toArray(new ApplicationComponentExitStats[statsList.size()]);

        if (caller instanceof ApplicationComponentThreadStats) {
            ((ApplicationComponentThreadStats) caller).setExitStats(statsArray);
        } else {
            ((ApplicationComponentStats) caller).setExitStats(statsArray);
        }
    }

    /**
     * Utility method to return a set of metric configuration (aka metric path entities).
     * 
     * @param applicationId
     * @param componentIds
     * @param unresolvedBackends
     * @return
     */
    static Set<MemoryEfficientEntityDefinition> getMetricConfigMapEntitiesForAppSummary(long applicationId,
            Collection<Long> componentIds, Collection<UnresolvedBackendCallInfoEntity> unresolvedBackends) {
        // Used by getAppSummaryMetricNodes. The set drops entries that
        // MemoryEfficientEntityDefinition's equality treats as the same.
        Set<MemoryEfficientEntityDefinition> metricConfigMapEntities = new HashSet<MemoryEfficientEntityDefinition>();

        // The application itself is always included, so the set is never empty, even with no
        // components or backends.
        metricConfigMapEntities.add(new MemoryEfficientEntityDefinition(EntityType.APPLICATION, applicationId));

        for (Long componentId : componentIds) {
            metricConfigMapEntities.add(new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT, componentId));
        }

        // TODO re-examine this code. This looks like a quick fix to have backend metrics available.
        if (!unresolvedBackends.isEmpty()) {
            for (UnresolvedBackendCallInfoEntity backend : unresolvedBackends) {
                // Only the backend id is taken from each entity.
                metricConfigMapEntities.add(new MemoryEfficientEntityDefinition(EntityType.BACKEND, backend.getId()));
            }
        }

        return metricConfigMapEntities;
    }

    /**
     * Returns the {@link TransactionExitPointCall} for the metric node
     * 
     * @param name
     * @return
     */
    public TransactionExitPointCall getTransactionExitPointCall(String name) {

        // Null and empty names give null.
        if (StringUtils.isEmpty(name)) {
            return null;
        }

        // Check for CEPDefinitionId
        Long cepDefId = AEntity.getLongValue(name);

        // Non-numeric names are treated as built-in exit type names. For an unknown name, the
        // constructor's IllegalArgumentException becomes null.
        if (cepDefId == null) {

            // this is exit call type, if applicable else returns null
            try {
                return new TransactionExitPointCall(name);
            } catch (IllegalArgumentException e) {
                return null;
            }
        } else {
            CustomExitPointDefinition[] cepDefs;

            try {
                // Numeric names are custom exit point definition ids. A ServerException is logged
                // without its stack trace and gives null.
                cepDefs = backendMgr.getCustomExitPointDefinitionsById(cepDefId);
            } catch (ServerException e) {
                log.error("Error while getting CustomExitPointDefinition for id: " + cepDefId);
                return null;
            }

            // Only the first definition returned is used; a null or empty result gives null.
            if (cepDefs == null || cepDefs.length < 1) {
                return null;
            } else {
                return new TransactionExitPointCall(cepDefs[0].getId());
            }

        }

    }

    /**
     * Adds the supplied {@link PerformanceStats} data, which represents a metric path object, to the
     * {@code transactionStats} object. Note that the values of a specific metric path is added only if it does not
     * represent an undefined ART exit point call.
     * 
     * @param transactionStats
     * @param perfStats
     * @param isUndefinedARTExitCallInPath
     */
    void addToTransactionStats(TransactionStats transactionStats, PerformanceStats perfStats, boolean isUndefinedARTExitCallInPath) {
        // Nothing is added when the path is an undefined-ART exit call.
        if (!isUndefinedARTExitCallInPath) {
            // The average response time adds to time per transaction. The counts are narrowed to
            // int by the casts, which drops any fractional part.
            transactionStats.addToTimeConsumedPerTransaction(perfStats.getAverageResponseTime().getValue());

            transactionStats.addToNumberOfCalls((int) perfStats.getNumberOfCalls().getValue());

            transactionStats.addToNumberOfErrors((int) perfStats.getNumberOfErrors().getValue());
        }
    }

    /**
     * Creates a BTComponentStats object if not already done, adds it to the map passed as param, and returns it if
     * already created.
     * 
     * @param componentIdentifier
     * @param compIdVsStats
     * @param compIdVsExitStats
     * @return
     */
    BTComponentStats createIfAbsentAndGetComponentStats(TransactionFlowItemIdentifier componentIdentifier,
            Map<TransactionFlowItemIdentifier, BTComponentStats> compIdVsStats,
            Map<TransactionFlowItemIdentifier, Collection<BTExitPointStats>> compIdVsExitStats) {

        // An existing entry is returned unchanged, and the exit map is not touched.
        BTComponentStats componentStats = compIdVsStats.get(componentIdentifier);

        if (componentStats != null) {
            return componentStats;
        }

        // New entries are not start components, and they get empty synchronous and asynchronous
        // TransactionStats.
        componentStats = new BTComponentStats();

        componentStats.setIdentifier(componentIdentifier);

        componentStats.setStartComponent(false);

        componentStats.setSynchStats(new TransactionStats());

        componentStats.setAsynchStats(new TransactionStats());

        // Both maps gain the key together, so a later get on compIdVsExitStats for this identifier
        // finds an empty list rather than null.
        compIdVsStats.put(componentIdentifier, componentStats);

        compIdVsExitStats.put(componentIdentifier, new LinkedList<BTExitPointStats>());

        return componentStats;
    }

    /**
     * Sets baseline stats if possible given range, id, baselineid.
     * 
     * @param range
     * @param baselineId
     * @param metricInfos
     * @param applicationId
     * @param perfStatsCheck
     * @param queryStatus
     * @throws ServerException
     */
    void setBaselineStatsIfPossible(TimeRangeSpecifier range, final long baselineId,
            List<MetricWrapperForFlowMapQueries> metricInfos, long applicationId, PerformanceStats perfStatsCheck,
            BaselineQueryStatus queryStatus) throws ServerException {

        // The time range is resolved once, for the gate messages and the two-hour check.
        final TimeRange timeRange = range.getTimeRange();

        final Date startDate = timeRange.getStartTime();

        final Date endDate = timeRange.getEndTime();

        // Ids are taken in the order of metricInfos; the loop below assumes baselineData comes
        // back in that same order.
        long[] metricIds = MetricWrapperForFlowMapQueries.getMetricIds(metricInfos);

        // Three gates run in order: no calls, too few calls per minute, range too long. Each one
        // records a reason on queryStatus and returns before any baseline read. Test data mode
        // bypasses all three.
        if (perfStatsCheck.getNumberOfCalls().getValue() < 1 && !MetricQueryManagerTestBean.isTestDataModeEnabled()) {
            queryStatus.setSuccessfullyCompared(false);

            queryStatus
                    .setBaselineDetail("No baseline data available since there are no transactions between " + startDate
                            + " and " + endDate);
            return;
        }

        // Example: with the default threshold of 20, a live value of 15 calls per minute stops
        // here with the "too low" message.
        float CpM = perfStatsCheck.getCallsPerMinute().getValue();
        if (CpM < minimumCpMForBaselineComparison && !MetricQueryManagerTestBean.isTestDataModeEnabled()) {
            queryStatus.setSuccessfullyCompared(false);

            queryStatus.setBaselineDetail("Number of calls per minute ("
                    + CpM
                    + ") are too low to compare against baseline data. It has to be at least "
                    + minimumCpMForBaselineComparison
                    + " for baseline comparison.");
            return;
        }

        // two hours plus one minute
        if ((endDate.getTime() - startDate.getTime()) >= 2 * 60 * 60 * 1000 + 60 * 1000
                && !MetricQueryManagerTestBean.isTestDataModeEnabled()) {
            // The limit is 7,260,000 ms. A range of exactly two hours is still compared; one of
            // two hours and one minute is not.
            queryStatus.setSuccessfullyCompared(false);

            queryStatus.setBaselineDetail("Time range is more than 2 hours");
            return;
        }

        // One aggregated baseline value per metric id, read for the application entity over the
        // given range.
        MetricData[] baselineData = baselineDataReader.getMetricBaselineDataAggregated(metricIds, baselineId,
                new EntityDefinition(EntityType.APPLICATION, applicationId), range);

        // i advances for every entry, so it stays aligned with baselineData; entries whose type is
        // not a BTMetricType use up their slot without being written. Example: types [BT, not BT,
        // BT] take baselineData[0], skip [1] and take [2].
        int i = 0;
        for (MetricWrapperForFlowMapQueries metricInfo : metricInfos) {
            if (metricInfo.type instanceof BTMetricType) {
                ((BTMetricType) metricInfo.type).setValueOnPerformanceStatsForType(baselineData[i++], metricInfo.baselineStats,
                        true);
            } else {
                i++;
            }
        }

        // Checked after the loop, which does nothing for an empty list.
        if (metricInfos.isEmpty()) {
            queryStatus.setSuccessfullyCompared(false);

            queryStatus.setBaselineDetail("No baseline stats are available between " + startDate + " and " + endDate);
            return;
        }

        // Only the first wrapper's baseline stats are read. addMetricMetadataToFlowMapQueryList
        // gives every wrapper from one call the same baseline destination, so this covers all of
        // them when they were added together.
        PerformanceValue callsPerMin = metricInfos.get(0).baselineStats.getCallsPerMinute();

        // A metric id below 1 means no calls-per-minute baseline was set on the stats.
        if (callsPerMin == null || callsPerMin.getMetricId() < 1) {
            queryStatus.setSuccessfullyCompared(false);

            queryStatus.setBaselineDetail("No baseline stats are available between " + startDate + " and " + endDate);
            return;
        }

        // The baseline value itself must also reach the threshold, unless test data mode is on.
        if (callsPerMin.getValue() < minimumCpMForBaselineComparison && !MetricQueryManagerTestBean.isTestDataModeEnabled()) {
            queryStatus.setSuccessfullyCompared(false);

            queryStatus.setBaselineDetail("Baseline Calls per Minute value (" + callsPerMin.getValue() + ") should be > "
                    + minimumCpMForBaselineComparison + " for the time period between " + startDate + " and " + endDate);
            return;
        }

        // All gates have passed, and the detail text comes from the baseline service for this
        // baseline and range.
        queryStatus.setSuccessfullyCompared(true);
        queryStatus.setBaselineDetail(metricBaselineService.getBaselineDetailMsgForTimeById(baselineId, startDate, endDate));
    }

    /**
     * Filter valid threads whose children are also valid. A thread is valid if its number of calls is at least one.
     * 
     * @param threadsStats
     * @return
     */
    private static Collection<ApplicationComponentThreadStats> reduceThreadStats(
            Collection<ApplicationComponentThreadStats> threadsStats) {

        // Null input gives an immutable empty list.
        if (threadsStats == null) {
            return Collections.emptyList();
        }

        Collection<ApplicationComponentThreadStats> validThreadStats = new ArrayList<ApplicationComponentThreadStats>(
                threadsStats.size());

        // Threads are checked top-down. A thread with fewer than one call is dropped along with
        // its whole subtree; a kept thread has its child thread and exit arrays replaced in place
        // by filtered copies.
        for (ApplicationComponentThreadStats threadStats : threadsStats) {
            // add when it makes sense
            if (threadStats.getStats().getNumberOfCalls().getValue() < 1) {
                continue;
            }

            Collection<ApplicationComponentThreadStats> validChildThreadStats = reduceThreadStats(threadStats.getThreadStats());
            threadStats.setThreadStats(validChildThreadStats.toArray(new ApplicationComponentThreadStats[validChildThreadStats
                    .size()]));

            Collection<ApplicationComponentExitStats> validChildExitStats = reduceExitStats(threadStats.getExitStats());
            threadStats.setExitStats(validChildExitStats.toArray(new ApplicationComponentExitStats[validChildExitStats.size()]));

            validThreadStats.add(threadStats);
        }

        return validThreadStats;
    }

    /**
     * Filter valid threads whose children are also valid. A thread is valid if its number of calls is at least one.
     * 
     * @param threadsStats
     * @return
     */
    static Collection<ApplicationComponentThreadStats> reduceThreadStats(ApplicationComponentThreadStats[] threadsStats) {
        // Array form of the filter; null gives an empty list.
        if (threadsStats == null) {
            return Collections.emptyList();
        }

        return reduceThreadStats(Arrays.asList(threadsStats));
    }

    /**
     * Filter valid exits, which are those whose numberOfCalls is above zero.
     * 
     * @param exitStats
     * @return
     */
    private static Collection<ApplicationComponentExitStats> reduceExitStats(ApplicationComponentExitStats[] exitStats) {

        // A null array gives an empty list; otherwise the list overload does the filtering.
        if (exitStats == null) {
            return Collections.emptyList();
        }

        return reduceExitStats(Arrays.asList(exitStats));
    }

    /**
     * Filter valid exits, which are those whose numberOfCalls is above zero.
     * 
     * @param exitsStats
     * @return
     */
    static List<ApplicationComponentExitStats> reduceExitStats(Collection<ApplicationComponentExitStats> exitsStats) {
        // Keeps the entries whose data stats have more than zero calls. Order is preserved and the
        // input collection is not changed.
        if (exitsStats == null) {
            return Collections.emptyList();
        }

        List<ApplicationComponentExitStats> validExitStats = new ArrayList<ApplicationComponentExitStats>(exitsStats.size());

        for (ApplicationComponentExitStats exitStats : exitsStats) {
            // add when it makes sense
            if (exitStats.getStats().getNumberOfCalls().getValue() > 0) {
                validExitStats.add(exitStats);
            }
        }
        return validExitStats;
    }

    /**
     * Enriches the {@code appPerfSummary} object with performance data of an application, provided that the application
     * itself has metrics defined in the {@code appMetricNode} MetricNode object.
     * 
     * @param applicationId
     * @param range
     * @param appMetricNode
     * @param appPerfSummary
     * @throws ServerException
     */
    void setPerformanceStats(long applicationId, TimeRangeSpecifier range, MetricNode appMetricNode,
            ApplicationPerformanceSummary appPerfSummary) throws ServerException {
        // A missing node, or one with no metrics, marks the stats unavailable and runs no query.
        List<MetricProto.Metric> appMetrics = appMetricNode == null ? null : appMetricNode.getMetrics();

        if (appMetrics == null || appMetrics.isEmpty()) {
            appPerfSummary.setStatsAvailable(false);
            return;
        }

        // Attached to the summary before the query, so the summary shows whatever the query writes
        // into this object.
        PerformanceStats appPerfStats = PerformanceStats.createEmptyStats();

        // enrich application performance stats with values
        appPerfSummary.setStats(appPerfStats);

        // obtain metrics stats
        LinkedList<MetricWrapperForFlowMapQueries> metricsToQuery = new LinkedList<>();

        // No baseline destination is given, and all metrics share appPerfStats.
        addMetricMetadataToFlowMapQueryList(metricsToQuery, appMetrics, appPerfStats, null);

        applicationPerformanceService
                .queryAppLevelFlowMapMetricDataQueries(metricsToQuery, range, applicationId, false);

        // Availability depends only on the queried call count, which must be at least one.
        if (appPerfStats.getNumberOfCalls().getValue() < 1) {
            appPerfSummary.setStatsAvailable(false);
        } else {
            appPerfSummary.setStatsAvailable(true);
        }

    }

    /**
     * updates the performance summary object owned by the component.
     * 
     * @param summary
     * @param relevantCompStats
     * @param identifier
     */
    void updateAppComponentPerfSummaryStats(ApplicationPerformanceSummary summary,
            ApplicationComponentStats[] relevantCompStats, TransactionFlowItemIdentifier identifier) {
        // Tracks whether the wanted component has been seen, so the loop can stop at the first
        // other component after it.
        boolean foundComponentInQuestionStats = false;

        // Defaults are empty stats marked unavailable; they stay that way when the array is empty.
        summary.setStats(PerformanceStats.createEmptyStats());

        summary.setStatsAvailable(false);

        // Example: for [A with 0 calls, B] and identifier A, A's stats are set but stay
        // unavailable, then B marks them available and the loop stops. For [B, A], B marks them
        // available first, and the loop stops at A. If A is absent but other components are
        // present, the summary has empty stats marked available.
        for (ApplicationComponentStats compStats : relevantCompStats) {
            if (compStats.getIdentifier().equals(identifier)) {
                summary.setStats(compStats.getStats());

                foundComponentInQuestionStats = true;

                // More than zero calls makes the component's own stats available.
                if (compStats.getStats().getNumberOfCalls().getValue() > 0) {
                    summary.setStatsAvailable(true);
                }

                if (summary.isStatsAvailable()) {
                    break;
                }
            } else {
                // if another component has executed, the current component should be available regardless
                summary.setStatsAvailable(true);

                if (foundComponentInQuestionStats) {
                    break;
                }
            }

        }

    }

    /**
     * @param entity
     * @return
     */
    static EntityDefinition getEntityDefForFlowMapEntity(AEntity entity) {

        // A null entity gives null, as happens when a name resolves to nothing.
        if (entity == null) {
            return null;
        }

        // The id is copied before the type is chosen, so every returned definition carries the
        // entity's id.
        EntityDefinition def = new EntityDefinition();
        def.setEntityId(entity.getId());

        if (entity instanceof UnresolvedBackendCallInfoEntity) {
            def.setEntityType(EntityType.BACKEND);
            return def;
        }

        if (entity instanceof ApplicationComponentEntity) {
            def.setEntityType(EntityType.APPLICATION_COMPONENT);
            return def;
        }

        if (entity instanceof ApplicationEntity) {
            def.setEntityType(EntityType.APPLICATION);
            return def;
        }

        // Other AEntity subtypes are rejected with IllegalArgumentException.
        throw new IllegalArgumentException("Invalid type " + entity.getClass().getSimpleName()
                + " specified to get flow item identifier");
    }

	
}
