/*
 * Builds the cross-application and federated parts of flow maps. It fills display names,
 * visibility flags and remote controller connection details onto flow map entries and exit calls.
 * It also walks metric trees of asynchronous (non-synchronous) calls that downstream applications
 * recorded as coming from an upstream application or business transaction. Each match gets a
 * zeroed stats object whose PerformanceStats are registered with the metric metadata for a later
 * query. For the application flow map, an AppFlowMapQueryScaffold carries all collected stats and
 * query lists between calls. For business transactions, the caller's maps are filled in place, and
 * the query and the merge into exit stats run inside the same method.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.federation.api.IFederationBackendManagerInternal;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.apm.flowmap.api.MetricWrapperForFlowMapQueries;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointTypeHelper;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentCrossAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCrossAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCrossAppExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedControllerCredentials;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ICrossAppExitCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ICrossAppFlowMapEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IFederatedAppExitCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IFederatedAppFlowMapEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionStats;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.model.IAccountConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Holds no per-request state: every field is an injected collaborator, so anything a call builds
 * lives in the scaffold or in the maps the caller passes in.
 */
public class CrossAppFlowMapServiceImpl implements CrossAppFlowMapService {
    private static final Logger log = LoggerFactory.getLogger(CrossAppFlowMapServiceImpl.class);
    /**
     * Built with a count and a one-minute window and tagged with the cross-app marker; only
     * logMetrics writes to it, and it checks this logger's debug level, not that of the plain
     * logger above.
     */
    private static final Logger repetitiveLogger =
            RepetitiveMessageLogManager.getLogger(CrossAppFlowMapServiceImpl.class.getName(), 2, TimeUnit.MINUTES.toMillis(1), new Marker[]{Markers.CROSSAPP_FLOW_MAP});
            
    private final FlowMapService flowMapService;
    private final IMetadataCache metadataCache;
    private final IApplicationManagerInternal applicationManager;
    private final IApplicationComponentManagerInternal appCompMgr;
    private final IApplicationPerformanceService applicationPerformanceService;
    private final IAccountConfigurationManagerInternal accConfigMgr;
    private final IMetricQueryManagerInternal metricManager;
    private final BtService btService;
    private final IFederationConfigManagerInternal federationConfigManager;
    private final IFederationBackendManagerInternal federationBackendManager;
    private final BackendService backendService;

    /**
     * Guice constructor; it only stores the references and checks none of them.
     */
    @Inject
	CrossAppFlowMapServiceImpl(FlowMapService flowMapService, IMetadataCache metadataCache, IApplicationManagerInternal applicationManager, IApplicationComponentManagerInternal appCompMgr, 
	        IApplicationPerformanceService applicationPerformanceService, IAccountConfigurationManagerInternal accConfigMgr, IMetricQueryManagerInternal metricManager, BtService btService, IFederationConfigManagerInternal federationConfigManager, IFederationBackendManagerInternal federationBackendManager, BackendService backendService) {
        this.flowMapService = flowMapService;
        this.metadataCache = metadataCache;
        this.applicationManager = applicationManager;
        this.appCompMgr = appCompMgr;
        this.applicationPerformanceService = applicationPerformanceService;
        this.accConfigMgr = accConfigMgr;
        this.metricManager = metricManager;
        this.btService = btService;
        this.federationConfigManager = federationConfigManager;
        this.federationBackendManager = federationBackendManager;
        this.backendService = backendService;
    }
    
    // generate extra cross app information for entry of cross app flow map, after figuring out a crossapp call
    @Override
    public void populateExtraCrossAppInfoForFlowMapEntry(Collection<? extends ICrossAppFlowMapEntry> crossAppFlowMapEntries)
    	throws ServerException {
        // Each entry is handled by its entity type: applications get their name and the current
        // user's visibility, backends get their display name, and any other type aborts the loop
        // with entries already processed left modified.
        for (ICrossAppFlowMapEntry entry : crossAppFlowMapEntries) {
            EntityDefinition e = entry.getIdentifier().getEntityDefinition();
            if (e.getEntityType() == EntityType.APPLICATION) {
                // The type was already matched as APPLICATION, so this call can only pass here.
                validateEntityTypeForCrossAppFlowMap(e, entry.getClass().getSimpleName());
                long appId = e.getEntityId();
                entry.setFlowMapEntryName(applicationManager.getApplicationNameByIdInternal(appId));
                entry.setCurrentUserCanViewFlowMapEntry(applicationManager.canShowAppDetailsInFlowMapToCurrentUser(appId));
            } else if(e.getEntityType() == EntityType.BACKEND) {
            	// Backends are looked up by the identifier's unresolved backend call id, not by
            	// the entity id; when the lookup returns null the entry keeps whatever name and
            	// visibility it had.
            	long backendId = entry.getIdentifier().getUnresolvedBackendCallId();
				UnresolvedBackendCallInfo backend =
						appCompMgr.getUnresolvedBackendCallInfoInternal(backendId);
				if (backend != null) {
					entry.setFlowMapEntryName(backend.getDisplayName());
					// Backend entries are always marked as not viewable by the current user,
					// whatever the user's rights.
					entry.setCurrentUserCanViewFlowMapEntry(false);
				}
            } else {
            	throw new IllegalArgumentException("Invalid entity type [" + e.getEntityType() + "] is present in Cross App flow map");
            }
        }
    }
    
