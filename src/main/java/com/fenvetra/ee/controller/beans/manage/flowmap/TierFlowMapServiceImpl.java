/*
 * Builds the flow map performance details for one tier (application component). It resolves the
 * component's application and rejects templates. It gathers metric nodes for just that component,
 * fills a summary, and returns early when that summary has no stats. Otherwise it builds a query
 * scaffold and trims it to the component. It runs the app-level and cross-app metric queries, then
 * reads component, cross-app and federated stats back from the same scaffold and enriches them.
 * Last, it refreshes the summary and, if asked, adds a baseline comparison. The scaffold is the
 * shared state here, so both query calls must come before any extract call.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.flowmap.api.TierFlowMapService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Provides flow map performance details for a single tier.
*/
public class TierFlowMapServiceImpl implements TierFlowMapService {
    /**
     * Only used at the end, to dump the finished details at debug level.
     */
    private static final Logger log = LoggerFactory.getLogger(TierFlowMapServiceImpl.class);

    private final FlowMapService flowMapService;
    private final CrossAppFlowMapService crossAppFlowMapService;
    private final IApplicationComponentManagerInternal apCompMgr;
    private final IApplicationPerformanceService applicationPerformanceService;
    private final IMetadataCache metadataCache;

    /**
     * Guice constructor injection; all five collaborators are kept in final fields and only read
     * afterwards.
     */
    @Inject
    public TierFlowMapServiceImpl(FlowMapService flowMapService, CrossAppFlowMapService crossAppFlowMapService, IApplicationComponentManagerInternal apCompMgr,
                                  IApplicationPerformanceService applicationPerformanceService, IMetadataCache metadataCache) {
        this.flowMapService = flowMapService;
        this.crossAppFlowMapService = crossAppFlowMapService;
        this.apCompMgr = apCompMgr;
        this.applicationPerformanceService = applicationPerformanceService;
        this.metadataCache = metadataCache;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationPerformanceDetails getTierFlowMapData(TransactionFlowItemIdentifier identifier, boolean returnBaselineData, long baselineId, TimeRangeSpecifier range) throws ServerException {
        // The component's owning application, not the component itself, supplies the id used by
        // every later metric query.
        ApplicationComponentEntity component = apCompMgr.getApplicationComponentEntity(identifier.getComponentId(), true);
        ApplicationEntity application = component.getApplication();
        // Templates are refused with IllegalOperationException before any metric work is done.
        if (application.isTemplate()) {
            throw new IllegalOperationException("Performance details are not valid for application template");
        }
        long applicationId = application.getId();
        // A baseline id of -1 means "use the application's default", and it is only resolved when
        // baseline data is wanted; for example, true with -1 becomes the cached default id, while
        // true with 5 stays 5.
        if (returnBaselineData && baselineId == -1) {
            baselineId = metadataCache.getDefaultBaselineId(applicationId);
        }
        // Collect metric nodes that need to be queried
        // Empty collection since we do not query backend stats
        Collection<UnresolvedBackendCallInfoEntity> backendNodeMetricsToQuery = Collections.emptyList();
        Long componentId = identifier.getComponentId();
        // A single-element set, so the metric nodes fetched are limited to this one tier.
        Set<Long> componentIds = Collections.singleton(componentId);

        // Backend nodes are passed as an empty list, so only application and component nodes are
        // gathered here.
        AppFlowMapMetricNodes metricNodesWrapper = flowMapService.getAppSummaryMetricNodes(application.getId(),
                componentIds, backendNodeMetricsToQuery, true);

        ApplicationPerformanceSummary summary = new ApplicationPerformanceSummary();
        summary.setApplicationId(applicationId);

        // also populate PerformanceSummary to create the total stats
        flowMapService.setPerformanceStats(applicationId, range, metricNodesWrapper.getAppMetricNode(), summary);

        // The availability flag is copied from the summary that was just filled from the app
        // metric node.
        ApplicationPerformanceDetails details = new ApplicationPerformanceDetails();
        details.setStatsAvailable(summary.isStatsAvailable());
        // Do not query further if there is no data to query
        if (!details.isStatsAvailable()) {
            // With no stats, the details carry only statsAvailable set to false, and no component,
            // cross-app or baseline data is set.
            return details;
        }

        // The scaffold is built from the whole metric tree first, and then stripped of performance
        // entries not tied to this component.
        AppFlowMapQueryScaffold queryScaffold = flowMapService.prepareAppFlowMapMetricQueriesFromMetricTree(application, metricNodesWrapper);
        queryScaffold.purgePerfDetailsNotRelatedToComponent(identifier, true);

        // Also support cross app flow map.
        if (crossAppFlowMapService.shouldResolveCrossAppCallsForCurrentAccount()) {
            // Create asynchronous queries from pending cross-app metric queries.
            crossAppFlowMapService.fetchAsyncDownstreamAppMetrics(applicationId, queryScaffold);
        }

        //Make synchronous calls to get all the application level metrics
        applicationPerformanceService.queryAppLevelFlowMapMetricDataQueries(queryScaffold.getMetricsToQuery(),
                range, applicationId, false);

        // Retrieve the cross-app metric results.
        applicationPerformanceService.queryAppLevelFlowMapMetricDataQueries(queryScaffold.getCrossAppMetricsToQuery(),
                range, false);

        // This extraction follows both query calls, so the component stats hold the values those
        // queries fetched.
        details.setComponentStats(queryScaffold.extractApplicationComponentStatsForSingleBackendOrTier(identifier));

        Collection<CrossAppFlowMapAppEntry> crossAppStats = queryScaffold.extractCrossAppStats();
        // Passed as true so that federated exit-call stats are aggregated.
        boolean aggregateExitStats = true;
        Collection<FederatedAppFlowMapAppEntry> federatedAppStats = queryScaffold.extractFederatedAppStats(aggregateExitStats);
        // The exit-call stats come straight from the scaffold, while the flow map entries come
        // from the collections extracted just above.
        crossAppFlowMapService.populateExtraCrossAppInfoForExitCall(queryScaffold.getCrossAppExitCallStats());
        crossAppFlowMapService.populateExtraCrossAppInfoForFlowMapEntry(crossAppStats);
        crossAppFlowMapService.populateExtraFederatedAppInfoForExitCall(queryScaffold.getFederatedAppExitCallStats());
        crossAppFlowMapService.populateExtraFederatedAppInfoForFlowMapEntry(federatedAppStats);

        // Done with cross-app details.
        details.setApplicationStats(crossAppStats.toArray(new CrossAppFlowMapAppEntry[crossAppStats.size()]));

        // Each array is sized exactly to its collection before it is stored on the details.
        details.setFederatedUpstreamApplicationStats(federatedAppStats.toArray(new FederatedAppFlowMapAppEntry[federatedAppStats.size()]));

        // The summary totals are recomputed from the queried component stats, so the availability
        // check below can change from the earlier one.
        flowMapService.updateAppComponentPerfSummaryStats(summary, details.getComponentStats(), identifier);

        // Check if stats are available
        details.setStatsAvailable(summary.isStatsAvailable());
        // Clear component stats if no data is available
        if (!details.isStatsAvailable()) {
            // When stats become unavailable, an empty array replaces the component stats instead
            // of null.
            details.setComponentStats(new ApplicationComponentStats[0]);
        }

        if(returnBaselineData){
            // The baseline comparison reuses the same metric queries and summary stats, and it
            // records its result on the scaffold's baseline status, which the next two lines read.
            flowMapService.setBaselineStatsIfPossible(range, baselineId, queryScaffold.getMetricsToQuery(), applicationId, summary.getStats(),queryScaffold.getBaselineQueryStatus());
            details.setCompareWithBaseline(queryScaffold.getBaselineQueryStatus().isSuccessfullyCompared());
            details.setBaselineDetail(queryScaffold.getBaselineQueryStatus().getBaselineDetail());
        }

        // The guard skips building the toString output when debug logging is off.
        if(log.isDebugEnabled()){
            log.debug(details.toString());
        }

        return details;
    }
}
