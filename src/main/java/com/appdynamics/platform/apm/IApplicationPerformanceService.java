package com.appdynamics.platform.apm;

import com.appdynamics.apm.controller.api.metadata.cache.BtCachedDto;
import com.appdynamics.apm.flowmap.api.MetricWrapperForFlowMapQueries;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.applications.AllApplicationsFields;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IApplicationPerformanceService {

    /**
     * Computes the application performance summaries for each application in the list of applications that is passed.
     */
    ApplicationPerformanceSummary[] computeApplicationPerformanceSummaries(List<AllApplicationsFields> applications, List<Long> applicationIds, TimeRangeSpecifier time) throws ServerException;

    /**
     * The caller supplies the MetricNode. When includeAppPerformanceSummaryStatsOnly is true, the
     * health stats are left out of the summary.
     */
    ApplicationPerformanceSummary getApplicationPerformanceSummary(long applicationId, TimeRangeSpecifier time, boolean includeAppPerformanceSummaryStatsOnly, MetricNode metricNode)
            throws ServerException;

    /**
     * Returns the same summary type as getApplicationPerformanceSummary, but takes only an id and
     * a time range.
     */
    ApplicationPerformanceSummary getBusinessTransactionAndNodeHealthSummary(long applicationId, TimeRangeSpecifier time) throws ServerException;

    /**
     * Takes the time range before the application id, unlike its neighbours, and declares no
     * ServerException.
     */
    PerformanceStateSummary getBTsHealthStateSummary(TimeRangeSpecifier time, long applicationId);

    /**
     * Fills the perf stats of the application summaries for the app level flow map metrics.
     */
    void populateAppPerfSummariesWithPerfStats(List<AllApplicationsFields> applications, Map<Long, ApplicationPerformanceSummary> summaries,
                                               TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * Fills the health stats of the application summaries for the app level flow map metrics.
     *
     * @param applications        the app ids and type info
     * @param timeRange           the time range
     * @param appPerfSummariesMap the summary objects for the applications.
     * @throws ServerException
     */
    void populateAppPerfSummariesWithHealthStats(List<AllApplicationsFields> applications, Map<Long, ApplicationPerformanceSummary> appPerfSummariesMap, TimeRangeSpecifier timeRange)
            throws ServerException;

    /**
     * Queries app level flow map metric query objects across multiple applications.
     *
     * @param queriesByAppId a map of application ids to their list of queries.
     * @param time           the time range
     * @param withNodeStats  true if to include health data
     * @throws ServerException
     */
    void queryAppLevelFlowMapMetricDataQueries(Map<Long, List<MetricWrapperForFlowMapQueries>> queriesByAppId, TimeRangeSpecifier time, boolean withNodeStats) throws ServerException;

    /**
     * Queries app level flow map metric query objects
     *
     * @param queriesForApp the query objects
     * @param timeRange     the time range
     * @param applicationId the app id
     * @param withNodeStats true if to include health data
     * @throws ServerException
     */
    void queryAppLevelFlowMapMetricDataQueries(List<MetricWrapperForFlowMapQueries> queriesForApp, TimeRangeSpecifier timeRange, long applicationId, boolean withNodeStats)
            throws ServerException;

    /**
     * Takes an EntityDefinition rather than an application id. The flag controls whether health
     * and perf stats are combined.
     */
    void queryFlowMapMetricDataQueriesInternal(List<MetricWrapperForFlowMapQueries> queries, TimeRangeSpecifier timeRange, EntityDefinition entityDef,
                                               boolean combineHealthAndPerfStats) throws ServerException;

    /**
     * Scoped to one application; see the overload for narrowing by names.
     */
    List<Long> getKPIMetricIdsForApp(long applicationId);

    /**
     * Same as the single-argument form, but looks up the given KPI metric names instead of the
     * default ones.
     */
    List<Long> getKPIMetricIdsForApp(long applicationId, Set<String> kpiMetricNames);

    /**
     * Works on metrics that are already loaded: it takes and returns metric lists, not ids.
     */
    List<MetricProto.Metric> getCaptureRequestMetrics(List<MetricProto.Metric> values);

    /**
     * errorMetricsOnly narrows the returned list to error metrics.
     */
    List<MetricProto.Metric> getBTMetricExtendedTypeMetrics(List<MetricProto.Metric> values, boolean errorMetricsOnly);

    /**
     * May throw ServerException. The overload below builds from a MetricNode and does not.
     */
    PerformanceMetrics getPerformanceMetrics(long applicationId, String metricPathToFilter, boolean btsOnly, boolean includeBaselines, MetricTreeRootType metricTreeRootType,
                                             EntityDefinition entityDef) throws ServerException;

    /**
     * isBT tells the method whether the node is a business transaction; it declares no checked
     * exception.
     */
    PerformanceMetrics getPerformanceMetrics(MetricNode metricNode, boolean isBT);

    /**
     * Takes an application id plus an entity definition; compare the BT variant, which needs an
     * account and a cached BT.
     */
    PerformanceRequestStats getPerformanceRequestStatsforApplicationInfrastructure(long applicationId, TimeRangeSpecifier timeRange,
                                                                                   EntityDefinition entityDefinition) throws ServerException;

    /**
     * Needs the account proto and a BtCachedDto rather than plain ids.
     */
    PerformanceRequestStats getPerformanceRequestStatsForBusinessTransactionObject(AccountProto.Account account, BtCachedDto btCachedDto, TimeRangeSpecifier timeRange,
                                                                                   EntityDefinition entityDefinition)
            throws ServerException;

    /**
     * Batch form: one call covers a whole collection of metrics and returns an array of request
     * stats.
     */
    PerformanceRequestStats[] getPerformanceRequestStatsFromPerformanceMetrics(TimeRangeSpecifier timeRange, EntityDefinition entityDefinition,
                                                                               Collection<PerformanceMetrics> metrics)
            throws ServerException;

    /**
     * Plain holder with public mutable fields; both lists start empty rather than null.
     */
    class PerformanceMetrics {

        /**
         * Starts as Collections.emptyList(), which is immutable: assign a new list here, because
         * add() on the initial value throws UnsupportedOperationException.
         */
        public List<MetricProto.Metric> detailMetrics = Collections.emptyList();
        public List<MetricProto.Metric> baselineMetrics = Collections.emptyList();

    }

}
