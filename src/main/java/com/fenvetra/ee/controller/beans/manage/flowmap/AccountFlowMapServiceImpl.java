/*
 * Builds the account-wide flow map for the current account. It first checks that the user may view
 * business flow on that account, then collects summary metric nodes for every visible application.
 * From those nodes it builds one flow-map entry per application, plus federated nodes. The data
 * moves through several maps, keyed by application id or by application entity definition, which
 * are filled in a fixed order: per-app summaries and empty containers, then cross-app metric
 * handling, then extra backend metrics, then the metric queries, then reduction of exit stats.
 * Later steps look up map entries with get and assume the first pass created them.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.flowmap.api.AccountFlowMapService;
import com.appdynamics.apm.flowmap.api.MetricWrapperForFlowMapQueries;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AccountLevelFlowMapEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AccountPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAccountLevelFlowMapNode;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless apart from its injected collaborators, so each call to getAccountFlowMapData builds
 * all its working maps from scratch.
 */
public class AccountFlowMapServiceImpl implements AccountFlowMapService
{
    private static final Logger log = LoggerFactory.getLogger(AccountFlowMapServiceImpl.class);

    private final IMetadataCache                      metadataCache;
    private final IApplicationManagerInternal         applicationManager;
    private final IMetricQueryManagerInternal         metricManager;
    private final IApplicationPerformanceService      applicationPerformanceService;

    private final FlowMapService                      flowMapService;
    private final CrossAppFlowMapService              crossAppFlowMapService;
    private final CrossAppMetricService               crossAppMetrics;

    private final IPermissionsManagerInternal         permissionsManager;
    /**
     * Supplies the current account id, which is the only input to the permission check.
     */
    private final RequestContextProvider<RequestContext> requestContext;