    // generate extra cross app information for exit call of cross app flow map, after finding a crossapp call
    @Override
    public void populateExtraCrossAppInfoForExitCall(Collection<? extends ICrossAppExitCallInfo> crossAppExitCallStats)
        throws ServerException {
        // Unlike the flow map entry method, every exit call must target an APPLICATION; a null
        // definition or any other type throws IllegalObjectStateException and stops the loop part
        // way through.
        for (ICrossAppExitCallInfo stats : crossAppExitCallStats) {
        	EntityDefinition e = stats.getIdentifier().getEntityDefinition();
        	validateEntityTypeForCrossAppFlowMap(e, stats.getClass().getSimpleName());
        	long appId = e.getEntityId();
        	stats.setAppName(applicationManager.getApplicationNameByIdInternal(appId));
        	stats.setCurrentUserCanViewAppDetails(applicationManager.canShowAppDetailsInFlowMapToCurrentUser(appId));
        }
    }

    /**
     * Returns TRUE if cross app flow-map feature is enabled on both global and account level
     */
    @Override
    public boolean shouldResolveCrossAppCallsForCurrentAccount() throws ServerException {
        // Short-circuits, so the account setting is read only when the global flag is on.
        return ControllerFlags.getInstance().isCrossAppCorrelationEnabled() && accConfigMgr.isCrossAppResolutionEnabledForCurrentAccount();
    }
    
    @Override
    public void fetchAsyncDownstreamAppMetrics(long applicationId, AppFlowMapQueryScaffold queryScaffold) throws ServerException {
        // Boxed ids are unboxed to a long[] for the backend service, which takes a primitive
        // array.
        long[] backendIds = ArrayUtils.toPrimitive(queryScaffold.getBackendIds().toArray(new Long[0]));
        List<Long> componentIds = queryScaffold.getComponentIds();

        // If there are no backends or components in the app, don't fetch metrics.
        Set<UnresolvedBackendCallInfoEntity> backendEntities;
        // ArrayUtils.isEmpty is true for null or zero length, so the backend service is not called
        // when the app has no backends.
        if ( ArrayUtils.isEmpty(backendIds) ) {
            backendEntities = Collections.emptySet();
        } else {
            backendEntities = backendService.getUnresolvedBackendCallInfoEntities(backendIds);
        }
        // With neither components nor backends there is nothing to key the downstream query on, so
        // the scaffold is left untouched.
        if (componentIds.isEmpty() && backendEntities.isEmpty()) {
            return;
        }
        // The application's own entity is removed if the helper added it, leaving only the other
        // entities in the set handed to the downstream query.
        Set<MemoryEfficientEntityDefinition> metricConfigMapEntities = FlowMapService.getMetricConfigMapEntitiesForAppSummary(applicationId, componentIds, backendEntities);
        metricConfigMapEntities.remove(new MemoryEfficientEntityDefinition(EntityType.APPLICATION, applicationId));
        MetricNode crossAppMetricRootNode = metricManager.getMetricNodeForQueueMetricsFromDownstreamApps(applicationId,
                                                                                                  BusinessTransactionMetrics.APPLICATION_METRICS_PREFIX, MetricTreeRootType.OVERALL_APP_PERF, metricConfigMapEntities);
        if (crossAppMetricRootNode == null) {
            return;
        }
        // Children of "Component" are named by tier id; each is processed on its own and all
        // results accumulate in the scaffold.
        MetricNode compCategoryNode = crossAppMetricRootNode.getChildOfName("Component");
        if (compCategoryNode == null) {
            return;
        }
        for (MetricNode compMetricNode : compCategoryNode.getChildren()) {
            processCrossAppMetricNode(applicationId, compMetricNode, queryScaffold);
        }
    }
    
