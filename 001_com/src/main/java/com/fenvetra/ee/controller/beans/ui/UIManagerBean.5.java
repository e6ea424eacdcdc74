package com.fenvetra.ee.controller.beans.ui;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricDataConversionUtil;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceDetailsResults;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummaryFilter;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummaryResults;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryCursor;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricQuery;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.EUMMultiEntityMetricQuery;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang.ArrayUtils;

@Stateless
@Local({IUIManager.class, IUIManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class UIManagerBean extends AControllerSessionBean implements IUIManagerInternal {

    private static Logger logger = Logger.getLogger(UIManagerBean.class.getName());

    @EJB
    private IMetricQueryManagerInternal metricQueryManager;

    @EJB
    private IEUMManager eumManager;

    @Inject
    private MetricQueryService metricQueryService;

    private EventQueryScope eventStreamItemFilterToEventQueryScopeForPolicy(EventStreamItemFilter filter, EventStreamQueryCursor cursor, boolean forCount) {
        // If the cursor says no more events we short circuit here as there
        // is no where else to go.
        if ((cursor != null && !cursor.isMorePolicyEvents())) {
            // An exhausted policy cursor yields null, meaning no policy query.
            return null;
        }

        ArrayList<EventType> eventTypes = new ArrayList<EventType>();
        if (filter.isFetchAllEventTypes()) {
            // Fetching all event types returns null before any type is collected. A scope is built
            // here only for an explicit selection of policy or anomaly types.
            return null;
        }

        if (filter.isPolicyViolationStartedWarning()) {
            eventTypes.add(EventType.POLICY_OPEN_WARNING);
        }
        if (filter.isPolicyViolationStartedCritical()) {
            eventTypes.add(EventType.POLICY_OPEN_CRITICAL);
        }
        if (filter.isPolicyViolationWarningToCritical()) {
            eventTypes.add(EventType.POLICY_UPGRADED);
        }
        if (filter.isPolicyViolationCriticalToWarning()) {
            eventTypes.add(EventType.POLICY_DOWNGRADED);
        }
        if (filter.isPolicyViolationContinuesCritical()) {
            eventTypes.add(EventType.POLICY_CONTINUES_CRITICAL);
        }
        if (filter.isPolicyViolationContinuesWarning()) {
            eventTypes.add(EventType.POLICY_CONTINUES_WARNING);
        }
        // An ended violation of either severity adds the generic POLICY_CLOSE once, plus the
        // severity-specific type below. For example, ended critical alone gives POLICY_CLOSE and
        // POLICY_CLOSE_CRITICAL.
        if (filter.isPolicyViolationEndedCritical() || filter.isPolicyViolationEndedWarning()) {
            eventTypes.add(EventType.POLICY_CLOSE);
        }
        if (filter.isPolicyViolationEndedCritical()){
            eventTypes.add(EventType.POLICY_CLOSE_CRITICAL);
        }
        if (filter.isPolicyViolationEndedWarning()){
            eventTypes.add(EventType.POLICY_CLOSE_WARNING);
        }
        // Cancellation follows the same pattern: POLICY_CANCELLED is added once for either
        // severity, then the severity-specific types.
        if (filter.isPolicyViolationCanceledCritical() || filter.isPolicyViolationCanceledWarning()) {
            eventTypes.add(EventType.POLICY_CANCELLED);
        }
        if (filter.isPolicyViolationCanceledCritical()) {
            eventTypes.add(EventType.POLICY_CANCELED_CRITICAL);
        }
        if (filter.isPolicyViolationCanceledWarning()) {
            eventTypes.add(EventType.POLICY_CANCELED_WARNING);
        }

        // Anomaly types go into the same list, so the empty check below counts policy and anomaly
        // selections together.
        populateAnomalyEventTypes(filter, eventTypes);

        if (eventTypes.size() == 0) {
            return null;
        }

        boolean queryForSpecificPolicies = false;
        ArrayList<EntityDefinition> affectedEntities = new ArrayList<EntityDefinition>();
        // Policy ids take precedence. When any are given, the application ids are ignored.
        if (filter.getPolicyIds() != null && filter.getPolicyIds().length > 0) {
            queryForSpecificPolicies = true;
            for (long policyId : filter.getPolicyIds()) {
                affectedEntities.add(new EntityDefinition(EntityType.POLICY, policyId));
            }
        }
        if (queryForSpecificPolicies == false && filter.getApplicationIds() != null && filter.getApplicationIds().length > 0) {
            for (long appId : filter.getApplicationIds()) {
                affectedEntities.add(new EntityDefinition(EntityType.APPLICATION, appId));
            }
        }

        EventQueryScope eventQueryScope = new EventQueryScope();

        // Zero or negative max rows falls back to 600.
        if (filter.getMaxRows() <= 0){
            eventQueryScope.setMaxRows(600);
        } else {
            eventQueryScope.setMaxRows(filter.getMaxRows());
        }
        eventQueryScope.setTimeRange(filter.getTimeRange());
        eventQueryScope.setEventTypes(eventTypes.toArray(new EventType[eventTypes.size()]));
        // With neither policy nor application ids given, no affected entities are set on the
        // scope.
        if (affectedEntities.size() > 0) {
            eventQueryScope.setAffectedEntities(affectedEntities.toArray(new EntityDefinition[affectedEntities.size()]));
        }

        // The cursor's time range replaces the filter's in both cases, so a count and its page use
        // the same window. Only a page query gets the id bounds and the server cursor.
        if (cursor != null) {
            if (!forCount) {
                eventQueryScope.setStartingEventId(1);
                // The page covers events with ids from 1 up to just below the cursor's starting
                // summary id. For example, a starting id of 500 limits the page to ids 1 through
                // 499.
                eventQueryScope.setEndEventId(cursor.getStartingPolicyEventSummaryId() -1 );
                eventQueryScope.setServerCursor(cursor.getPolicyEventCursor());
            }
            eventQueryScope.setTimeRange(cursor.getTimeRange());
        }

        return eventQueryScope;
    }

    /**
     * Convert an event stream filter instance to a filter instance prepared for the
     * request segment data stream.
     *
     * The forCount param is used to determine if this call is being done to get an
     * all events query request filter for counting purposes only, in which case we
     * don't set the server cursor.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public RequestSegmentDataFilter eventStreamItemFilterToRequestSegmentDataFilter(EventStreamItemFilter filter, EventStreamQueryCursor cursor, boolean forCount) {
        // Snapshots switched off means no request segment query at all.
        if (filter.isDontReturnSnapshots()) {
            return null;
        }

        // If the cursor says no more events we short circuit here as there
        // is no where else to go.
        if ((cursor != null && !cursor.isMoreRequests())) {
            // An exhausted request cursor yields null.
            return null;
        }
        // collect user experiences according to EventStreamItemFilter
        ArrayList<String> userExperiences = new ArrayList<String>();
        // Fetch-all forces all four experiences regardless of the individual flags. For that
        // reason the empty check applies only to the explicit selection.
        if (filter.isFetchAllEventTypes()) {
            userExperiences.add(RequestUserExperience.SLOW.name());
            userExperiences.add(RequestUserExperience.VERY_SLOW.name());
            userExperiences.add(RequestUserExperience.STALL.name());
            userExperiences.add(RequestUserExperience.ERROR.name());
        } else {
            if (filter.isSlowRequest()) {
                userExperiences.add(RequestUserExperience.SLOW.name());
            }
            if (filter.isVerySlowRequest()) {
                userExperiences.add(RequestUserExperience.VERY_SLOW.name());
            }
            if (filter.isStalledRequest()) {
                userExperiences.add(RequestUserExperience.STALL.name());
            }
            if (filter.isAllError()) {
                userExperiences.add(RequestUserExperience.ERROR.name());
            }
            if (userExperiences.size() == 0) {
                logger.log(Level.FINE, "Returning null RequestSegmentDataFilter");
                return null;
            }
        }

        RequestSegmentDataFilter rsdFilter = new RequestSegmentDataFilter();

        rsdFilter.setErrorOccured(false);
        rsdFilter.setUserExperience(userExperiences.toArray(new String[userExperiences.size()]));
        rsdFilter.setApplicationIds(filter.getApplicationIds());
        rsdFilter.setApplicationComponentIds(filter.getApplicationComponentIds());
        rsdFilter.setApplicationComponentNodeIds(filter.getApplicationComponentNodeIds());
        rsdFilter.setBusinessTransactionIds(filter.getBusinessTransactionIds());

        // Error ids are passed on only when errors are selected, whether by the flag or by
        // fetch-all.
        if (filter.isAllError()) {
            rsdFilter.setErrorIDs(filter.getErrorIDs());
        }

        rsdFilter.setFirstInChain(filter.isFirstInChain());
        rsdFilter.setNeedProps(filter.isNeedProps());
        rsdFilter.setRangeSpecifier(filter.getTimeRange());

        // Zero or negative max rows falls back to 600.
        if (filter.getMaxRows() <= 0) {
            rsdFilter.setMaxRows(600);
        } else {
            rsdFilter.setMaxRows(filter.getMaxRows());
        }

        // As with policies, a count query gets no server cursor, but both kinds take the cursor's
        // time range.
        if (cursor != null) {
            if (!forCount) {
                rsdFilter.setServerCursor(cursor.getRequestCursor());
            }
            rsdFilter.setRangeSpecifier(cursor.getTimeRange());
        }

        return rsdFilter;
    }

    @Override
    public EUMPerformanceSummaryResults getEUMMobilePerformanceSummaries(EUMPerformanceSummaryFilter filter) throws ServerException {
        // An empty whitelist set is passed rather than null.
        return getEUMMobilePerformanceSummaries(filter, Collections.emptySet());
    }

    @Override
    public EUMPerformanceSummaryResults getEUMMobilePerformanceSummaries(EUMPerformanceSummaryFilter filter, Set<String> whitelistedMetricNames) throws ServerException {
        ArrayList<EUMPerformanceSummary> eumPerformanceSummaryReturnList = new ArrayList<>();
        // Percentile information is fetched once per call and shared by every prefix. Mobile
        // variants pass it in the slot after the whitelist with the web slot null, and the web
        // variants below do the reverse. They also pass no debug builder, so no debug text is
        // produced.
        EUMPercentileInformation mobilePercentileInformation = eumManager.getMobilePercentileInformation(filter.getApplicationId());


        // Summaries are appended in the order of the prefixes.
        for (String aMetricPathPrefix : filter.getMetricPathPrefixes()) {
            Collection<EUMPerformanceSummary> eumPerformanceSummaryCollection = getEUMPerformanceSummaries(filter.getApplicationId(),
                filter.getTimeRange(), aMetricPathPrefix, whitelistedMetricNames, null, mobilePercentileInformation, null);
            eumPerformanceSummaryReturnList.addAll(eumPerformanceSummaryCollection);
        }

        EUMPerformanceSummaryResults results = new EUMPerformanceSummaryResults();
        results.setEumPerformanceSummaries(eumPerformanceSummaryReturnList.toArray(new EUMPerformanceSummary[eumPerformanceSummaryReturnList.size()]));
        return results;
    }

    /** @deprecated Use {@link #getEUMMobilePerformanceDetails(EUMPerformanceSummaryFilter, int)} */
    @Deprecated
    @Override
    public EUMPerformanceDetailsResults getEUMMobilePerformanceDetails(EUMPerformanceSummaryFilter filter) throws ServerException {
        // Defaults to 120 data points per metric.
        return getEUMMobilePerformanceDetails( filter, 120 );
    }

    @Override
    public EUMPerformanceDetailsResults getEUMMobilePerformanceDetails(EUMPerformanceSummaryFilter filter, int maxDataPointsPerMetric) throws ServerException {
        ArrayList<EUMPerformanceDetails> eumPerformanceSummaryReturnList = new ArrayList<>();
        EUMPercentileInformation mobilePercentileInformation = eumManager.getMobilePercentileInformation(filter.getApplicationId());
        for (String aMetricPathPrefix : filter.getMetricPathPrefixes()) {
            Collection<EUMPerformanceDetails> eumPerformancedDetailsCollection = getEUMPerformanceDetails(filter.getApplicationId(),
                filter.getTimeRange(), aMetricPathPrefix, maxDataPointsPerMetric, null, mobilePercentileInformation, null);
            eumPerformanceSummaryReturnList.addAll(eumPerformancedDetailsCollection);
        }
        EUMPerformanceDetailsResults results = new EUMPerformanceDetailsResults();
        results.setEumPerformanceDetails(eumPerformanceSummaryReturnList.toArray(new EUMPerformanceDetails[eumPerformanceSummaryReturnList.size()]));
        return results;
    }

    /**
     * Get all the summary information for the end user monitoring info for a given application.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public EUMPerformanceSummaryResults getEUMPerformanceSummaries(EUMPerformanceSummaryFilter filter) throws ServerException {
        return getEUMPerformanceSummaries(filter, Collections.emptySet());
    }

    /**
     * Get all the summary information for the end user monitoring info for a given application.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public EUMPerformanceSummaryResults getEUMPerformanceSummaries(EUMPerformanceSummaryFilter filter, Set<String> whitelistedMetricNames) throws ServerException {

        // A debug builder exists only when the filter asks for debug output. Otherwise the result
        // carries an empty debug string.
        StringBuilder debugStringBuilder = filter.isDebug() ? new StringBuilder("\n") : null;

        ArrayList<EUMPerformanceSummary> eumPerformanceSummaryReturnList = new ArrayList<>();
        EUMPercentileInformation webPercentileInformation = eumManager.getWebPercentileInformation(filter.getApplicationId());
        for (String aMetricPathPrefix : filter.getMetricPathPrefixes()) {
            Collection<EUMPerformanceSummary> eumPerformanceSummaryCollection = getEUMPerformanceSummaries(filter.getApplicationId(),
                filter.getTimeRange(), aMetricPathPrefix, whitelistedMetricNames, webPercentileInformation, null, debugStringBuilder);
            eumPerformanceSummaryReturnList.addAll(eumPerformanceSummaryCollection);
        }

        return new EUMPerformanceSummaryResults(eumPerformanceSummaryReturnList.toArray(new EUMPerformanceSummary[eumPerformanceSummaryReturnList.size()]),
                debugStringBuilder != null ? debugStringBuilder.toString() : "");
    }

    /**
     * Get the set of performance details for the end user monitoring page
     *
     * @deprecated Use {@link #getEUMPerformanceDetails(EUMPerformanceSummaryFilter, int)}
     */
    @Deprecated
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public EUMPerformanceDetailsResults getEUMPerformanceDetails(EUMPerformanceSummaryFilter filter) throws ServerException {
        // Defaults to 120 data points per metric.
        return getEUMPerformanceDetails( filter, 120 );
    }

    /**
     * Get the set of performance details for the end user monitoring page
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public EUMPerformanceDetailsResults getEUMPerformanceDetails(EUMPerformanceSummaryFilter filter, int maxDataPointsPerMetric) throws ServerException {
        StringBuilder debugStringBuilder = filter.isDebug() ? new StringBuilder("\n") : null;

        ArrayList<EUMPerformanceDetails> eumPerformanceSummaryReturnList = new ArrayList<>();
        EUMPercentileInformation webPercentileInformation = eumManager.getWebPercentileInformation(filter.getApplicationId());
        for (String aMetricPathPrefix : filter.getMetricPathPrefixes()) {
            Collection<EUMPerformanceDetails> eumPerformancedDetailsCollection = getEUMPerformanceDetails(filter.getApplicationId(),
                filter.getTimeRange(), aMetricPathPrefix, maxDataPointsPerMetric, webPercentileInformation, null, debugStringBuilder);
            eumPerformanceSummaryReturnList.addAll(eumPerformancedDetailsCollection);
        }
        return new EUMPerformanceDetailsResults(eumPerformanceSummaryReturnList.toArray(new EUMPerformanceDetails[eumPerformanceSummaryReturnList.size()]),
                debugStringBuilder != null ? debugStringBuilder.toString() : "");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @AS3CodeGen(exclude = true)
    @Override
    public void populateMetricViewDataForMultiEntityMetricsWithRolledUpMetricsOnly(EUMMultiEntityMetricQuery metricQuery) throws ServerException {
        // A null point limit means only rolled-up values are filled and no series data is fetched.
        populateMetricViewDataForMultiEntityMetricsInternal(metricQuery, null);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @AS3CodeGen(exclude = true)
    @Override
    public void populateMetricViewDataForMultiEntityMetrics(EUMMultiEntityMetricQuery metricQuery, int maxDataPointsForGraphData) throws ServerException {
        // The limit is boxed here, so this path always allows series data for definitions that
        // request it.
        populateMetricViewDataForMultiEntityMetricsInternal(metricQuery, maxDataPointsForGraphData);
    }

    /**
     * This queries multi-entity data, one list of metrics per application.
     * The input metric query should provide a list of metrics for each app ID.
     * We return rolled up metric values in all cases and graph series values if graph data is requested (if maxDataPointsForGraphData != null);
     * otherwise, if no graph data is requested, we do not return series values.
     */
    private void populateMetricViewDataForMultiEntityMetricsInternal(EUMMultiEntityMetricQuery metricQuery, Integer maxDataPointsForGraphData) throws ServerException {
        // A null query, a null map or an empty map returns without touching any definition.
        if (metricQuery == null || metricQuery.getMetricQueries() == null || metricQuery.getMetricQueries().size() < 1) {
            return;
        }
        Map<Long, List<EUMMetricViewDataDefinition>> mapOfMetricQueriesByAppId = metricQuery.getMetricQueries();
        int numberOfAppIds = mapOfMetricQueriesByAppId.size();
        // Row i of both id matrices belongs to appIdArr[i]. Both the matrices and the map lookups
        // below use this same key order, and convertToMap relies on that pairing.
        long[] appIdArr = ArrayUtils.toPrimitive(mapOfMetricQueriesByAppId.keySet().toArray(new Long[numberOfAppIds]));

        long[][] metricByAppIdArr = new long[numberOfAppIds][];
        long[][] metricByAppIdArrForGraphs = new long[numberOfAppIds][];
        boolean metricQueryIsRequestingGraphData = false;
        for (int i = 0; i < numberOfAppIds; i++) {
            long appId = appIdArr[i];
            List<EUMMetricViewDataDefinition> metricDefinitions = mapOfMetricQueriesByAppId.get(appId);
            String[] metricsPathsForApp = new String[metricDefinitions.size()];
            metricByAppIdArr[i] = new long[metricDefinitions.size()];
            metricByAppIdArrForGraphs[i] = new long[metricDefinitions.size()];

            for (int j = 0; j < metricDefinitions.size(); j++) {
                EUMMetricViewDataDefinition metricDef = metricDefinitions.get(j);
                metricsPathsForApp[j] = metricDef.getMetricPath();
                if (metricDef.isFetchGraphData()) {
                    metricQueryIsRequestingGraphData = true;
                } else {
                    // Slots for metrics that did not ask for graph data are marked -1 here. Slots
                    // that did ask stay 0 until the id lookup below fills them, so the graph id
                    // array differs from the rolled-up one only in these -1 markers.
                    metricByAppIdArrForGraphs[i][j] = -1;
                }
            }
            long[] metricIds = metricQueryManager.getMetricIdsByName(appId, true, metricsPathsForApp);
            metricByAppIdArr[i] = metricIds;
            // now set the metric ids
            for (int j = 0; j < metricDefinitions.size(); j++) {
                // Index j of the returned ids is taken to line up with index j of
                // metricsPathsForApp, which keeps each id tied to the definition it was looked up
                // for.
                metricByAppIdArr[i][j] = metricIds[j];
                // Only slots not marked -1 take the real id, so metrics excluded from graph data
                // keep -1 in the graph query. For example, with paths [a, b] where only b wants
                // graph data, the ids [11, 12] give [11, 12] rolled up and [-1, 12] for graphs.
                if (metricByAppIdArrForGraphs[i][j] != -1) {
                    metricByAppIdArrForGraphs[i][j] = metricIds[j];
                }

            }
        }
        Map<Long, MetricData[]> metricSeriesData = null;
        // Series data is fetched only when the caller gave a point limit and at least one
        // definition asked for graph data. Otherwise seriesMetrics stays null and only rolled-up
        // values are set.
        boolean fetchSeriesData = (maxDataPointsForGraphData != null) && metricQueryIsRequestingGraphData; // are we requesting graph series data?

        Map<Long, MetricData[]> metricDataRolledUp;
        // Both query paths end with the old MetricData map shape, so the result loop below does
        // not depend on which path ran.
        if (configManager.isMetricQueryServiceEnabledWithGranularity()) {
            Map<Long, Collection<Long>> metricIdByAppIdMapForRollup = convertToMap(appIdArr, metricByAppIdArr);
            Map<Long, List<MetricDataV2>> metricDataV2RolledUp = metricQueryService.getMetricDataRollup(metricIdByAppIdMapForRollup, EntityType.APPLICATION, metricQuery.getTimeRangeSpecifier());
            // convert to the old map
            metricDataRolledUp = MetricDataConversionUtil.toMetricDataMap(metricDataV2RolledUp);
            if (fetchSeriesData) {
                Map<Long, Collection<Long>> metricIdByAppIdMapForGraphs = convertToMap(appIdArr, metricByAppIdArrForGraphs);
                Map<Long, List<MetricDataV2>> metricSeriesDataV2 = metricQueryService.getMetricDataByMaxDataPoints(metricIdByAppIdMapForGraphs,
                    EntityType.APPLICATION, metricQuery.getTimeRangeSpecifier(), maxDataPointsForGraphData);
                // convert to the old map
                metricSeriesData = MetricDataConversionUtil.toMetricDataMap(metricSeriesDataV2);
            }
        } else {
            metricDataRolledUp = metricQueryManager.getMetricDataInternal(EntityType.APPLICATION, appIdArr, metricByAppIdArr, metricQuery.getTimeRangeSpecifier(), true, false, false, false);
            if (fetchSeriesData) {
                metricSeriesData = metricQueryManager.getMetricDataInternal(EntityType.APPLICATION, appIdArr, metricByAppIdArrForGraphs, metricQuery.getTimeRangeSpecifier(), false, false, false, false);
            }
        }
        // now go thru the result and put the values into the metric definitions
        for (Long appId : metricDataRolledUp.keySet()) {
            MetricData[] rolledUpMetrics = metricDataRolledUp.get(appId);
            MetricData[] seriesMetrics = null;
            if (fetchSeriesData){
                // An app may be missing from the series result, and seriesMetrics can then be
                // null. The check before setMetricDataFromSeriesData covers that case.
                seriesMetrics = metricSeriesData.get(appId);
            }
            for (int i = 0; i < rolledUpMetrics.length; i++) {
                try {
                    // Results are matched to definitions purely by position: element i of the
                    // rolled-up array is written into definition i of the same app's list. A
                    // failure for one metric is logged and skipped so the remaining metrics still
                    // get their values.
                    EUMMetricViewDataDefinition metricDef = mapOfMetricQueriesByAppId.get(appId).get(i);
                    MetricViewData metricViewData = metricDef.getMetricViewData();
                    metricViewData.setMetricDataFromRolledUpData(rolledUpMetrics[i]);
                    if (fetchSeriesData && seriesMetrics != null && metricDef.isFetchGraphData()) {
                        metricViewData.setMetricDataFromSeriesData(seriesMetrics[i], metricDef.isGraphDataNullsToZero());
                    }

                } catch (Exception e) {
                    logger.severe("Fetching eum metric data: Failed to resolve metric id " + rolledUpMetrics[i].getMetricId());
                }
            }
        }
    }

    // Pairs appIdArr[i] with row i. The keys come from a map's key set, so no app id repeats and
    // no entry is overwritten. The -1 markers pass through unchanged.
    private Map<Long, Collection<Long>> convertToMap(long[] appIdArr, long[][] metricByAppIdArr) {
        Map<Long, Collection<Long>> metricByAppIdMap = new HashMap<>();
        for (int i =0; i < appIdArr.length; i++) {
            long appId = appIdArr[i];
            long[] metricIds = metricByAppIdArr[i];
            Collection<Long> metricIdsAsCollection = Arrays.stream(metricIds).boxed().collect(Collectors.toList());
            metricByAppIdMap.put(appId, metricIdsAsCollection);
        }
        return  metricByAppIdMap;
    }

    /**
     * This populates a metric view data object with rolled up metric data values. It does not return time series data.
     *
     * @param metricQuery - the metric query object which encapsulates the metric IDs, duration, etc.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @AS3CodeGen(exclude = true)
    @Override
    public void populateMetricViewDataWithRolledUpMetricsOnly(EUMMetricQuery metricQuery) throws ServerException {
        populateMetricViewDataInternal(metricQuery, null);
    }

}