    @Inject
    public AccountFlowMapServiceImpl(IMetadataCache metadataCache,
                                     IApplicationManagerInternal applicationManager,
                                     IMetricQueryManagerInternal metricManager,
                                     IApplicationPerformanceService applicationPerformanceService,
                                     FlowMapService flowMapService,
                                     CrossAppFlowMapService crossAppMetricsService,
                                     CrossAppMetricService crossAppMetrics,
                                     IPermissionsManagerInternal permissionsManager,
                                     RequestContextProvider<RequestContext> requestContext) 
    {
        this.metadataCache = metadataCache;
        this.applicationManager = applicationManager;
        this.metricManager = metricManager;
        this.applicationPerformanceService = applicationPerformanceService;
        this.flowMapService = flowMapService;
        // The constructor parameter named crossAppMetricsService is the CrossAppFlowMapService,
        // not the CrossAppMetricService held in crossAppMetrics.
        this.crossAppFlowMapService = crossAppMetricsService;
        this.crossAppMetrics = crossAppMetrics;
        this.permissionsManager = permissionsManager;
        this.requestContext = requestContext;
    }

    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRED)
    public AccountPerformanceDetails getAccountFlowMapData(TimeRangeSpecifier timeRange)
    throws ServerException
    {
        // The boolean result is ignored here because true is passed as throwException; the check
        // runs before any application or metric data is read.
        checkCurrentUserBusinessFlowPermission(true);
        
        Map<Long, AppFlowMapMetricNodes> allNodes = getMetricNodesForCurrentAccountFlowMap();

        AccountPerformanceDetails details = getFlowMapDataForAllAccountApps(allNodes, timeRange);

        // The guard avoids building the possibly large toString of the whole result when debug
        // logging is off.
        if (log.isDebugEnabled())
        {
            log.debug(details.toString());
        }

        return details;
    }

    /**
     * Maps each visible application id to the summary metric nodes that flowMapService builds from
     * that application's tier ids; an account with no visible applications yields an empty map,
     * and so an empty result later.
     */
    @VisibleForTesting
    Map<Long, AppFlowMapMetricNodes> getMetricNodesForCurrentAccountFlowMap()
    throws ServerException
    {
        Map<Long, AppFlowMapMetricNodes> perAppMetricNodes = new HashMap<Long, AppFlowMapMetricNodes>();

        ApplicationEntity[] apps = this.applicationManager.getAllVisibleApplicationsInternal(true);

        // The first pass is from the perspective of genuine entry points into an app, which are the
        // tiers or business transactions. Transactions that resolves to backends need to be
        // collected in a second pass.
        Collection<UnresolvedBackendCallInfoEntity> noBackends = Collections.emptyList();

        for (ApplicationEntity appEntity : apps)
        {
            Collection<Long> componentIds = this.metadataCache.getTierIdsByAppId(appEntity.getId());

            // Passing the empty backend collection limits this pass to tiers and business
            // transactions, as the comment above describes.
            AppFlowMapMetricNodes nodes = flowMapService.getAppSummaryMetricNodes(appEntity.getId(), componentIds, noBackends, true);
            perAppMetricNodes.put(appEntity.getId(), nodes);
        }

        return perAppMetricNodes;
    }

    /**
     * Assembles the account result from the per-app metric nodes in stages that share five maps;
     * the order of the stages matters because each stage reads what the earlier ones wrote.
     */
    private AccountPerformanceDetails getFlowMapDataForAllAccountApps(Map<Long, AppFlowMapMetricNodes> metricNodesPerApp,
                                                                      TimeRangeSpecifier timeRange)
    throws ServerException
    {
        AccountPerformanceDetails accountPerformanceDetails = new AccountPerformanceDetails();

        Map<EntityDefinition, AccountLevelFlowMapEntry> entityVsFlowMapEntry = new HashMap<EntityDefinition, AccountLevelFlowMapEntry>();
        Map<EntityDefinition, List<ApplicationComponentExitStats>> entityVsExitStats = new HashMap<EntityDefinition, List<ApplicationComponentExitStats>>();
        Map<Long, List<MetricWrapperForFlowMapQueries>> appIdVsMetricsToQuery = new HashMap<Long, List<MetricWrapperForFlowMapQueries>>();

        Map<Long, Set<Long>> appIdVsSharedBackendIds = new HashMap<Long, Set<Long>>();

        Map<EntityDefinition, FederatedAccountLevelFlowMapNode> entityVsFederatedAccountNode = new HashMap<EntityDefinition, FederatedAccountLevelFlowMapNode>();

        // Seeding pass: every application gets its flow-map entry, an empty exit-stats list, an
        // empty query list and an empty shared-backend set, so that the later get calls for any
        // app id in metricNodesPerApp never return null.
        for (Map.Entry<Long, AppFlowMapMetricNodes> entry : metricNodesPerApp.entrySet())
        {
            long appId = entry.getKey().longValue();
            EntityDefinition appEntityDef = new EntityDefinition(EntityType.APPLICATION, appId);

            // The summary comes from the app metric node gathered earlier, evaluated over the
            // requested time range; its stats and component count become the app's entry.
            ApplicationPerformanceSummary summary = applicationPerformanceService.getApplicationPerformanceSummary(appId, timeRange, true, entry.getValue().getAppMetricNode());

            AccountLevelFlowMapEntry flowMapEntry = new AccountLevelFlowMapEntry();
            flowMapEntry.setIdentifier(new TransactionFlowItemIdentifier(appEntityDef));
            flowMapEntry.setStats(summary.getStats());

            flowMapEntry.setNumberOfApplicationComponents(summary.getNumberOfApplicationComponents());

            entityVsFlowMapEntry.put(appEntityDef, flowMapEntry);
            entityVsExitStats.put(appEntityDef, new ArrayList<ApplicationComponentExitStats>());
            appIdVsMetricsToQuery.put(appId, new ArrayList<MetricWrapperForFlowMapQueries>());
            appIdVsSharedBackendIds.put(appId, new HashSet<Long>());
        }

        // Runs only after every app has been seeded, because handleCrossAppMetrics receives the
        // whole maps and not only the current app's entries.
        for (Map.Entry<Long,AppFlowMapMetricNodes> entry : metricNodesPerApp.entrySet())
        {
            long appId = entry.getKey().longValue();
            AppFlowMapMetricNodes appFlowMapMetricNodes = entry.getValue();

            // Only this app's query list is passed, while the entry, federated-node, exit-stats
            // and shared-backend maps are passed whole.
            crossAppMetrics.handleCrossAppMetrics(appId, entityVsFlowMapEntry, entityVsFederatedAccountNode, entityVsExitStats, appIdVsMetricsToQuery.get(appId), appFlowMapMetricNodes, appIdVsSharedBackendIds);
        }

        // Reads whatever backend ids the cross-app pass left in appIdVsSharedBackendIds and adds
        // more queries and exit stats to the same per-app containers.
        findUpstreamQueueBackendMetrics(entityVsExitStats, appIdVsMetricsToQuery, appIdVsSharedBackendIds);

        // Queries run per application only after both earlier passes have added to the lists, so
        // the backend metrics found above are included.
        for (Map.Entry<Long, List<MetricWrapperForFlowMapQueries>> entry : appIdVsMetricsToQuery.entrySet())
        {
            applicationPerformanceService.queryAppLevelFlowMapMetricDataQueries(entry.getValue(), timeRange, entry.getKey().longValue(), false);
        }

        for (Map.Entry<EntityDefinition, List<ApplicationComponentExitStats>> entry : entityVsExitStats.entrySet())
        {
            // Exit stats are reduced through FlowMapService.reduceExitStats before being set, so
            // each entry receives the reduced collection rather than the raw list gathered across
            // the passes.
            entityVsFlowMapEntry.get(entry.getKey()).setExitStats(FlowMapService.reduceExitStats(entry.getValue()).toArray(new ApplicationComponentExitStats[0]));
        }

        Collection<FederatedAccountLevelFlowMapNode> federatedNodes = entityVsFederatedAccountNode.values();

        // Federated nodes get the same exit-stat reduction, and their stats are aggregated only
        // now that all contributions from every app are in.
        federatedNodes.forEach(fedNode ->
        {
            fedNode.setExitStats(FlowMapService.reduceExitStats(fedNode.getExitStats()));
            fedNode.getStats().aggregate();
        });

        Collection<AccountLevelFlowMapEntry> flowMapEntries = entityVsFlowMapEntry.values();
        // Runs on the entries after their exit stats are set, so the cross-app extras are added to
        // complete entries.
        crossAppFlowMapService.populateExtraCrossAppInfoForFlowMapEntry(flowMapEntries);

        accountPerformanceDetails.setAccountFlowMapEntries(flowMapEntries.toArray(new AccountLevelFlowMapEntry[flowMapEntries.size()]));

        FederatedAccountLevelFlowMapNode[] federatedAccountLevelFlowMapNodes = federatedNodes.toArray(new FederatedAccountLevelFlowMapNode[federatedNodes.size()]);
        accountPerformanceDetails.setFederatedAccountLevelFlowMapNodes(federatedAccountLevelFlowMapNodes);

        return accountPerformanceDetails;
    }

    /**
     * For each app with shared backend ids, fetches the app's overall-performance metric node
     * limited to those backends, walks its "Component" children with a fresh scaffold, and appends
     * the resulting queries and exit stats to that app's containers. For example, an app with
     * backend ids {3, 5} asks for a node limited to two BACKEND entities.
     */
    private void findUpstreamQueueBackendMetrics(Map<EntityDefinition, List<ApplicationComponentExitStats>> entityVsExitStats,
            Map<Long, List<MetricWrapperForFlowMapQueries>> appIdVsMetricsToQuery,
            Map<Long, Set<Long>> appIdVsSharedBackendIds)
            throws ServerException
    {
        for (Map.Entry<Long, Set<Long>> entry : appIdVsSharedBackendIds.entrySet())
        {
            // Apps with no shared backends are skipped without any metric lookup.
            if (entry.getValue().isEmpty())
            {
                continue;
            }
            long appId = entry.getKey();
            EntityDefinition appEntityDef = new EntityDefinition(EntityType.APPLICATION, appId);
            Set<MemoryEfficientEntityDefinition> metricConfigMapEntities = new HashSet<>();
            for (Long backendId : entry.getValue())
            {
                metricConfigMapEntities.add(new MemoryEfficientEntityDefinition(EntityType.BACKEND, backendId));
            }
            MetricNode appSummaryNode = metricManager.getMetricNode(appId,
                    BusinessTransactionMetrics.APPLICATION_METRICS_PREFIX,
                    MetricTreeRootType.OVERALL_APP_PERF, metricConfigMapEntities);
            // A missing node, or a node with no Component child or an empty one, means there is
            // nothing to add for this app.
            if (appSummaryNode == null)
            {
                continue;
            }

            MetricNode componentNode = appSummaryNode.getChildOfName("Component");
            if (componentNode == null || componentNode.getChildren()
                    .isEmpty())
            {
                continue;
            }

            // A new scaffold per app keeps one app's queries and exit stats from mixing with
            // another's.
            AppFlowMapQueryScaffold queryScaffold = new AppFlowMapQueryScaffoldImpl();
            flowMapService.handleComponentLevelMetricNodes(queryScaffold, componentNode.getChildren(), appId, true);

            List<MetricWrapperForFlowMapQueries> metricsToQuery = queryScaffold.getMetricsToQuery();
            appIdVsMetricsToQuery.get(appId)
                    .addAll(metricsToQuery);

            Map<TransactionFlowItemIdentifier, Collection<ApplicationComponentExitStats>> compIdVsExitStats = queryScaffold.getFlowItemIdVsExitStats();
            for (Map.Entry<TransactionFlowItemIdentifier, Collection<ApplicationComponentExitStats>> stats : compIdVsExitStats.entrySet())
            {
                // From the general exit-stats map only component identifiers are kept, while every
                // thread-task exit stat below is added without filtering.
                if (stats.getKey().isComponentIdentifier())
                {
                    entityVsExitStats.get(appEntityDef)
                            .addAll(stats.getValue());
                }
            }
            Map<TransactionFlowItemIdentifier, Collection<ApplicationComponentExitStats>> compIdVsThreadStats = queryScaffold.getFlowItemIdVsThreadTaskExitStats();
            for (Map.Entry<TransactionFlowItemIdentifier, Collection<ApplicationComponentExitStats>> stats : compIdVsThreadStats.entrySet())
            {
                entityVsExitStats.get(appEntityDef)
                        .addAll(stats.getValue());
            }

        }

    }

    /**
     * Checks the VIEW_BUSINESS_FLOW permission on the account taken from the request context; with
     * throwException false the caller gets the boolean result instead.
     */
    @VisibleForTesting
    boolean checkCurrentUserBusinessFlowPermission(boolean throwException) throws ServerException
    {
        long accountId = requestContext.get().getAccountId();
        return permissionsManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, accountId), PermissionAction.VIEW_BUSINESS_FLOW, throwException);
    }
}
