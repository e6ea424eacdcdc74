/*
 * Builds the application-level flow map response for one application over a time range. The single
 * public method first loads the application and rejects templates. It then picks the application's
 * tiers, narrowed to live ones when the liveness filter is on, asks the flow map service for the
 * metric tree, and gets a performance summary. If no stats are available it returns early with
 * only that flag set. Otherwise it prepares a query scaffold from the metric tree, optionally adds
 * federated and async downstream metrics, fills it with two metric queries, and reads it out into
 * component, cross-app and federated upstream stats. Baseline comparison is attached last when
 * requested.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.flowmap.api.ApplicationFlowMapService;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAppFlowMapAppEntry;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationFlowMapServiceImpl implements ApplicationFlowMapService {
    private final static Logger log = LoggerFactory.getLogger(ApplicationFlowMapServiceImpl.class);
    private final FlowMapService flowMapService;
    private final CrossAppFlowMapService crossAppFlowMapService;
    private final IMetadataCache metadataCache;
    private final IApplicationPerformanceService applicationPerformanceService;
    private final IApplicationManagerInternal applicationManager;
    private final MetricBaselineService metricBaselineService;
    private final IConfigurationManagerInternal configManager;
    private final IApplicationComponentManagerInternal applicationComponentManager;
    private final EntityLivenessTracker entityLivenessTracker;

    /**
     * Guice supplies every collaborator through this constructor, and each is kept in a final
     * field.
     */
    @Inject
    public ApplicationFlowMapServiceImpl(FlowMapService flowMapService,
                                         CrossAppFlowMapService crossAppFlowMapService,
                                         IMetadataCache metadataCache,
                                         IApplicationPerformanceService applicationPerformanceService,
                                         IApplicationManagerInternal applicationManager,
                                         MetricBaselineService metricBaselineService,
                                         IConfigurationManagerInternal configManager,
                                         IApplicationComponentManagerInternal applicationComponentManager,
                                         EntityLivenessTracker entityLivenessTracker) {
        this.flowMapService = flowMapService;
        this.crossAppFlowMapService = crossAppFlowMapService;
        this.metadataCache = metadataCache;
        this.applicationPerformanceService = applicationPerformanceService;
        this.applicationManager = applicationManager;
        this.metricBaselineService = metricBaselineService;
        this.configManager = configManager;
        this.applicationComponentManager = applicationComponentManager;
        this.entityLivenessTracker = entityLivenessTracker;
    }

    /**
     * Joins the caller's container transaction or starts one (REQUIRED). returnBaselineData
     * decides whether baseline comparison is attached, and a baselineId of -1 means the
     * application's default baseline. range bounds the liveness filtering, the summary and every
     * metric query.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationPerformanceDetails getApplicationFlowMapData(long applicationId,
                                                                   boolean returnBaselineData,
                                                                   long baselineId,
                                                                   TimeRangeSpecifier range)
            throws ServerException {
        // Loads the application entity, and every later lookup in this method uses its id.
        ApplicationEntity application = applicationManager.getApplicationEntity(applicationId, true);

        // Templates have no performance data, so the request is refused with
        // IllegalOperationException before any metric work is done.
        if (application.isTemplate()) {
            throw new IllegalOperationException("Performance details are not valid for application template");
        }

        if (returnBaselineData) {
            // -1 is the sentinel for no chosen baseline. For example, returnBaselineData=true with
            // baselineId=-1 swaps in the cached default baseline id for this application, while
            // any other id is kept as given. When baselines are not requested, the id is left as
            // is and never read.
            if (baselineId == -1) {
                baselineId = metadataCache.getDefaultBaselineId(applicationId);
            }
        }

        // The app-level metric tree is requested with an empty backend collection, so no
        // unresolved backend calls are added to it.
        Collection<UnresolvedBackendCallInfoEntity> noBackends = Collections.emptyList();

        Set<Long> componentIds = metadataCache.getTierIdsByAppId(application.getId());

        // When the liveness filter is enabled, the tiers are narrowed to those live within range.
        // Otherwise every tier id of the application is used.
        Set<Long> liveTiers = entityLivenessTracker
                .isFlowMapEntityLivenessFilterEnabled() ?
                applicationComponentManager.filterLiveTiers(componentIds, range) :
                componentIds;

        // The metric node tree built here feeds both the summary query and the scaffold
        // preparation below.
        AppFlowMapMetricNodes metricNodesWrapper = flowMapService.getAppSummaryMetricNodes(application.getId(),
                liveTiers,
                noBackends,
                false);

        // The summary decides whether anything more is queried, and its stats are also where
        // baseline values are written later.
        ApplicationPerformanceSummary summary = applicationPerformanceService.getApplicationPerformanceSummary(application.getId(),
                range,
                true, metricNodesWrapper.getAppMetricNode());

        ApplicationPerformanceDetails details = new ApplicationPerformanceDetails();

        details.setStatsAvailable(summary.isStatsAvailable());

        // Early exit: with no stats available, the response carries only the false flag. No flow
        // map queries, cross-app lookups or baseline work take place.
        if (!details.isStatsAvailable()) {
            return details;
        }

        // The scaffold holds the metric queries to run and later turns their results into DTO
        // stats. The steps below must keep their order, because extraction reads what the queries
        // filled in.
        AppFlowMapQueryScaffold queryScaffold = flowMapService.prepareAppFlowMapMetricQueriesFromMetricTree(application,
                metricNodesWrapper);

        // Federated and async downstream metrics are added only when the current account resolves
        // cross-app calls. They must be added before the queries below so that those queries pick
        // them up.
        if (crossAppFlowMapService.shouldResolveCrossAppCallsForCurrentAccount()) {
            crossAppFlowMapService.handleFederatedAppMetrics(metricNodesWrapper.getAppMetricNode(),
                    queryScaffold);
            crossAppFlowMapService.fetchAsyncDownstreamAppMetrics(applicationId, queryScaffold);
        }
        // Two queries run here: first the application's own flow map metrics, scoped by
        // applicationId, then the cross-application metrics through the overload without an
        // application id.
        applicationPerformanceService.queryAppLevelFlowMapMetricDataQueries(queryScaffold.getMetricsToQuery(),
                range,
                applicationId,
                false);
        applicationPerformanceService.queryAppLevelFlowMapMetricDataQueries(queryScaffold.getCrossAppMetricsToQuery(),
                range,
                false);
        details.setComponentStats(queryScaffold.extractApplicationComponentStats());

        Collection<CrossAppFlowMapAppEntry> crossAppStats = queryScaffold.extractCrossAppStats();
        // Held false, so federated upstream entries are extracted without aggregating their exit
        // stats.
        boolean aggregateExitStats = false;
        Collection<FederatedAppFlowMapAppEntry> federatedAppStats = queryScaffold.extractFederatedAppStats(aggregateExitStats);

        // The exit-call lists and the extracted entry collections are enriched by the cross-app
        // service before the entry collections are copied into arrays on the response.
        crossAppFlowMapService.populateExtraCrossAppInfoForExitCall(queryScaffold.getCrossAppExitCallStats());
        crossAppFlowMapService.populateExtraCrossAppInfoForFlowMapEntry(crossAppStats);
        crossAppFlowMapService.populateExtraFederatedAppInfoForExitCall(queryScaffold.getFederatedAppExitCallStats());
        crossAppFlowMapService.populateExtraFederatedAppInfoForFlowMapEntry(federatedAppStats);
        details.setApplicationStats(crossAppStats.toArray(new CrossAppFlowMapAppEntry[crossAppStats.size()]));
        details.setFederatedUpstreamApplicationStats(federatedAppStats.toArray(new FederatedAppFlowMapAppEntry[federatedAppStats.size()]));

        // Baseline values are written against the summary stats for the same metric queries. The
        // scaffold's baseline status then reports whether the comparison succeeded and carries its
        // detail.
        if (returnBaselineData) {
            flowMapService.setBaselineStatsIfPossible(range,
                    baselineId,
                    queryScaffold.getMetricsToQuery(),
                    applicationId,
                    summary.getStats(),
                    queryScaffold.getBaselineQueryStatus());
            details.setCompareWithBaseline(queryScaffold.getBaselineQueryStatus().isSuccessfullyCompared());
            details.setBaselineDetail(queryScaffold.getBaselineQueryStatus().getBaselineDetail());
        }
        // The guard avoids building details.toString() when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug(details.toString());
        }
        return details;
    }
}
