/*
 * Builds flow map performance details for one unresolved backend. It looks up the backend's
 * application, reads summary metric nodes and stops early when no stats are available. Otherwise
 * it prepares an app-level query scaffold, trims it to the backend, runs the local and cross-app
 * metric queries, and then extracts component and cross-app stats from the scaffold into the
 * result. The flow map, cross-app and performance services all work on that one scaffold, so each
 * query runs before any extraction reads from it. Baseline comparison is added only when the
 * caller asks for it.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.flowmap.api.BackendFlowMapService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import java.util.Collection;
import java.util.Collections;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delegates all work to the injected services; its fields are final and set once in the
 * constructor, so instances hold no per-request state.
 */
public class BackendFlowMapServiceImpl implements BackendFlowMapService {

    private static final Logger log = LoggerFactory.getLogger(BackendFlowMapServiceImpl.class);

    private final FlowMapService flowMapService;
    private final CrossAppFlowMapService crossAppFlowMapService;
    private final IApplicationComponentManagerInternal apCompMgr;
    private final IApplicationPerformanceService applicationPerformanceService;
    private final IMetadataCache metadataCache;

    @Inject
        public BackendFlowMapServiceImpl(FlowMapService flowMapService, CrossAppFlowMapService crossAppFlowMapService,
                        IApplicationComponentManagerInternal apCompMgr,
                        IApplicationPerformanceService applicationPerformanceService,
                        IMetadataCache metadataCache) {
        this.flowMapService = flowMapService;
        this.crossAppFlowMapService = crossAppFlowMapService;
        this.apCompMgr = apCompMgr;
        this.applicationPerformanceService = applicationPerformanceService;
        this.metadataCache = metadataCache;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationPerformanceDetails getBackendFlowMapData(TransactionFlowItemIdentifier backendIdentifier,
                                                               boolean returnBaselineData, long baselineId,
                                                               TimeRangeSpecifier requestMetricQueryTime) throws ServerException {
        // The backend entity is found by the identifier's unresolved backend call id, and the
        // application that owns it decides which application's metrics are queried.
        UnresolvedBackendCallInfoEntity backend = apCompMgr.getBackendCallInternal(backendIdentifier.getUnresolvedBackendCallId());
        ApplicationEntity application = backend.getApplication();

        // Template applications are rejected with IllegalOperationException before any metric work
        // is done.
        if (application.isTemplate()) {
            throw new IllegalOperationException("Performance details are not valid for application template");
        }

        final long requestedApplicationId = application.getId();

        // A baselineId of -1 means none was chosen, so the application's default baseline from the
        // metadata cache is used. For example, returnBaselineData true with baselineId -1 takes
        // the default id, while baselineId 7 stays 7. When returnBaselineData is false the id is
        // left untouched and never used.
        if (returnBaselineData && baselineId == -1) {
            baselineId = metadataCache.getDefaultBaselineId(requestedApplicationId);
        }

        Collection<Long> componentIdsFromRequest = Collections.emptyList();

        final AppFlowMapMetricNodes metricNodesWrapper = flowMapService.getAppSummaryMetricNodes(application.getId(), componentIdsFromRequest, Collections.singleton(backend), false);

        ApplicationPerformanceSummary perfSummary = new ApplicationPerformanceSummary();
        perfSummary.setApplicationId(requestedApplicationId);
        // setPerformanceStats fills perfSummary from the app metric node, and its stats-available
        // flag decides the early return below.
        flowMapService.setPerformanceStats(requestedApplicationId, requestMetricQueryTime, metricNodesWrapper.getAppMetricNode(), perfSummary);

        ApplicationPerformanceDetails perfDetails = new ApplicationPerformanceDetails();
        perfDetails.setStatsAvailable(perfSummary.isStatsAvailable());

        // With no stats, a details object carrying only the false flag is returned, and the
        // scaffold and every metric query are skipped.
        if (!perfDetails.isStatsAvailable()) {
            return perfDetails;
        }

        // Prepare a query scaffold to warm and populate by querying
        AppFlowMapQueryScaffold queryScaffold = flowMapService.prepareAppFlowMapMetricQueriesFromMetricTree(application, metricNodesWrapper);
        // Here we remove all perf details that are not related to the passed in backend.
        queryScaffold.purgePerfDetailsNotRelatedToComponent(backendIdentifier, true);

        // Downstream app metrics are fetched into the scaffold only when the current account
        // resolves cross-app calls.
        if (crossAppFlowMapService.shouldResolveCrossAppCallsForCurrentAccount()) {
            crossAppFlowMapService.fetchAsyncDownstreamAppMetrics(requestedApplicationId, queryScaffold);
        }
        // Fetch metrics from Metrics Service
        applicationPerformanceService.queryAppLevelFlowMapMetricDataQueries(queryScaffold.getMetricsToQuery(), requestMetricQueryTime, requestedApplicationId, false);
        // The second query covers the scaffold's cross-app metrics through the overload that takes
        // no application id. Both queries run before the extraction steps below read values from
        // the scaffold.
        applicationPerformanceService.queryAppLevelFlowMapMetricDataQueries(queryScaffold.getCrossAppMetricsToQuery(), requestMetricQueryTime, false);

        // Populate tier-exit stats from the query scaffold
        perfDetails.setComponentStats(queryScaffold.extractApplicationComponentStatsForSingleBackendOrTier(backendIdentifier));

        // Populate cross-app stats from the query scaffold
        Collection<CrossAppFlowMapAppEntry> crossAppFlowMapEntries = queryScaffold.extractCrossAppStats();
        // Extra cross-app info is filled in on the scaffold's exit-call stats and on the extracted
        // entries before those entries are copied into the array set on the details.
        crossAppFlowMapService.populateExtraCrossAppInfoForExitCall(queryScaffold.getCrossAppExitCallStats());
        crossAppFlowMapService.populateExtraCrossAppInfoForFlowMapEntry(crossAppFlowMapEntries);
        perfDetails.setApplicationStats(crossAppFlowMapEntries.toArray(new CrossAppFlowMapAppEntry[crossAppFlowMapEntries.size()]));

        // Update perf summary stats from the populated component stats
        flowMapService.updateAppComponentPerfSummaryStats(perfSummary, perfDetails.getComponentStats(), backendIdentifier);
        // Stats availability is recomputed from the populated component stats. If it turns false,
        // the component stats are replaced with an empty array, while the application stats set
        // above stay in place.
        perfDetails.setStatsAvailable(perfSummary.isStatsAvailable());

        if (!perfDetails.isStatsAvailable()) {
            perfDetails.setComponentStats(new ApplicationComponentStats[0]);
        }

        // Baseline stats are written into perfSummary's stats and into the scaffold's baseline
        // query status, and that status then supplies the compare flag and the baseline detail.
        if (returnBaselineData) {
            flowMapService.setBaselineStatsIfPossible(requestMetricQueryTime, baselineId, queryScaffold.getMetricsToQuery(),
                    requestedApplicationId, perfSummary.getStats(), queryScaffold.getBaselineQueryStatus());
            perfDetails.setCompareWithBaseline(queryScaffold.getBaselineQueryStatus().isSuccessfullyCompared());
            perfDetails.setBaselineDetail(queryScaffold.getBaselineQueryStatus().getBaselineDetail());
        }

        // The guard skips building the details' toString text when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug(perfDetails.toString());
        }

        return perfDetails;
    }
}