    @VisibleForTesting
    void processCrossAppMetricNode(long applicationId, MetricNode compMetricNode, AppFlowMapQueryScaffold queryScaffold) {
        Long componentId = AEntity.getLongValue(compMetricNode.getName());
        // A null id skips the node without logging.
        if (componentId == null) {
            return;
        }
        TierProto.Tier component = metadataCache.getTierById(componentId);

        if (component == null) {
            if (log.isDebugEnabled()) {
                log.debug("Invalid component id:" + componentId + " while processing the application component metrics");
            }
            return;
        }
        // The stats are keyed by the application that owns the tier, which differs from
        // applicationId, the upstream app whose flow map is being built.
        long downstreamAppId = component.getAppId();
        TransactionFlowItemIdentifier appIdentifier = new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.APPLICATION, downstreamAppId));
        List<MetricWrapperForFlowMapQueries> metricsToQuery = queryScaffold.getCrossAppMetricsToQuery().get(downstreamAppId);

        // The list is created and stored before the Exit Call check below, so a downstream app can
        // end up in the scaffold with an empty query list.
        if (metricsToQuery == null) {
            metricsToQuery = new ArrayList<>();
            queryScaffold.getCrossAppMetricsToQuery().put(downstreamAppId, metricsToQuery);
        }
        MetricNode exitCallCategoryNode = compMetricNode.getChildOfName("Exit Call");
        if (exitCallCategoryNode == null) {
            return;
        }
        List<MetricNode> unexpectedMetricNodes = new LinkedList<>();
        String applicationIdStr = String.valueOf(applicationId);
        for (MetricNode exitCallMetricNode : exitCallCategoryNode.getChildren()) {
            if (TransactionExitPointTypeHelper.isSynchronous(exitCallMetricNode.getName())) {
                // Skip synchronous exit calls.
                continue;
            }
            MetricNode fromAppCategoryNode = exitCallMetricNode.getChildOfName("From");
            if (fromAppCategoryNode == null) {
                continue;
            }
            MetricNode appCategoryNode = fromAppCategoryNode.getChildOfName("App");
            if (appCategoryNode == null) {
                continue;
            }
            for (MetricNode crossAppMetricNode : appCategoryNode.getChildren()) {
                // Compares names as strings: for applicationId 42 only a child named "42" matches.
                if (applicationIdStr.equals(crossAppMetricNode.getName())) {
                    MetricNode fromCompOrBackendCategoryNode = crossAppMetricNode.getChildOfName("From");
                    handleDownstreamAsyncMetrics(queryScaffold, appIdentifier, metricsToQuery, exitCallMetricNode,
                                                 fromCompOrBackendCategoryNode);
                } else {
                	unexpectedMetricNodes.add(crossAppMetricNode);
                }
            }
        }
        // Called once per component node, even with an empty list; in that case only the header
        // line is written when debug logging is on.
        logMetrics(applicationId, downstreamAppId, unexpectedMetricNodes);
    }

    @VisibleForTesting
    void logMetrics(long upstreamAppId, long downStreamAppId, List<MetricNode> metricNodes) {
        // Returning early avoids flattening subtrees and building the message when debug output
        // would be dropped.
        if (!repetitiveLogger.isDebugEnabled()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("Metrics not coming from current application %s found in downstream app %s:\n",
                upstreamAppId, downStreamAppId));
        List<MetricProto.Metric> metrics = getMetrics(metricNodes);
        for (MetricProto.Metric metric : metrics) {
            builder.append(metric.getName());
            builder.append("\n");
        }
        repetitiveLogger.debug(builder.toString());
    }

    @VisibleForTesting
    List<MetricProto.Metric> getMetrics(List<MetricNode> metricNodes) {
        List<MetricProto.Metric> result = new LinkedList<>();
        getMetrics(metricNodes, result);
        return result;
    }

    /**
     * Pre-order recursion: for node A holding [m1] with child B holding [m2], the list receives m1
     * then m2.
     */
    private void getMetrics(Collection<MetricNode> metricNodes, List<MetricProto.Metric> metrics) {
        for (MetricNode node : metricNodes) {
            metrics.addAll(node.getMetrics());
            getMetrics(node.getChildren(), metrics);
        }
    }


    /**
     * For each upstream component or backend under the From node it creates a fresh empty
     * cross-app exit stats object pointing at the downstream app. It adds that object both to the
     * scaffold's cross-app list and to the exit stats of the calling item. Finally it registers
     * the node's metrics against that object's stats and baseline stats. The same exit call seen
     * from two upstream items therefore yields two separate objects.
     */
    private void handleDownstreamAsyncMetrics(AppFlowMapQueryScaffold queryScaffold, TransactionFlowItemIdentifier appIdentifier, List<MetricWrapperForFlowMapQueries> metricsToQuery, MetricNode exitCallMetricNode, MetricNode fromCompOrBackendCategoryNode) {
    	for (MetricNode compOrBackendMetricNode : fromCompOrBackendCategoryNode.getChildren()) {
    		TransactionFlowItemIdentifier compOrBackendId = btService.getFlowItemIdentifier(compOrBackendMetricNode.getName(), false);
            ApplicationComponentExitStats crossAppExitStats = CrossAppUtils.createEmptyCrossAppStats(flowMapService, appIdentifier, exitCallMetricNode);
            // The cast assumes CrossAppUtils.createEmptyCrossAppStats returns an
            // ApplicationComponentCrossAppExitCallStats; any other subtype throws
            // ClassCastException.
            queryScaffold.getCrossAppExitCallStats().add((ApplicationComponentCrossAppExitCallStats)crossAppExitStats);
            // Runs before the lookup below, which calls add on the result of get without a null
            // check.
            queryScaffold.createIfAbsentAndGetComponentStats(compOrBackendId);
            queryScaffold.getFlowItemIdVsExitStats().get(compOrBackendId).add(crossAppExitStats);
            FlowMapService.addMetricMetadataToFlowMapQueryList(metricsToQuery, compOrBackendMetricNode.getMetrics(), crossAppExitStats.getStats(), crossAppExitStats.getBaselineStats());
        }
    }

    /**
     * Walks the business transaction's downstream queue metrics tree and collects the query lists
     * per downstream app, along with the cross-app exit stats per upstream tier or backend. It
     * runs one query for all of them, fills in app names, and then adds each cross-app exit's
     * stats into the asynchronous stats of the matching BTExitPointStats in compIdVsExitStats. The
     * threadMetricsEnabled argument is not read here.
     */
    @Override
    public void fetchAsyncDownstreamAppBTMetrics(long btId, long applicationId, boolean threadMetricsEnabled, Map<TransactionFlowItemIdentifier, BTComponentStats> compIdVsStats, Map<TransactionFlowItemIdentifier, Collection<BTExitPointStats>> compIdVsExitStats, TimeRangeSpecifier timeRange) throws ServerException {
        MemoryEfficientEntityDefinition btEntity = new MemoryEfficientEntityDefinition(EntityType.BUSINESS_TRANSACTION, btId);
        // The metric path prefix is the business transaction category prefix followed by the id,
        // so btId 7 queries under that prefix plus "7", limited to that one transaction entity.
        MetricNode crossAppMetricRootNode = metricManager.getMetricNodeForQueueMetricsFromDownstreamApps(applicationId, BusinessTransactionEntity.BT_METRIC_CATEGORY_PREFIX + btId, null, Collections.singleton(btEntity));
        if (crossAppMetricRootNode == null) {
            return;
        }
        MetricNode upstreamCompCategoryNode = crossAppMetricRootNode.getChildOfName("Component");
        if (upstreamCompCategoryNode == null) {
            return;
        }
        Map<Long, List<MetricWrapperForFlowMapQueries>> downstreamAppIdVsCrossAppMetricsToQuery = new HashMap<>();
        Map<TransactionFlowItemIdentifier, Collection<BTCrossAppExitCallStats>> upstreamCompOrBackendIdVsCrossAppStats = new HashMap<>();
        for (MetricNode upstreamCompNode : upstreamCompCategoryNode.getChildren()) {
            processMetricNode(upstreamCompNode, applicationId, downstreamAppIdVsCrossAppMetricsToQuery, compIdVsStats, compIdVsExitStats, upstreamCompOrBackendIdVsCrossAppStats);
        }
        // The zeroed PerformanceStats registered during the walk are the ones tied to these
        // queries; the merge loop below reads them, so it has to follow this call.
        applicationPerformanceService.queryAppLevelFlowMapMetricDataQueries(downstreamAppIdVsCrossAppMetricsToQuery, timeRange, false);
        for(Map.Entry<TransactionFlowItemIdentifier, Collection<BTCrossAppExitCallStats>> entry : upstreamCompOrBackendIdVsCrossAppStats.entrySet()) {
        	// Cross app detail aggregation from downstream applications
        	populateExtraCrossAppInfoForExitCall(entry.getValue());
        	for (BTCrossAppExitCallStats exitStat : entry.getValue()) {
        		// The caller's collection for this key was created during the walk, so
        		// getBTExitStats has a collection to add a new exit entry to.
        		BTExitPointStats exitPointStats = getBTExitStats(entry.getKey(), exitStat, compIdVsExitStats);
        		flowMapService.addToTransactionStats(exitPointStats.getAsynchStats(), exitStat.getStats(), false);
        	}
        }
    }

    /**
     * Walks one upstream tier node through Exit Call, then each exit type, then To, and passes
     * every valid tier or backend found there on to collect downstream app data. Invalid upstream
     * nodes are skipped without logging.
     */
    private void processMetricNode(MetricNode upstreamCompNode, long upstreamAppId, Map<Long, List<MetricWrapperForFlowMapQueries>> appIdVsCrossAppMetricsToQuery, Map<TransactionFlowItemIdentifier, BTComponentStats> compIdVsStats, Map<TransactionFlowItemIdentifier, Collection<BTExitPointStats>> compIdVsExitStats, Map<TransactionFlowItemIdentifier, Collection<BTCrossAppExitCallStats>> compOrBackendIdVsCrossAppStats) {
        if (!btService.checkIfValidTierOrBackend(upstreamCompNode)) {
            return;
        }
        MetricNode upstreamAppExitCallCategoryNode = upstreamCompNode.getChildOfName("Exit Call");
        if (upstreamAppExitCallCategoryNode == null) {
            return;
        }
        for (MetricNode upstreamAppExitCallNode : upstreamAppExitCallCategoryNode.getChildren()) {
            // Synchronous exit types are logged as a warning and skipped; only queue-style calls
            // are followed.
            if (TransactionExitPointTypeHelper.isSynchronous(upstreamAppExitCallNode.getName())) {
                // These would be other app metrics which have synchronous calls from this tier.
                log.warn("Found non-queue exit call: " + upstreamAppExitCallNode.getName() + ", metric registered for another app");
                continue;
            }
            MetricNode toUpstreamCategoryNode = upstreamAppExitCallNode.getChildOfName("To");
            if (toUpstreamCategoryNode == null) {
                continue;
            }
            for (MetricNode compOrBackendNode : toUpstreamCategoryNode.getChildren()) {
                if (!btService.checkIfValidTierOrBackend(compOrBackendNode)) {
                    continue;
                }
                addDownstreamAppInfoInBTFlowMap(upstreamAppId, compOrBackendNode, appIdVsCrossAppMetricsToQuery, compIdVsStats, compIdVsExitStats, compOrBackendIdVsCrossAppStats);
            }
        }
    }

    /**
     * From the upstream tier or backend node it descends From, App and the upstream app id, then
     * Exit Call, each exit type, To and the downstream tier ids. For every resolvable downstream
     * tier it builds a zeroed BTCrossAppExitCallStats toward the tier's application and files it
     * under the upstream item. The downstream tier's metrics are then registered against those
     * stats in that application's query list.
     */
    private void addDownstreamAppInfoInBTFlowMap(long upstreamAppId, MetricNode compOrBackendNode, Map<Long, List<MetricWrapperForFlowMapQueries>> appIdVsCrossAppMetricsToQuery, Map<TransactionFlowItemIdentifier, BTComponentStats> compIdVsStats, Map<TransactionFlowItemIdentifier, Collection<BTExitPointStats>> compIdVsExitStats, Map<TransactionFlowItemIdentifier, Collection<BTCrossAppExitCallStats>> compOrBackendIdVsCrossAppStats) {
        MetricNode fromCategoryNode = compOrBackendNode.getChildOfName("From");
        if (fromCategoryNode == null) {
            return;
        }
        MetricNode appCategoryNode = fromCategoryNode.getChildOfName("App");
        if (appCategoryNode == null) {
            return;
        }
        MetricNode appNode = appCategoryNode.getChildOfName(String.valueOf(upstreamAppId));
        if (appNode == null) {
            // A missing node for the upstream app throws IllegalArgumentException, which aborts
            // the whole business transaction fetch rather than skipping this node.
            throw new IllegalArgumentException("Not found metric for given app id: " + upstreamAppId);
        }
        MetricNode exitCallCategoryNode = appNode.getChildOfName("Exit Call");
        for (MetricNode exitCallNode : exitCallCategoryNode.getChildren()) {
            MetricNode toCategoryNode = exitCallNode.getChildOfName("To");
            for (MetricNode downstreamCompNode : toCategoryNode.getChildren()) {
                // Names under To are treated as numeric tier ids; Long.valueOf throws
                // NumberFormatException for any other name.
                TierProto.Tier downstreamComponent = metadataCache.getTierById(Long.valueOf(downstreamCompNode.getName()));
                if (downstreamComponent == null) {
                    if (log.isDebugEnabled()) {
                        log.debug("Invalid component id:" + downstreamCompNode.getName() + " while processing the application component metrics");
                    }
                    continue;
                }
                // The flow item is the application that owns the tier, so several tiers of one app
                // all point at the same application identifier.
                long downstreamAppId = downstreamComponent.getAppId();
                TransactionFlowItemIdentifier downstreamAppFlowId = new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.APPLICATION, downstreamAppId));
                BTCrossAppExitCallStats crossAppExitStats = new BTCrossAppExitCallStats();
                crossAppExitStats.setIdentifier(downstreamAppFlowId);
                TransactionExitPointCall exitType = flowMapService.getTransactionExitPointCall(exitCallNode.getName());
                crossAppExitStats.setExitPointCall(exitType);
                
                // The same two zero-valued objects are set on the exit stats and passed to the
                // query registration below, so the exit stats read exactly the objects given to
                // the query.
                PerformanceStats exitPerfStats = new PerformanceStats(0f, 0f, 0f,0f, 0f);
				crossAppExitStats.setStats(exitPerfStats);
                PerformanceStats baselineStats = new PerformanceStats(0f, 0f, 0f,0f, 0f);
				crossAppExitStats.setBaselineStats(baselineStats);
				
                // When no identifier is found, the stats are still built and their metrics still
                // queued, but they are stored under no upstream item and so never merged.
                Optional<TransactionFlowItemIdentifier> upstreamCompOrBackendFlowId = flowMapService.getFlowItemIdentifier(compOrBackendNode.getName(),false);
				if (upstreamCompOrBackendFlowId.isPresent()) {
	                // Ensures compIdVsStats and compIdVsExitStats have entries for the upstream
	                // item, which getBTExitStats later depends on when it adds a new exit.
	                flowMapService.createIfAbsentAndGetComponentStats(upstreamCompOrBackendFlowId.get(), compIdVsStats, compIdVsExitStats);
	                Collection<BTCrossAppExitCallStats> exitStats = compOrBackendIdVsCrossAppStats.get(upstreamCompOrBackendFlowId.get());
	                
	                if (exitStats == null) {
	                	exitStats = new ArrayList<BTCrossAppExitCallStats>();
	                	compOrBackendIdVsCrossAppStats.put(upstreamCompOrBackendFlowId.get(), exitStats);
	                }
	                exitStats.add(crossAppExitStats);
				}
                
                // Get-or-create, so all downstream tiers of one application share one query list
                // in the single batched query.
                List<MetricWrapperForFlowMapQueries> metricsToQuery = appIdVsCrossAppMetricsToQuery.get(downstreamAppId);
                if (metricsToQuery == null) {
                    metricsToQuery = new ArrayList<>();
                    appIdVsCrossAppMetricsToQuery.put(downstreamAppId, metricsToQuery);
                }
                FlowMapService.addMetricMetadataToFlowMapQueryList(metricsToQuery, downstreamCompNode.getMetrics(), exitPerfStats, baselineStats);
            }
        }
    }

    /**
     * Finds the caller's exit entry for the same callee and exit point call, or creates one and
     * adds it to the caller's collection. A cross-app exit creates a BTCrossAppExitPointStats
     * carrying the app name and visibility; any other exit creates a plain BTExitPointStats. Both
     * get fresh, empty synchronous and asynchronous stats.
     */
    private BTExitPointStats getBTExitStats(TransactionFlowItemIdentifier callerComponentId, BTExitCallGraphStats exitCallGraph, Map<TransactionFlowItemIdentifier, Collection<BTExitPointStats>> compIdVsExitStats) {
        Collection<BTExitPointStats> compExitsStats = compIdVsExitStats.get(callerComponentId);
        TransactionFlowItemIdentifier calledComponent = exitCallGraph.getIdentifier();
        TransactionExitPointCall exitPointCall = exitCallGraph.getExitPointCall();
        BTExitPointStats exitStats = BTExitPointStats.getStats(calledComponent, exitPointCall, compExitsStats);
        
		if (exitStats == null) {
			if (exitCallGraph instanceof BTCrossAppExitCallStats) {
				BTCrossAppExitPointStats tmpStats = new BTCrossAppExitPointStats();
				tmpStats.setAppName(((BTCrossAppExitCallStats) exitCallGraph).getAppName());
				tmpStats.setCurrentUserCanViewAppDetails(((BTCrossAppExitCallStats) exitCallGraph).isCurrentUserCanViewAppDetails());
				exitStats = tmpStats;
			}  else {
				exitStats = new BTExitPointStats();
			}
			exitStats.setCalledItemIdentifier(exitCallGraph.getIdentifier());
			exitStats.setExitPointCall(exitPointCall);
			// Non-synchronous exits are flagged cumulative, so the queue calls merged here always
			// produce cumulative entries.
			exitStats.setCummulative(!exitPointCall.isSynchronous());
			exitStats.setSynchStats(new TransactionStats());
			exitStats.setAsynchStats(new TransactionStats());
			// Requires that compIdVsExitStats already holds a collection for the caller; a missing
			// one makes this add throw NullPointerException.
			compExitsStats.add(exitStats);
		}
        return exitStats;
    }
    
    /**
     * Walks Cross App, then Exit Call, then each known exit type, then the To child. Under To it
     * reads ExApp and each external app node. Every node gets one federated app entry in the
     * scaffold, and the node's metrics are registered against that entry's stats and baseline
     * stats. From nodes are ignored.
     */
    @Override
    public void handleFederatedAppMetrics(MetricNode appSummaryNode, AppFlowMapQueryScaffold queryScaffold) {
    	MetricNode crossAppNodeCategory = appSummaryNode.getChildOfName("Cross App");
    	if (crossAppNodeCategory == null) {
 			return;
    	}
		MetricNode exitCallNode = crossAppNodeCategory.getChildOfName("Exit Call");
    	if (exitCallNode == null) {
    		return;
    	}
		// loop over the exit call types
    	for (MetricNode exitCallTypeNode : exitCallNode.getChildren()) {
			TransactionExitPointCall exitType = flowMapService.getTransactionExitPointCall(exitCallTypeNode.getName());
			// Exit type names the flow map service cannot map are skipped rather than failing.
			if (exitType == null) {
				continue;
			}
			// Loop over the "To|From" nodes
			for (MetricNode toOrFromCategoryNode :  exitCallTypeNode.getChildren()) {
				// Exact, case-sensitive match, so only a child named "To" is treated as an
				// outgoing call.
				boolean isForwardCall = toOrFromCategoryNode.getName().equals("To");
				MetricNode federatedAppStringNode = toOrFromCategoryNode.getChildOfName("ExApp");
				// this means we are on a To node so update the edge info 
				if (federatedAppStringNode != null && isForwardCall) { 
					for (MetricNode otherAppNode : federatedAppStringNode.getChildren()) {
							String federatedAppExtEntityId = otherAppNode.getName();
							FederationResolvedExternalMetadata federatedAccountMetadata = flowMapService.extractFederatedAccountInfo(federatedAppExtEntityId); 
							// A name that yields no account metadata is logged and then thrown,
							// which abandons all remaining federated nodes.
							if (federatedAccountMetadata == null) {
								String msg = "Failed to extract Federated account info from external App registration Id: "+federatedAppExtEntityId;
								log.warn(msg);
								throw new IllegalArgumentException(msg);
							}
							String federatedAccountKey = federatedAccountMetadata.getFederatedEntityId();
						    // A missing resolved name becomes an empty string, so the identifier
						    // always carries a non-null account name.
						    String federatedAccountName = federatedAccountMetadata.getResolvedName() == null ? "" : federatedAccountMetadata.getResolvedName();
							// The node name doubles as the numeric entity id, so Long.parseLong
							// throws NumberFormatException if it is not a whole number.
							EntityDefinition federatedAppEntityDefinition = new EntityDefinition(EntityType.FEDERATED_APPLICATION, Long.parseLong(federatedAppExtEntityId));
							FederatedTransactionFlowItemIdentifier federatedTransactionFlowItemIdentifier = new FederatedTransactionFlowItemIdentifier(federatedAppEntityDefinition, federatedAccountKey,federatedAccountName);
							FederatedAppFlowMapAppEntry flowMapAppEntry = queryScaffold.createIfAbsentAndGetFederatedAppStats(federatedTransactionFlowItemIdentifier);
							// Federated metrics go into the scaffold's main query list, not the
							// per-downstream-app map used by the cross-app path.
							List<MetricWrapperForFlowMapQueries> metricsToQuery = queryScaffold.getMetricsToQuery();
							FlowMapService.addMetricMetadataToFlowMapQueryList(metricsToQuery, otherAppNode.getMetrics(), flowMapAppEntry.getStats(), flowMapAppEntry.getBaselineStats());
					}
				} 
			}
	    }
    }
    
    /**
     * Throws IllegalObjectStateException for a null definition or any type other than APPLICATION;
     * the class name only shapes the message.
     */
    private void validateEntityTypeForCrossAppFlowMap(EntityDefinition e, String className) throws IllegalObjectStateException {
        if (e == null) {
        	throw new IllegalObjectStateException("Found a " + className + " with no entity definition.");
        }
        if (e.getEntityType() != EntityType.APPLICATION) {
            throw new IllegalObjectStateException("Found a " + className + "with entity type " + e.getEntityType() + ", id " + e.getEntityId());
        }
    }
    
    /**
     * Each exit call must carry a FederatedTransactionFlowItemIdentifier, or the cast throws
     * ClassCastException. Its entity must be a FEDERATED_APPLICATION. The name comes from the flow
     * map service, and the host, port and protocol come from the downstream credentials for the
     * same entity id. Federated apps are always marked viewable.
     */
    @Override
    public void populateExtraFederatedAppInfoForExitCall(Collection<? extends IFederatedAppExitCallInfo> federatedAppExitCallStats)
        throws ServerException {
        for (IFederatedAppExitCallInfo stats : federatedAppExitCallStats) {
        	FederatedTransactionFlowItemIdentifier txFlowIdentifier = (FederatedTransactionFlowItemIdentifier) stats.getIdentifier();
        	EntityDefinition e = txFlowIdentifier.getEntityDefinition();
        	validateEntityTypeForFederatedAppFlowMap(e, stats.getClass().getSimpleName());
        	String federatedAppExtEntityId = Long.toString(txFlowIdentifier.getEntityDefinition().getEntityId());
        	String federatedAccountAndApplication = flowMapService.constructFederatedEntityName(EntityType.FEDERATED_APPLICATION, federatedAppExtEntityId);
        	stats.setAppName(federatedAccountAndApplication);
        	Long registeredFedAppMetadataId = txFlowIdentifier.getEntityDefinition().getEntityId();
        	// The downstream credentials are looked up by the registered entity id, while the flow
        	// map entry method below fetches upstream credentials by account key.
        	FederatedControllerCredentials controllerCredentials = federationBackendManager.fetchDownstreamControllerCredentials(registeredFedAppMetadataId);
            stats.setExternalControllerHostname(controllerCredentials.getHost());
            stats.setExternalControllerPort(controllerCredentials.getPort());
            stats.setExternalControllerProtocol(controllerCredentials.getProtocol());
	    	stats.setCurrentUserCanViewAppDetails(true);
        }
    }
    
    /**
     * Same checks as the cross-app validator but requires FEDERATED_APPLICATION.
     */
    private void validateEntityTypeForFederatedAppFlowMap(EntityDefinition e, String className) throws IllegalObjectStateException {
        if (e == null) {
        	throw new IllegalObjectStateException("Found a " + className + " with no entity definition.");
        }
        if (e.getEntityType() != EntityType.FEDERATED_APPLICATION) {
            throw new IllegalObjectStateException("Found a " + className + "with entity type " + e.getEntityType() + ", id " + e.getEntityId());
        }
    }

    // generate extra fed app information for entry of fedr app flow map, after figuring out a remote app call
    // Query the credentials on upstream controller
    @Override
    public void populateExtraFederatedAppInfoForFlowMapEntry(Collection<? extends IFederatedAppFlowMapEntry> federatedAppFlowMapEntries)
    	throws ServerException {
        // Each entry must carry a FederatedTransactionFlowItemIdentifier. A FEDERATED_APPLICATION
        // entry gets its name from the entity id and its connection details from the upstream
        // controller credentials for the identifier's account key, and is always marked viewable.
        // Any other type throws IllegalArgumentException, leaving earlier entries already updated.
        for (IFederatedAppFlowMapEntry entry : federatedAppFlowMapEntries) {
        	FederatedTransactionFlowItemIdentifier txFlowIdentifier = (FederatedTransactionFlowItemIdentifier) entry.getIdentifier();
        	EntityDefinition e = txFlowIdentifier.getEntityDefinition();
            if (e.getEntityType() == EntityType.FEDERATED_APPLICATION) {
            	// The type was matched just above, so this validation only repeats that check.
            	validateEntityTypeForFederatedAppFlowMap(e, entry.getClass().getSimpleName());
            	String federatedAppExtEntityIdStr = Long.toString(txFlowIdentifier.getEntityDefinition().getEntityId());
            	String federatedAccountAndApplication = flowMapService.constructFederatedEntityName(EntityType.FEDERATED_APPLICATION, federatedAppExtEntityIdStr);
                FederatedControllerCredentials controllerCredentials = federationConfigManager.fetchUpstreamControllerCredentials(txFlowIdentifier.getAccountKey());
                entry.setExternalControllerHostname(controllerCredentials.getHost());
                entry.setExternalControllerPort(controllerCredentials.getPort());
                entry.setExternalControllerProtocol(controllerCredentials.getProtocol());
                entry.setCurrentUserCanViewFlowMapEntry(true);
                entry.setFlowMapEntryName(federatedAccountAndApplication);
            } else {
            	throw new IllegalArgumentException("Invalid entity type [" + e.getEntityType() + "] is present in Federated App flow map");
            }
        }
    }
    
}
