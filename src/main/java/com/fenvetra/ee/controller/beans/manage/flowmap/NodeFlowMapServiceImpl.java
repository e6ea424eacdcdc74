/*
 * Builds flow-map performance data for a single node. It resolves the node to its tier and
 * application, checks view permission and rejects templates, then asks the flow map service for
 * metric nodes limited to that tier. It runs inbound, cross-app and outbound metric queries,
 * narrows the tier-level results to the node, and rewrites tier identifiers into a node
 * identifier. It then recomputes the summary from the node's own stats. A second entry point reads
 * the tier's exit calls from a freshly prepared query scaffold without the metric-data queries; in
 * both paths the scaffold is the state that carries results from one step to the next.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.flowmap.api.NodeFlowMapService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentNodeStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentThreadStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.NodeTransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeFlowMapServiceImpl implements NodeFlowMapService
{
    private static final Logger log = LoggerFactory.getLogger(NodeFlowMapServiceImpl.class);

    /**
     * Builds the metric nodes and the query scaffold for both entry points; it also supplies the
     * static reducers used for node stats.
     */
    private final FlowMapService flowMapService;

    /**
     * Decides whether cross-app calls are resolved for the account, and enriches cross-app and
     * federated exit-call entries.
     */
    private final CrossAppFlowMapService crossAppFlowMapService;

    private final IApplicationComponentManagerInternal appCompMgr;

    private final IApplicationPerformanceService applicationPerformanceService;

    private final IPermissionsManagerInternal permissionManager;

    /**
     * Consulted only to find the application's default baseline when the caller passes -1.
     */
    private final IMetadataCache metadataCache;

    /**
     * Stores the six injected collaborators as given; the constructor does no checks of its own.
     */
    @Inject
    public NodeFlowMapServiceImpl(FlowMapService flowMapService,
                                  CrossAppFlowMapService crossAppFlowMapService,
                                  IApplicationComponentManagerInternal appCompMgr,
                                  IApplicationPerformanceService applicationPerformanceService,
                                  IPermissionsManagerInternal permissionManager,
                                  IMetadataCache metadataCache)
    {
        this.flowMapService = flowMapService;
        this.crossAppFlowMapService = crossAppFlowMapService;
        this.appCompMgr = appCompMgr;
        this.applicationPerformanceService = applicationPerformanceService;
        this.permissionManager = permissionManager;
        this.metadataCache = metadataCache;
    }


    /**
     * Runs in a container transaction (joining one if present). The flow is: lookup, permission,
     * template check, metric node selection, an application-level summary for an early exit, the
     * tier-filtered queries, the node-level reduction and identifier rewrite, then optional
     * baseline comparison.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationPerformanceDetails getNodeFlowMapData(long appComponentNodeId, boolean returnBaselineData, long baselineId,
                                                            TimeRangeSpecifier range) throws ServerException
    {

        // Each step dereferences the previous result directly, so the node must resolve to a tier
        // that has an application.
        ApplicationComponentNodeEntity node = appCompMgr.getApplicationComponentNodeEntity(appComponentNodeId, true, true);
        ApplicationComponentEntity component = node.getComponent();
        ApplicationEntity application = component.getApplication();

        // The permission check comes before the template check and before any metric work.
        permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, application.getId()),
                PermissionAction.VIEW, true);

        // Do not fetch perf details for an application template
        if (application.isTemplate())
        {
            throw new IllegalOperationException("Performance details are not valid for application template");
        }
        long applicationId = application.getId();
        // -1 asks for the application's default baseline, e.g. (true, -1) looks up the default id.
        // With returnBaselineData false the id is never read, so -1 passes through unused.
        if (returnBaselineData && baselineId == -1)
        {
            baselineId = metadataCache.getDefaultBaselineId(applicationId);
        }
        // An empty backend collection keeps unresolved backend calls out of the metric node
        // selection.
        Collection<UnresolvedBackendCallInfoEntity> noBackends = Collections.emptyList();
        // The singleton set narrows the metric nodes to this tier; the final flag is true here but
        // false in getNodeExitData.
        AppFlowMapMetricNodes metricNodesWrapper = flowMapService.getAppSummaryMetricNodes(applicationId, Collections.singleton(component.getId()), noBackends, true);
        // At this point the summary reflects the application, and it only decides whether any
        // further work is done.
        ApplicationPerformanceSummary summary = applicationPerformanceService.getApplicationPerformanceSummary(application.getId(),
                range, true, metricNodesWrapper.getAppMetricNode());

        ApplicationPerformanceDetails details = new ApplicationPerformanceDetails();
        details.setStatsAvailable(summary.isStatsAvailable());
        // The early return carries only the false availability flag; component, application and
        // node stats stay unset.
        if (!details.isStatsAvailable())
        {
            return details;
        }

        // Prepare Metric Queries
        AppFlowMapQueryScaffold queryScaffold = flowMapService.prepareAppFlowMapMetricQueriesFromMetricTree(application, metricNodesWrapper);

        // drop all metric queries that are related to different tiers
        TransactionFlowItemIdentifier componentIdentifer = new TransactionFlowItemIdentifier(component.getId());
        // After this purge the scaffold holds only queries touching this tier, so every extract
        // below is tier-scoped.
        queryScaffold.purgePerfDetailsNotRelatedToComponent(componentIdentifer, true);

        // Async downstream metrics are added to the scaffold here, so this must precede the
        // cross-app query below that reads getCrossAppMetricsToQuery.
        if (crossAppFlowMapService.shouldResolveCrossAppCallsForCurrentAccount())
        {
            crossAppFlowMapService.fetchAsyncDownstreamAppMetrics(applicationId, queryScaffold);
        }

        // Inbound and cross-app metrics are queried at application level, while outbound metrics
        // are queried against the node entity; that scoping is what makes the outbound numbers
        // node-specific rather than tier-wide.
        applicationPerformanceService.queryAppLevelFlowMapMetricDataQueries(queryScaffold.getInboundMetrics(), range,
                applicationId, false);

        applicationPerformanceService.queryAppLevelFlowMapMetricDataQueries(queryScaffold.getCrossAppMetricsToQuery(),
                range, false);

        applicationPerformanceService.queryFlowMapMetricDataQueriesInternal(queryScaffold.getOutboundMetrics(), range,
                new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, appComponentNodeId), false);

        // Populate stats:
        // a) incoming tier level
        // b) downstream app level
        // c) incoming node level stats.
        // The flow identifiers are set to the component while fetching
        // metrics. For node level these need to be translated to the requested
        // node in the perf details

        // component level entry point only
        details.setComponentStats(queryScaffold.extractInboundApplicationComponentStatsForSingleTier(componentIdentifer));

        // The cross-app entries are enriched in place before being copied into an array, so the
        // array holds the same enriched objects.
        Collection<CrossAppFlowMapAppEntry> crossAppStats = queryScaffold.extractCrossAppStats();
        crossAppFlowMapService.populateExtraCrossAppInfoForExitCall(queryScaffold.getCrossAppExitCallStats());
        crossAppFlowMapService.populateExtraCrossAppInfoForFlowMapEntry(crossAppStats);
        crossAppFlowMapService.populateExtraFederatedAppInfoForExitCall(queryScaffold.getFederatedAppExitCallStats());
        details.setApplicationStats(crossAppStats.toArray(new CrossAppFlowMapAppEntry[crossAppStats.size()]));

        // Populate only stats for this particular node
        details.setComponentNodeStats(reduceApplicationComponentNodeStats(queryScaffold, appComponentNodeId, componentIdentifer));

        // This reads getApplicationStats and getComponentStats from details, so it must follow
        // both setters above.
        setNodeIdentifierForInboundCalls(details, componentIdentifer, appComponentNodeId);

        // Reset the Overall to reflect overall stats only if we have any stats
        // available
        updateNodePerfSummaryStats(summary, details.getComponentNodeStats());
        details.setStatsAvailable(summary.isStatsAvailable());
        if (!details.isStatsAvailable())
        {
            details.setComponentNodeStats(null);
        }

        // Fill baseline details if requested so...
        if (returnBaselineData)
        {
            // summary.getStats() now holds the node's perf stats, so the baseline comparison is
            // made against node figures.
            flowMapService.setBaselineStatsIfPossible(range, baselineId, queryScaffold.getMetricsToQuery(), applicationId,
                    summary.getStats(), queryScaffold.getBaselineQueryStatus());
            details.setCompareWithBaseline(queryScaffold.getBaselineQueryStatus().isSuccessfullyCompared());
            details.setBaselineDetail(queryScaffold.getBaselineQueryStatus().getBaselineDetail());
        }
        // The guard avoids building the potentially large toString when debug logging is off.
        if (log.isDebugEnabled())
        {
            log.debug(details.toString());
        }
        return details;

    }

    /**
     * Uses the same lookup, permission and template checks as getNodeFlowMapData. It stops after
     * preparing the scaffold and reads exit stats keyed by the tier identifier, so the result is
     * tier-level even though a node id is passed.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<ApplicationComponentExitStats> getNodeExitData(long appComponentNodeId) throws ServerException
    {

        ApplicationComponentNodeEntity node = appCompMgr.getApplicationComponentNodeEntity(appComponentNodeId, true, true);
        ApplicationComponentEntity component = node.getComponent();
        ApplicationEntity application = component.getApplication();

        permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, application.getId()),
                PermissionAction.VIEW, true);

        // Do not fetch perf details for an application template
        if (application.isTemplate())
        {
            throw new IllegalOperationException("Performance details are not valid for application template");
        }
        long applicationId = application.getId();
        Collection<UnresolvedBackendCallInfoEntity> noBackends = Collections.emptyList();
        AppFlowMapMetricNodes metricNodesWrapper =
                flowMapService.getAppSummaryMetricNodes(applicationId, Collections.singleton(component.getId()), noBackends, false);
        // Prepare Metric Queries
        AppFlowMapQueryScaffold queryScaffold = flowMapService.prepareAppFlowMapMetricQueriesFromMetricTree(application, metricNodesWrapper);
        // The lookup yields null when the tier has no entry, and the return below then gives an
        // empty list. Either way the caller gets a new ArrayList it can modify without touching
        // the scaffold's collection.
        Collection<ApplicationComponentExitStats> componentExitStats =
                queryScaffold.getFlowItemIdVsExitStats().get(new TransactionFlowItemIdentifier(component.getId()));
        // A tier without application summary metrics yet has no exit calls.
        return componentExitStats == null ? new ArrayList<ApplicationComponentExitStats>()
                : new ArrayList<ApplicationComponentExitStats>(componentExitStats);
    }

    /**
     * Packs the tier-level figures left in the purged scaffold under the node id, since the
     * outbound queries were already scoped to the node. Exit and thread stats pass through the
     * FlowMapService reducers before becoming arrays.
     */
    private ApplicationComponentNodeStats reduceApplicationComponentNodeStats(AppFlowMapQueryScaffold queryScaffold,
                                                                              long appComponentNodeId, TransactionFlowItemIdentifier identifier)
    {
        // createIfAbsent guarantees a component stats object even when nothing was measured for
        // the tier, so the getters below are called on a real instance.
        ApplicationComponentStats compStats = queryScaffold.createIfAbsentAndGetComponentStats(identifier);
        Collection<ApplicationComponentExitStats> exitsStats = queryScaffold.getOutboundComponentExitStats(identifier);
        Collection<ApplicationComponentExitStats> validExitStats = FlowMapService.reduceExitStats(exitsStats);
        Collection<ApplicationComponentThreadStats> validThreadStats = FlowMapService.reduceThreadStats(compStats.getThreadStats());

        ApplicationComponentNodeStats nodeStats = new ApplicationComponentNodeStats();
        nodeStats.setNodeId(appComponentNodeId);
        nodeStats.setPerfStats(compStats.getStats());
        nodeStats.setBaselineStats(compStats.getBaselineStats());
        nodeStats.setExitStats(validExitStats.toArray(new ApplicationComponentExitStats[validExitStats.size()]));
        nodeStats.setThreadStats(validThreadStats.toArray(new ApplicationComponentThreadStats[validThreadStats.size()]));

        return nodeStats;
    }

    /**
     * Mutates the array's elements in place, giving only entries whose identifier equals the tier
     * identifier the node identifier. Entries for other flow items are left as they are, and a
     * null or empty array is a no-op.
     */
    private void setNodeIdentifierComponentExitStats(ApplicationComponentExitStats[] exitStats,
                                                     TransactionFlowItemIdentifier componentIdentifier,
                                                     NodeTransactionFlowItemIdentifier nodeIdentifier)
    {
        if (exitStats != null && exitStats.length > 0)
        {
            for (ApplicationComponentExitStats exitStat : exitStats)
            {
                if (exitStat.getIdentifier().equals(componentIdentifier))
                {
                    exitStat.setIdentifier(nodeIdentifier);
                }
            }
        }
    }

    /**
     * Rewrites both the thread's own identifier and, whatever that identifier is, the identifiers
     * of the exit stats nested under it.
     */
    private void setNodeIdentifierComponentThreadStats(ApplicationComponentThreadStats[] threadStats,
                                                       TransactionFlowItemIdentifier componentIdentifier,
                                                       NodeTransactionFlowItemIdentifier nodeIdentifier)
    {
        if (threadStats != null && threadStats.length > 0)
        {
            for (ApplicationComponentThreadStats threadStat : threadStats)
            {
                if (threadStat.getIdentifier().equals(componentIdentifier))
                {
                    threadStat.setIdentifier(nodeIdentifier);
                }
                setNodeIdentifierComponentExitStats(threadStat.getExitStats(), componentIdentifier, nodeIdentifier);
            }
        }
    }

    /**
     * Package-private for tests. It walks both the cross-app entries and the incoming tier stats,
     * because either may contain calls aimed at the tier that must now point at the node.
     */
    @VisibleForTesting
    void setNodeIdentifierForInboundCalls(ApplicationPerformanceDetails details, TransactionFlowItemIdentifier componentIdentifier,
                                          long appComponentNodeId)
    {

        // A single identifier instance is shared by every rewritten entry.
        NodeTransactionFlowItemIdentifier nodeIdentifier = new NodeTransactionFlowItemIdentifier(appComponentNodeId);
        CrossAppFlowMapAppEntry[] crossAppEntriesToNode = details.getApplicationStats();
        if (crossAppEntriesToNode != null && crossAppEntriesToNode.length > 0)
        {
            for (CrossAppFlowMapAppEntry crossAppFlowMapAppEntry : crossAppEntriesToNode)
            {
                setNodeIdentifierComponentExitStats(crossAppFlowMapAppEntry.getExitStats(), componentIdentifier, nodeIdentifier);
                setNodeIdentifierComponentThreadStats(crossAppFlowMapAppEntry.getThreadStats(), componentIdentifier, nodeIdentifier);
            }
        }
        // this calls from incoming tiers to this node
        ApplicationComponentStats[] incomingCompStatsToNode = details.getComponentStats();
        if (incomingCompStatsToNode != null && incomingCompStatsToNode.length > 0)
        {
            for (ApplicationComponentStats componentStats : incomingCompStatsToNode)
            {
                setNodeIdentifierComponentExitStats(componentStats.getExitStats(), componentIdentifier, nodeIdentifier);
                setNodeIdentifierComponentThreadStats(componentStats.getThreadStats(), componentIdentifier, nodeIdentifier);
            }
        }
    }

    /**
     * Stats count as available when the node has at least one exit call or more than zero calls of
     * its own. For example, 0 exits and 0 calls gives false, and 2 exits with 0 calls gives true.
     * The summary's stats are replaced in either case, so the summary never keeps
     * application-level numbers after this call.
     */
    private void updateNodePerfSummaryStats(ApplicationPerformanceSummary summary,
                                            ApplicationComponentNodeStats componentNodeStats)
    {

        if (componentNodeStats.getExitStats().length > 0
                || componentNodeStats.getPerfStats().getNumberOfCalls().getValue() > 0)
        {
            summary.setStatsAvailable(true);
        } else
        {
            summary.setStatsAvailable(false);
        }
        summary.setStats(componentNodeStats.getPerfStats());
    }
}
