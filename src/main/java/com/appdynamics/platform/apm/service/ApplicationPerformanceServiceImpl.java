/*
 * Builds application-level performance and health summaries, and loads request statistics for
 * applications, tiers, backends, nodes and business transactions. For several applications, one
 * empty summary is made per id and then filled in place in stages: incident severity, tier counts,
 * rolled-up KPI metrics, and node and business-transaction health counts, with each optional stage
 * skipped when the requested columns don't need it. Health counts come from incident severity: an
 * entity with no incident summary counts as normal, and otherwise it takes the performance state
 * of its incident summary. Metric values come from the rollup query adapter or, in test data mode,
 * from the test query bean, and are matched back to their stats objects by metric id and short
 * metric name. Request stats pick a metric-node prefix for the entity, collect the matching
 * metrics under that node, query them in one batch and route each value by its metric type.
 */
package com.appdynamics.platform.apm.service;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.apm.controller.api.metadata.cache.BtCachedDto;
import com.appdynamics.apm.flowmap.api.MetricWrapperForFlowMapQueries;
import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto.Metric;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricQueryManagerTestBean;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.metricbrowser.api.MetricPathUtil;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.db.BackendDao;
import com.appdynamics.platform.apm.paging.metadata.page.ApplicationPageMetadata;
import com.appdynamics.util.MetricTreeUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IMetricType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.pages.applications.AllApplicationsFields;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CaptureRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.eumcloud.AccessToCorrelatedCrossAppDataDenied;
import com.fenvetra.ee.controller.beans.manage.BusinessTransactionManagerBean;
import com.fenvetra.ee.controller.beans.manage.flowmap.FlowMapService;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BTMetricExtendedType;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.CaptureRequestMetricType;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.controller.entity.MetricTypeFactory;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guice singleton, so one instance serves every caller. Apart from the injected collaborators, its
 * only own state is the test query bean; each summary or stats object is created inside the call
 * that returns it.
 */
@Singleton
public class ApplicationPerformanceServiceImpl extends APMServiceImpl implements IApplicationPerformanceService {

    private static final Logger log = LoggerFactory.getLogger(ApplicationPerformanceServiceImpl.class);

    /**
     * Full metric path built from the application metrics prefix, "|" and the BT metric short
     * name; getKPIMetricIdsForApp resolves names of this form to metric ids per application.
     */
    @SuppressWarnings("unchecked")
	private static final String BT_METRIC_NAME_ART = BusinessTransactionMetrics.APPLICATION_METRICS_PREFIX + "|" + BTMetricType.AVERAGE_RESPONSE_TIME.getMetricName();
    @SuppressWarnings("unchecked")
	private static final String BT_METRIC_NAME_CPM = BusinessTransactionMetrics.APPLICATION_METRICS_PREFIX + "|" + BTMetricType.CALLS_PER_MINUTE.getMetricName();
    @SuppressWarnings("unchecked")
	private static final String BT_METRIC_NAME_EPM = BusinessTransactionMetrics.APPLICATION_METRICS_PREFIX + "|" + BTMetricType.ERRORS_PER_MINUTE.getMetricName();
    
    /**
     * Default KPI name set, used by getKPIMetricIdsForApp(long) when the caller gives no subset of
     * names.
     */
    @SuppressWarnings("unchecked")
	private static final Set<String> APP_KPI_METRIC_NAMES = ImmutableSet.of(BT_METRIC_NAME_ART, 
    		BT_METRIC_NAME_CPM, 
    		BT_METRIC_NAME_EPM);
    
    /**
     * Lets the perf-stats step resolve only the metrics behind the requested page columns. A BT
     * metric type other than these three has no entry here.
     */
    private static final Map<BTMetricType, String> BT_METRIC_TYPE_TO_METRIC_NAME = 
    		new ImmutableMap.Builder<BTMetricType, String>()
    		.put(BTMetricType.AVERAGE_RESPONSE_TIME, BT_METRIC_NAME_ART)
    		.put(BTMetricType.CALLS_PER_MINUTE, BT_METRIC_NAME_CPM)
    		.put(BTMetricType.ERRORS_PER_MINUTE, BT_METRIC_NAME_EPM)
    		.build();
    
    @Inject
	private RequestContextProvider<RequestContext> requestContext;
    
    @Inject
    private IncidentQueryService incidentService;

    @Inject
    private IApplicationManagerInternal applicationManager;

    @Inject
    private IApplicationComponentManagerInternal appCompMgr;
    
    @Inject
    private IMetricQueryManagerInternal metricManager;

	@Inject
    private ApplicationComponentNodeDao applicationComponentNodeDao;
	
    @Inject
    private BackendDao backendDao;
    
    @Inject
    private MetricQueryServiceAdapter metricQueryServiceAdapter;
    
    @Inject
    private ApplicationPageMetadata applicationPageMetadata;

	/**
	 * Replaces metricQueryServiceAdapter in every query branch whenever
	 * MetricQueryManagerTestBean.isTestDataModeEnabled() returns true. It is created with the
	 * service rather than injected.
	 */
	protected final MetricQueryManagerTestBean metricTestManager = new MetricQueryManagerTestBean();
    
    /**
     * Each summary starts with only its application id set, and every later populate step fills
     * these same objects in place, so this map is the state the whole multi-application path
     * shares. A repeated id keeps a single entry because the id is the key, and an empty list
     * gives an empty map.
     */
    public static Map<Long, ApplicationPerformanceSummary> constructApplicationPerformanceSummaryMap(List<Long> appIds)
    {
        Map<Long, ApplicationPerformanceSummary> appIdVsPerfSummary = new HashMap<Long, ApplicationPerformanceSummary>(appIds.size());
        for(Long appId : appIds)
        {
            ApplicationPerformanceSummary appPerfSummary = new ApplicationPerformanceSummary();
            appPerfSummary.setApplicationId(appId);
            appIdVsPerfSummary.put(appId, appPerfSummary);
        }

        return appIdVsPerfSummary;
    }

    /**
     * Runs incident severity first, then tier counts, KPI stats and health counts, each on the
     * same map of summaries. Only the tier count step runs regardless of the requested columns.
     */
    @SuppressWarnings("unchecked")
	@Override
    @TransactionAttribute
	public ApplicationPerformanceSummary[] computeApplicationPerformanceSummaries(
			List<AllApplicationsFields> resultColumns, List<Long> appIds, TimeRangeSpecifier timeRange) throws ServerException{
    	
		Map<Long, ApplicationPerformanceSummary> appIdVsPerfSummary = constructApplicationPerformanceSummaryMap(appIds);

		populateIncidentSeveritySummaries(resultColumns, timeRange, appIdVsPerfSummary);

		populateApplicationPerformanceSummaries(resultColumns, appIdVsPerfSummary, timeRange);		
		
		// The array follows HashMap iteration order, not the order of appIds, so callers that need
		// the input order have to sort the result themselves.
		return appIdVsPerfSummary.values().toArray(new ApplicationPerformanceSummary[appIdVsPerfSummary.values().size()]);
	}

	@Override
	public ApplicationPerformanceSummary getBusinessTransactionAndNodeHealthSummary(long applicationId,
			TimeRangeSpecifier range) throws ServerException {
		//Throws exception if invalid application id or has no access
		applicationDao.getApplicationEntity(requestContext.get().getAccountId(), applicationId, true);

		ApplicationPerformanceSummary appPerfSummary = new ApplicationPerformanceSummary();
        // The state summary is attached before any counting, so the increments further down land
        // directly in the object the returned summary holds.
        PerformanceStateSummary transactionState = new PerformanceStateSummary();
        appPerfSummary.setTransactionsStateSummary(transactionState);
        
		Collection<BusinessTransactionObjectPerformanceSummary> btoSummaries = new LinkedList<BusinessTransactionObjectPerformanceSummary>();
		
		// An application with no business transactions gives an empty set. All BT counts then stay
		// zero, but the incident query still runs with the empty set.
		Set<Long> btIds = metadataCache.getBtIdsForApp(applicationId);
		
		for (Long btId : btIds) {
			BusinessTransactionObjectPerformanceSummary summary = new BusinessTransactionObjectPerformanceSummary();
			summary.setBusinessTransactionObjectId(btId);
			// This preset is only a starting value: setIncidentSeveritySummaryOnBTOSummaries
			// overwrites the state of every summary in the collection.
			summary.setOverallPerformanceState(PerformanceState.NORMAL);
			btoSummaries.add(summary);
		}
		
		setIncidentSeveritySummaryOnBTOSummaries(range, btIds, btoSummaries);

		// Each business transaction adds one to the count for its final state. For example, five
		// BTs where one has a critical incident summary and one a warning summary give three
		// normal, one critical and one warning.
		for(BusinessTransactionObjectPerformanceSummary btSummary : btoSummaries)
			transactionState.increment(btSummary.getOverallPerformanceState());
		  
		// Passing true drops nodes the DAO classes as FaaS, so this dashboard view counts fewer
		// nodes than the application page path.
		setNodesHealthStateSummary(applicationId, range, appPerfSummary, true);
        
		setApplicationIncidentSeveritySummary(applicationId, range, appPerfSummary);
		
		// The tier count is read last and is independent of the health steps above.
		appPerfSummary.setNumberOfApplicationComponents(applicationDao.getTierCount(applicationId));
		
		return appPerfSummary;
	}

	/**
	 * Node health here counts all component nodes, with no FaaS filter. BT health is added only
	 * when isStatsAvailable() is true, and that flag is set by setPerformanceStats, so this must
	 * run after setPerformanceStats. Otherwise the transactions summary keeps whatever value it
	 * had.
	 */
	private void populateAppPerSummaryWithHealthStats(TimeRangeSpecifier range, long appId,
			ApplicationPerformanceSummary appPerfSummary) {
		setNodesHealthStateSummary(appId, range, appPerfSummary, false);
		
        //health applicable only when stats are available
		if(appPerfSummary.isStatsAvailable())
		{
			PerformanceStateSummary btState = getBTsHealthStateSummary(range, appId);
			appPerfSummary.setTransactionsStateSummary(btState);
		}
	}
	
	/**
	 * Runs only when the overall-health column is requested, and makes one batched incident query
	 * for all application ids. An application with no incidents gets an empty SeveritySummary
	 * rather than null, so callers can read it without checking.
	 */
	private void populateIncidentSeveritySummaries(List<AllApplicationsFields> resultColumns, TimeRangeSpecifier range,
			Map<Long, ApplicationPerformanceSummary> appIdVsPerfSummary) {
		if(!applicationPageMetadata.shouldFetchResultColumns(resultColumns, AllApplicationsFields.APP_OVERALL_HEALTH))
			return;
		
		Map<Long, SeveritySummary> severitySummaryMap =
                incidentService.getSeverityLevelForAffectedEntities(range.getTimeRange(), EntityType.APPLICATION, appIdVsPerfSummary.keySet());
        for (Map.Entry<Long, ApplicationPerformanceSummary> entry : appIdVsPerfSummary.entrySet()) {
        	SeveritySummary severitySummary = severitySummaryMap.get(entry.getKey());
        	if (null == severitySummary) {
        		severitySummary = new SeveritySummary();
        	}
            entry.getValue().setIncidentSeveritySummary(severitySummary);
        }
	}

	/**
	 * The order is tier count, KPI stats, then health stats. The health step here reads no stats
	 * flag, so it does not depend on the outcome of the KPI step.
	 */
	private void populateApplicationPerformanceSummaries(List<AllApplicationsFields> resultColumns, Map<Long, ApplicationPerformanceSummary> appIdVsPerfSummary, TimeRangeSpecifier timeRange) throws ServerException {
		populateAppPerfSummaryWithTierCount(appIdVsPerfSummary);

		populateAppPerfSummariesWithPerfStats(resultColumns, appIdVsPerfSummary, timeRange);
		
		populateAppPerfSummariesWithHealthStats(resultColumns, appIdVsPerfSummary, timeRange);
	}

	/**
	 * Makes one DAO call per application, whatever columns were requested.
	 */
	private void populateAppPerfSummaryWithTierCount(Map<Long, ApplicationPerformanceSummary> appIdVsPerfSummary) throws ServerException {
		for(Entry<Long, ApplicationPerformanceSummary> entry : appIdVsPerfSummary.entrySet()) {
		    entry.getValue().setNumberOfApplicationComponents(applicationDao.getTierCount(entry.getKey()));
		}
	}

	/**
	 * Does nothing unless at least one of the six metric columns is requested. Otherwise it turns
	 * the requested columns into BT metric names, resolves those names to metric ids per
	 * application, runs one rollup query for all applications, and writes each BT-type value into
	 * a fresh stats object per summary.
	 */
	@TransactionAttribute
    @Override
	public void populateAppPerfSummariesWithPerfStats(List<AllApplicationsFields> resultColumns,
			Map<Long, ApplicationPerformanceSummary> appIdVsPerfSummary, TimeRangeSpecifier range) throws ServerException {

		Set<AllApplicationsFields> relevantColumns = ImmutableSet.of(
				AllApplicationsFields.CALLS,
				AllApplicationsFields.CALLS_PER_MINUTE,
				AllApplicationsFields.ERROR_PERCENT,
				AllApplicationsFields.ERRORS,
				AllApplicationsFields.ERRORS_PER_MINUTE,
				AllApplicationsFields.AVERAGE_RESPONSE_TIME);
		
		if(!applicationPageMetadata.shouldFetchResultColumns(resultColumns, relevantColumns))
			return;
		
		// This array fixes the row order. The same array goes to getKPIMetricToQueryPerApp and to
		// the query, so row i of metricIdsPerApp belongs to appIds[i].
		long[] appIds = ArrayUtils.setToPrimitiveArray(appIdVsPerfSummary.keySet());

        ImmutableSet.Builder<String> metricNamesToQuery = ImmutableSet.builder();

		// A column with no BT metric type adds no name, and repeated columns collapse because the
		// builder makes a set.
		for(AllApplicationsFields field : resultColumns) {
			BTMetricType btMetricType = applicationPageMetadata.getBTMetricType(field);
			if(btMetricType != null)
				metricNamesToQuery.add(BT_METRIC_TYPE_TO_METRIC_NAME.get(btMetricType));
		}
		
		// This is a jagged array with one row per application. An application with none of the
		// requested metrics gets a zero-length row.
		long[][] metricIdsPerApp = getKPIMetricToQueryPerApp(appIdVsPerfSummary, appIds, metricNamesToQuery.build());
		
		Map<Long, MetricData[]> metricData;
		// Both branches return metric data keyed by application id, which the loop below looks up.
		if(MetricQueryManagerTestBean.isTestDataModeEnabled())
			metricData = metricTestManager.getMetricDataInternal(EntityType.APPLICATION, appIds, metricIdsPerApp, range, true, true, false, false);
        else
        	metricData = metricQueryServiceAdapter.getMetricDataInternalRollup(EntityType.APPLICATION, appIds, metricIdsPerApp, range, true, false);

		
		for(Entry<Long, ApplicationPerformanceSummary> entry : appIdVsPerfSummary.entrySet())
		{
			long appId = entry.getKey();
			ApplicationPerformanceSummary appPerfSummary = entry.getValue();
			// Every application in the map gets a fresh empty stats object, even one with no
			// metric data, so once this step has run the stats are set for all summaries.
			PerformanceStats appPerfStats = PerformanceStats.createEmptyStats();
			appPerfSummary.setStats(appPerfStats);

			MetricData[] result = metricData.get(appId);
			// Keyed by metric id so that each value can be traced back to its metric definition in
			// the metadata cache.
			Map<Long, MetricData> metricDataMap = MetricData.convertArrayToMap(result);
			for (Entry<Long, MetricData> metricDataEntry : metricDataMap.entrySet()) {
				// The metric id is turned into its cached full name and then its short name, and
				// MetricTypeFactory maps that short name to a type. Only BTMetricType results are
				// written into the stats; any other type is ignored.
				String metricShortName = MetricEntity.getShortName(metadataCache.getMetricById(metricDataEntry.getKey()).getName());
				IMetricType type = MetricTypeFactory.getTypeByMetricName(metricShortName);
				
				if (type instanceof BTMetricType)
					((BTMetricType)type).setValueOnPerformanceStatsForType(metricDataEntry.getValue(), appPerfStats, true);
			}
			// Stats count as available only when the call count is above zero. For example, a
			// range with 0 calls gives false even if a response-time value exists.
			appPerfSummary.setStatsAvailable(appPerfStats.getNumberOfCalls().getValue() > 0);
		}
	}

	/**
	 * Same business-transaction tally as in getBusinessTransactionAndNodeHealthSummary, but for
	 * one application and returned on its own: every BT starts NORMAL, takes its incident
	 * performance state if it has one, and is counted once.
	 */
	@Override
	@TransactionAttribute
	public PerformanceStateSummary getBTsHealthStateSummary(TimeRangeSpecifier range, long appId)
	{
		Collection<BusinessTransactionObjectPerformanceSummary> btoSummaries = new LinkedList<BusinessTransactionObjectPerformanceSummary>();
		// The ids are collected into a new set alongside the summaries and used as the id set for
		// the single incident query.
		Set<Long> btoIds = new HashSet<Long>();
		for(Long btId : metadataCache.getBtIdsForApp(appId)) {
	        BusinessTransactionObjectPerformanceSummary summary = new BusinessTransactionObjectPerformanceSummary();
	        summary.setBusinessTransactionObjectId(btId);
	        summary.setOverallPerformanceState(PerformanceState.NORMAL);
	        btoIds.add(btId);
	        btoSummaries.add(summary);
	    }
		Set<Long> btIds = btoIds;
		setIncidentSeveritySummaryOnBTOSummaries(range, btIds, btoSummaries);

		// Create health summary
		PerformanceStateSummary transactionState = new PerformanceStateSummary();
		for (BusinessTransactionObjectPerformanceSummary btSummary : btoSummaries) {
		    transactionState.increment(btSummary.getOverallPerformanceState());
		}

		return transactionState;
	}

	/**
	 * Multi-application form of the BT health tally. It builds a BT-id-to-application lookup so
	 * that one incident query covers every application's business transactions, then groups the
	 * counts per application. An application with no business transactions gets no entry in the
	 * returned map, and the caller checks for that null.
	 */
	private Map<Long, PerformanceStateSummary> populateBTPerformanceState(TimeRangeSpecifier range, Set<Long> appIds)
	{
		Map<Long, Long> btIdVsAppIdLookup = new HashMap<Long, Long>();
		Collection<BusinessTransactionObjectPerformanceSummary> btoSummaries = new LinkedList<BusinessTransactionObjectPerformanceSummary>();
		for(Long appId : appIds) {
			Set<Long> btIds = metadataCache.getBtIdsForApp(appId);
			for(Long btId : btIds) {
				BusinessTransactionObjectPerformanceSummary summary = new BusinessTransactionObjectPerformanceSummary();
				summary.setBusinessTransactionObjectId(btId);
				summary.setOverallPerformanceState(PerformanceState.NORMAL);
				btIdVsAppIdLookup.put(btId, appId);
				btoSummaries.add(summary);
			}
		}
		setIncidentSeveritySummaryOnBTOSummaries(range, btIdVsAppIdLookup.keySet(), btoSummaries);

		// Group BT health states by application
		Map<Long, PerformanceStateSummary> appIdVsPerfStateSummary = new HashMap<Long, PerformanceStateSummary>();
		for (BusinessTransactionObjectPerformanceSummary btSummary : btoSummaries) {
			// The lookup built above ties each summary back to its application for grouping.
			Long appId = btIdVsAppIdLookup.get(btSummary.getBusinessTransactionObjectId());
			PerformanceStateSummary transactionState = appIdVsPerfStateSummary.get(appId);
			// The per-application summary is created lazily on the first BT seen for that
			// application.
			if (transactionState == null) {
				transactionState = new PerformanceStateSummary();
				appIdVsPerfStateSummary.put(appId, transactionState);
			}
			transactionState.increment(btSummary.getOverallPerformanceState());
		}

		return appIdVsPerfStateSummary;
	}

	/**
	 * Makes one incident query for the whole id set, then updates each summary from the result.
	 * The summaries collection, not btIds, decides which summaries are updated.
	 */
	private void setIncidentSeveritySummaryOnBTOSummaries(TimeRangeSpecifier range, Set<Long> btIds,
			Collection<BusinessTransactionObjectPerformanceSummary> btsSummaries) {
		Map<Long, SeveritySummary> btIdVsSeveritySummary = incidentService.getSeverityLevelForAffectedEntities(range.getTimeRange(), EntityType.BUSINESS_TRANSACTION, btIds);
		for (BusinessTransactionObjectPerformanceSummary btSummary : btsSummaries) {
			setBTSummaryState(btSummary, btIdVsSeveritySummary);
		}
	}

	/**
	 * A business transaction missing from the incident map is set to NORMAL with an empty severity
	 * summary. Otherwise it takes the summary's performance state and keeps the summary itself.
	 */
	private static void setBTSummaryState(BusinessTransactionObjectPerformanceSummary summary,
			Map<Long, SeveritySummary> btVsSeveritySummary) {
		SeveritySummary severitySummary = btVsSeveritySummary.get(summary.getBusinessTransactionObjectId());
		if (severitySummary == null) {
			summary.setOverallPerformanceState(PerformanceState.NORMAL);
			summary.setIncidentSeveritySummary(new SeveritySummary());
		} else {
			summary.setOverallPerformanceState(severitySummary.getPerformanceState());
			summary.setIncidentSeveritySummary(severitySummary);
		}
	}

	/**
	 * Runs one query per map entry, keyed by application id, rather than one batch across
	 * applications; each wrapper list writes into its own stats objects.
	 */
	@Override
	@TransactionAttribute
	public void queryAppLevelFlowMapMetricDataQueries(Map<Long, List<MetricWrapperForFlowMapQueries>> metricsToQuery,
			TimeRangeSpecifier range, boolean forceCache) throws ServerException {

		for(Entry<Long, List<MetricWrapperForFlowMapQueries>> entry : metricsToQuery.entrySet())
			queryAppLevelFlowMapMetricDataQueries(entry.getValue(), range, entry.getKey(), forceCache);
		
	}

	@Override
	@TransactionAttribute
	public void queryAppLevelFlowMapMetricDataQueries(List<MetricWrapperForFlowMapQueries> metricsToQuery,
			TimeRangeSpecifier range, long applicationId, boolean forceCache) throws ServerException {
		// The application id is wrapped as an APPLICATION entity definition, so the query reads
		// application-level data for these metrics.
		queryFlowMapMetricDataQueriesInternal(metricsToQuery, range, new EntityDefinition(
				EntityType.APPLICATION, applicationId), forceCache);
	}

	
	/**
	 * Queries all the metric wrapper objects at once. These wrapper objects contains the {@link PerformanceStats}
	 * objects that the resulting metric data is set to.
	 */
	@Override
	@TransactionAttribute
	public void queryFlowMapMetricDataQueriesInternal(List<MetricWrapperForFlowMapQueries> metricInfos,
			TimeRangeSpecifier range, EntityDefinition def, boolean forceCache) throws ServerException {

		
		// The ids are taken from the wrappers and queried in a single request.
		long[] metricIds = MetricWrapperForFlowMapQueries.getMetricIds(metricInfos);
		
		if (log.isTraceEnabled())
			log.trace("entity: " + def + " metricIds: " + org.apache.commons.lang.ArrayUtils.toString(metricIds));
		
		MetricData[] metricData;
		// The test branch reads data for the entity through the test bean. The rollup branch
		// queries one entity and takes that entity's row from the returned map.
		if(MetricQueryManagerTestBean.isTestDataModeEnabled())
        	metricData = metricTestManager.getMetricDataNoPermCheck(metricIds, def, range, true);
        else
        	metricData = metricQueryServiceAdapter.getMetricDataInternalRollup(def.getEntityType(), new long[]{def.getEntityId()}, metricIds, range, true).get(def.getEntityId());

        // Keyed by metric id so each wrapper can find its data. Wrappers that share a metric id
        // read the same MetricData.
        Map<Long, MetricData> metricDataMap = MetricData.convertArrayToMap(metricData);

        for (MetricWrapperForFlowMapQueries metricInfo : metricInfos) {
            // Untyped wrappers take the value of the first time slice. Only the short names
            // "Number of Calls" and "Number of Errors" are written; any other untyped name is read
            // and dropped.
            if (metricInfo.type == null) {
                // Not a BT metric, handle these manually.
                PerformanceValue metricValue = PerformanceValue.getPerformanceValueForFirstTimeslice(metricDataMap.get(metricInfo.metricId));
                // A value of exactly -1 is written as 0, so the stats hold zero rather than -1.
                if (metricValue.getValue() == -1.0f) {
                    metricValue.setValue(0.0f);
                }
                if (metricInfo.metricShortName.equals("Number of Calls")) {
                    metricInfo.perfStats.setNumberOfCalls(metricValue);
                }
                else if (metricInfo.metricShortName.equals("Number of Errors")) {
                    metricInfo.perfStats.setNumberOfErrors(metricValue);
                }
            } else if (metricInfo.type instanceof BTMetricType) {
                ((BTMetricType) metricInfo.type).setValueOnPerformanceStatsForType(metricDataMap.get(metricInfo.metricId), metricInfo.perfStats, true);
            }
        }
	}
	
	
	/**
	 * Does nothing unless the BT or node health column is requested. Node health tallies each
	 * non-historical node that has an incident summary under its state and counts the rest as
	 * normal; BT health comes from populateBTPerformanceState. Both are written into the summaries
	 * in place.
	 */
	@Override
	@TransactionAttribute
	public void populateAppPerfSummariesWithHealthStats(List<AllApplicationsFields> resultColumns,
			Map<Long, ApplicationPerformanceSummary> appIdVsPerfSummary, TimeRangeSpecifier range) throws ServerException {

		Set<AllApplicationsFields> relevantColumns = ImmutableSet.of(
				AllApplicationsFields.BT_HEALTH,
				AllApplicationsFields.NODE_HEALTH);
		
		if(!applicationPageMetadata.shouldFetchResultColumns(resultColumns, relevantColumns))
			return;
		
        // Copies the map keys into a list for the DAO call. An empty map returns here with no
        // health set.
        List<Long> applicationIds = new ArrayList<Long>() {
            {
                addAll(appIdVsPerfSummary.keySet());
            }
        };

        if(applicationIds.isEmpty())
        	return;

        // Only non-historical nodes are used, grouped by application; an application without such
        // nodes may be missing from this map.
        Map<Long, Set<Long>> appIdVsNodeIds = applicationComponentNodeDao.getAllNonHistoricalNodeIdsByAppIds(applicationIds);


        // All node ids are merged so that one incident query covers every application.
        Set<Long> combinedNodeIdsForQuery = new HashSet<Long>();
        for(Set<Long> compNodeIds : appIdVsNodeIds.values())
            combinedNodeIdsForQuery.addAll(compNodeIds);
        
        Map<Long, SeveritySummary> nodeIdVsSeveritySummary =
                incidentService.getSeverityLevelForAffectedEntities(
                range.getTimeRange(), EntityType.APPLICATION_COMPONENT_NODE, combinedNodeIdsForQuery);
        
    	//populate performance state
        Map<Long, PerformanceStateSummary> appIdVsPerformanceStateSummary = populateBTPerformanceState(range, appIdVsPerfSummary.keySet());

        // When neither nodes nor BT states were found, the loop is skipped, so the summaries keep
        // a null node health summary.
        if(appIdVsNodeIds.isEmpty() && appIdVsPerformanceStateSummary.isEmpty())
            return;

        for(Long appId : appIdVsPerfSummary.keySet()) {
            ApplicationPerformanceSummary applicationPerfSummary = appIdVsPerfSummary.get(appId);
            // Keeps a node summary set by an earlier step, and otherwise creates and attaches a
            // new one.
            PerformanceStateSummary nodesState = applicationPerfSummary.getNodesHealthStateSummary();
            
            if (null == nodesState) {
                nodesState = new PerformanceStateSummary();
                applicationPerfSummary.setNodesHealthStateSummary(nodesState);
            }

            // Counts the nodes of this application that have any incident summary, whatever its
            // state.
            long severeCount = 0;

            Set<Long> nodeIds = appIdVsNodeIds.get(appId);

            if (nodeIds != null) {
                for (Long nodeId : nodeIds) {
                    SeveritySummary severitySummary = nodeIdVsSeveritySummary.get(nodeId);
                    if (null != severitySummary) {
                        nodesState.increment(severitySummary.getPerformanceState());
                        severeCount++;
                    }
                }
                // setNormal replaces the normal count instead of adding to it. For example, 10
                // nodes of which 3 have incident summaries give normal 7, with the 3 tallied under
                // their own states. An application with no nodes keeps an empty summary.
                nodesState.setNormal((int) (appIdVsNodeIds.get(appId).size() - severeCount));
            }

            // Add the BT health to the appIdVsPerfSummary.
            PerformanceStateSummary btState = appIdVsPerformanceStateSummary.get(appId);
            // An application without business transactions keeps the transactions summary it
            // already had.
            if (btState != null)
                applicationPerfSummary.setTransactionsStateSummary(btState);
        }
	}


	/**
	 * Single-application form: incident severity first, then tier count and metric stats from the
	 * given metric node, with node and BT health added unless the stats-only flag is set.
	 */
	@Override
	@TransactionAttribute
	public ApplicationPerformanceSummary getApplicationPerformanceSummary(long applicationId, TimeRangeSpecifier range, boolean includeAppPerformanceSummaryStatsOnly, MetricNode appMetricNode) throws ServerException {

		ApplicationPerformanceSummary appPerfSummary = getApplicationIncidentSummary(applicationId, range);
		
		setApplicationPerformanceSeveritySummary(applicationId, range, includeAppPerformanceSummaryStatsOnly, appMetricNode, appPerfSummary);
        
        return appPerfSummary;
	}
	

	/**
	 * Returns a new summary holding only the application id and its incident severity.
	 */
	private ApplicationPerformanceSummary getApplicationIncidentSummary(long applicationId, TimeRangeSpecifier range) {
		ApplicationPerformanceSummary appPerfSummary = new ApplicationPerformanceSummary();

        appPerfSummary.setApplicationId(applicationId);
        setApplicationIncidentSeveritySummary(applicationId, range, appPerfSummary);
		return appPerfSummary;
	}

	private void setApplicationIncidentSeveritySummary(long applicationId, TimeRangeSpecifier range, ApplicationPerformanceSummary appPerfSummary) {
		// A single-id query; an application absent from the result gets an empty SeveritySummary.
		SeveritySummary severitySummary = incidentService.getSeverityLevelForAffectedEntities(range.getTimeRange(), EntityType.APPLICATION, Collections.singleton(applicationId)).get(applicationId);
		if (severitySummary == null) {
			severitySummary = new SeveritySummary();
		}
		appPerfSummary.setIncidentSeveritySummary(severitySummary);
	}
	
	/**
	 * Replaces any node health summary already on the summary object. Only nodes that
	 * getAliveNodeIds returns for the range are considered: those with an incident summary add to
	 * their state, and the rest count as normal. For example, 8 alive nodes of which 2 have
	 * incidents give normal 6.
	 */
	private void setNodesHealthStateSummary(long applicationId, TimeRangeSpecifier range, ApplicationPerformanceSummary appPerfSummary, boolean filterFaasNodes) {
		PerformanceStateSummary nodesState = new PerformanceStateSummary();
        appPerfSummary.setNodesHealthStateSummary(nodesState);

        List<Long> appCompNodeIds;
        if (filterFaasNodes) {
        	appCompNodeIds = applicationComponentNodeDao.getAllApplicationComponentNodeIdsFilterOutFaasNodes(applicationId);
        } else {
            appCompNodeIds = applicationComponentNodeDao.getAllApplicationComponentNodeIds(applicationId);
        }

        Set<Long> aliveNodeIds = appCompMgr.getAliveNodeIds(appCompNodeIds, range);
        Map<Long, SeveritySummary> nodeSeveritySummary = incidentService.getSeverityLevelForAffectedEntities(range.getTimeRange(), EntityType.APPLICATION_COMPONENT_NODE, aliveNodeIds);

        // Count the performance states of nodes with incidents
        for(SeveritySummary nodeSeverity : nodeSeveritySummary.values()) {
           nodesState.increment(nodeSeverity.getPerformanceState());
        }

        nodesState.setNormal(aliveNodeIds.size() - nodeSeveritySummary.size());
	}
	
	/**
	 * The order matters here: setPerformanceStats sets the stats-available flag, and the health
	 * step then reads that flag to decide whether BT health is added.
	 */
	private void setApplicationPerformanceSeveritySummary(long applicationId, TimeRangeSpecifier range, boolean includeAppPerformanceSummaryStatsOnly, MetricNode appMetricNode, ApplicationPerformanceSummary appPerfSummary) throws ServerException {
	    appPerfSummary.setNumberOfApplicationComponents(applicationDao.getTierCount(applicationId));
	    setPerformanceStats(applicationId, range, appMetricNode, appPerfSummary);
	    
	    if(!includeAppPerformanceSummaryStatsOnly)
			populateAppPerSummaryWithHealthStats(range, applicationId, appPerfSummary);
	} 
    
	/**
	 * A null or empty metric node leaves the stats unset and marks them unavailable. Otherwise
	 * each metric is wrapped for a flow map query bound to appPerfStats; the query writes into
	 * that object in place and is told to use the cache. Stats are available only when the call
	 * count is at least 1, so a value of 0.5 counts as unavailable.
	 */
	private void setPerformanceStats(long applicationId,
			TimeRangeSpecifier range, MetricNode appMetricNode,
			ApplicationPerformanceSummary appPerfSummary) throws ServerException {
		List<Metric> appMetrics = appMetricNode == null  ? null : appMetricNode.getMetrics();
        if (appMetrics != null && !appMetrics.isEmpty()) {
            PerformanceStats appPerfStats = PerformanceStats.createEmptyStats();
            appPerfSummary.setStats(appPerfStats);

            LinkedList<MetricWrapperForFlowMapQueries> metricsToQuery = new LinkedList<MetricWrapperForFlowMapQueries>();
    		FlowMapService.addMetricMetadataToFlowMapQueryList(metricsToQuery, appMetrics, appPerfStats, null);
    		queryAppLevelFlowMapMetricDataQueries(metricsToQuery, range, applicationId, true);

    		if (appPerfStats.getNumberOfCalls().getValue() < 1) {
                appPerfSummary.setStatsAvailable(false);
            } else {
                appPerfSummary.setStatsAvailable(true);
            }
        } else {
            appPerfSummary.setStatsAvailable(false);
        }
	}
	
	/**
	 * Resolves the KPI ids for each application, then lays them out as rows aligned with appIds
	 * for the batched query.
	 */
	@SuppressWarnings("unchecked")
    private long[][] getKPIMetricToQueryPerApp(Map<Long, ApplicationPerformanceSummary> appIdVsPerfSummary, long[] appIds, Set<String> metricNames) {
		//populate appIdVsKpiMetricIds
		Map<Long, List<Long>> appIdVsKpiMetricIds = new HashMap<Long, List<Long>>();
		for(Entry<Long, ApplicationPerformanceSummary> entry : appIdVsPerfSummary.entrySet())
			appIdVsKpiMetricIds.put(entry.getKey(), getKPIMetricIdsForApp(entry.getKey(), metricNames));

		return _construct2DArrayOfAppIdAndMetricIds(appIds, appIdVsKpiMetricIds);
	}

	@SuppressWarnings("unchecked")
    @Override
	public List<Long> getKPIMetricIdsForApp(long appId) {
		// Uses all three KPI names: average response time, calls per minute and errors per minute.
		return getKPIMetricIdsForApp(appId, APP_KPI_METRIC_NAMES);
	}
	
	/**
	 * Resolves the names to metric ids through the metadata cache for one application. Names with
	 * no metric come back as null and are removed, because Guava's ImmutableList.copyOf rejects
	 * null elements. The returned list can't be changed.
	 */
	@Override
    public List<Long> getKPIMetricIdsForApp(long appId, Set<String> kpi_metric_name) {
		List<Long> kpiMetricIds = new ArrayList<Long>();
		kpiMetricIds.addAll(metadataCache.getMetricIdsByNames(appId, new ArrayList<String>(kpi_metric_name)));
		kpiMetricIds.removeAll(Collections.singleton((Long)null));//remove null metric ids
		return ImmutableList.copyOf(kpiMetricIds);
	}

	/**
	 * Row i holds the metric ids for appIds[i]. An application missing from the map, or with an
	 * empty list, gets a zero-length row, so the result has exactly appIds.length rows and callers
	 * can index it without null checks.
	 */
	protected long[][] _construct2DArrayOfAppIdAndMetricIds(long[] appIds, Map<Long, List<Long>> appIdVsKpiMetricIds) {
		long[][] metricIdsPerApp = new long[appIds.length][];
		for (int i=0; i<appIds.length; i++)
		{
			List<Long> metricIds = appIdVsKpiMetricIds.get(appIds[i]);
			if (metricIds == null || metricIds.isEmpty())
				metricIdsPerApp[i] = new long[0];
			else {
				metricIdsPerApp[i] = ArrayUtils.listToPrimitiveArray(appIdVsKpiMetricIds.get(appIds[i]));
				
				if(log.isTraceEnabled())
				{
					log.trace("AppId: " + appIds[i] + ", metricIds: " + org.apache.commons.lang.ArrayUtils.toString(metricIdsPerApp[i]));
				}
			}
		}
		
		return metricIdsPerApp;
	}	
	
	@Override
	public List<Metric> getBTMetricExtendedTypeMetrics(List<Metric> metrics, boolean includeErrorsPerMin)
	{
		// The cap equals the number of allowed types. It assumes one metric per type, so the scan
		// can stop early: with N types and includeErrorsPerMin false, it stops after N-1 matches.
		int maxNumMetricsToCollect = includeErrorsPerMin ? BTMetricExtendedType.values().length : BTMetricExtendedType.values().length - 1;
		EnumSet<BTMetricExtendedType> btMetricTypesToReturn = EnumSet.allOf(BTMetricExtendedType.class); 
		
		if(!includeErrorsPerMin)
			btMetricTypesToReturn.remove(BTMetricExtendedType.ERRORS_PER_MINUTE);
		
		List<Metric> returningMetrics = new ArrayList<Metric>(maxNumMetricsToCollect);
		// Null entries are skipped, and the kept metrics stay in input order. A second metric of
		// the same type also counts toward the cap.
		for (Metric metric : metrics) {
			if (metric == null)
				continue;
			String metricName = MetricEntity.getShortName(metric.getName());
			BTMetricExtendedType btMetricExtendedType = BTMetricExtendedType.getTypeByMetricName(metricName);
			if (btMetricExtendedType != null && btMetricTypesToReturn.contains(btMetricExtendedType))
				returningMetrics.add(metric);
			
			if(returningMetrics.size() == maxNumMetricsToCollect)
				break;
		}
			
		return returningMetrics;
	}
	

	/**
	 * Looks up the metric node for the prefix, root type and entity, then filters it into detail
	 * metrics. Baseline metrics are filled only when returnBaselineData is true.
	 */
	@Override
	public final PerformanceMetrics getPerformanceMetrics(long applicationId, String metricNodePrefix, boolean returnBaselineData,
			boolean cacheQuery, MetricTreeRootType rootType, EntityDefinition def) throws ServerException {
		com.appdynamics.metricbrowser.api.MetricNode metricNode = metricManager.getMetricNode(applicationId, metricNodePrefix, rootType, new MemoryEfficientEntityDefinition(def.getEntityType(), def.getEntityId()));
		return getPerformanceMetrics(metricNode, returnBaselineData);
	}
	
	/**
	 * A null node gives a PerformanceMetrics whose lists are left unset. Detail metrics hold every
	 * extended BT type, including errors per minute, plus the capture-request metrics. Baseline
	 * metrics leave out errors per minute and are filled only on request.
	 */
	@Override
	public PerformanceMetrics getPerformanceMetrics(com.appdynamics.metricbrowser.api.MetricNode metricNode, boolean returnBaselineData) {
		PerformanceMetrics performanceMetrics = new PerformanceMetrics();
		
		if (metricNode != null) {
			List<Metric> allMetrics = metricNode.getMetrics();
			performanceMetrics.detailMetrics = getBTMetricExtendedTypeMetrics(allMetrics, true);
			
			if (returnBaselineData)
				performanceMetrics.baselineMetrics = getBTMetricExtendedTypeMetrics(allMetrics, false);
			
			// addAll works because getBTMetricExtendedTypeMetrics returns a new ArrayList.
			performanceMetrics.detailMetrics.addAll(getCaptureRequestMetrics(metricNode.getMetrics()));
		}
		
		return performanceMetrics;
	}

	@Override
	public List<Metric> getCaptureRequestMetrics(List<Metric> metrics)
	{
		// Only three capture-request short names are matched, so the scan stops once three are
		// found. Order follows the input, and nulls are skipped.
		int maxNumMetricsToCollect = 3;
		
		List<Metric> stateMetrics = new ArrayList<Metric>(3);
		for (Metric metric : metrics) {
			if (metric == null)
				continue;
			String metricName = MetricEntity.getShortName(metric.getName());
			if (metricName.equals(CaptureRequestMetricType.STALL_COUNT.getMetricName()) ||
					metricName.equals(CaptureRequestMetricType.NUMBER_OF_SLOW.getMetricName()) ||
					metricName.equals(CaptureRequestMetricType.NUMBER_OF_VERY_SLOW.getMetricName()))
				stateMetrics.add(metric);
			
			if(stateMetrics.size() == maxNumMetricsToCollect)
          break;
		}
		return stateMetrics;
	}

    /**
     * Checks access to the application first. The switch then picks three things: the metric-node
     * prefix, the entity whose metric tree holds that prefix (metricConfigMapEntity), and the
     * entity the data query runs for (entityDefinition). Any other entity type is rejected.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PerformanceRequestStats getPerformanceRequestStatsforApplicationInfrastructure(long applicationId,
                                                                                          TimeRangeSpecifier range,
                                                                                          EntityDefinition entityDefinition) throws ServerException {
        applicationManager.getApplicationEntity(applicationId, true);
        
        if(entityDefinition == null)
            throw new IllegalObjectStateException("entity definition is null");
        
        if(entityDefinition.getEntityType() == null)
            throw new IllegalObjectStateException("entity definition type is null");
        
        String metricNodePrefix;
        EntityDefinition metricConfigMapEntity;
        
        switch (entityDefinition.getEntityType()) 
        {
          case APPLICATION:
            // The application case reads the application-level BT metrics and keeps the caller's
            // entity definition for the data query.
            metricNodePrefix = BusinessTransactionMetrics.APPLICATION_METRICS_PREFIX;
            metricConfigMapEntity = new EntityDefinition(EntityType.APPLICATION, applicationId);
          break;
          
          case APPLICATION_COMPONENT:
            ApplicationComponentEntity component = appCompMgr.getApplicationComponentEntity(entityDefinition.getEntityId(), true);
            
            //first try app component metrics
            metricNodePrefix = MetricPathUtil.getApplicationComponentMetricsPrefix(component.getId());
            metricConfigMapEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, component.getId());
            // The first attempt reads the tier's metric tree but queries the data at application
            // level, and it is returned only when it has stats.
            PerformanceRequestStats stats = getPerformanceRequestStats(range, applicationId, metricNodePrefix, new EntityDefinition(EntityType.APPLICATION, applicationId), metricConfigMapEntity);
            if(stats.isStatsAvailable())
            	return stats;
            
            //otherwise try AppInfra of Backend component
            metricNodePrefix = BusinessTransactionManagerBean.getBackendMetricsPrefix(component);
            // The fallback keeps the tier as the metric-tree entity but switches to the backend
            // prefix built from the component.
            entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);
          break;
          
          case BACKEND:
        	  metricConfigMapEntity = entityDefinition;
            // No call info means the backend id is unknown for this account. With several entries,
            // the first one decides the prefix.
            List<UnresolvedBackendCallInfo> backendCallResult = backendDao.getUnresolvedBackendCallInfosById(_getCurrentAccountId(), entityDefinition.getEntityId());
            if (backendCallResult.isEmpty()) {
                throw new ObjectNotFoundException("Invalid unresolved backend call id :" + entityDefinition.getEntityId());
            }
            metricNodePrefix = MetricPathUtil.getBackendMetricsPrefix(backendCallResult.get(0));
            // Backend metrics are read from the backend's own tree but queried against the
            // application.
            entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);
          break;
          case APPLICATION_COMPONENT_NODE:
        	  ApplicationComponentNodeEntity node = appCompMgr.getApplicationComponentNodeEntity(entityDefinition.getEntityId(), true, true);
              // The metric tree is the node's tier, while the data query still runs for the node
              // itself, because entityDefinition is left unchanged.
              metricNodePrefix = MetricPathUtil.getApplicationComponentMetricsPrefix(node.getComponent().getId());
              metricConfigMapEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, node.getComponent().getId());

          break;
          default:
         throw new IllegalObjectStateException("entity definition type " + entityDefinition.getEntityType() + " is not supported");
        }

        return getPerformanceRequestStats(range, applicationId, metricNodePrefix, entityDefinition, metricConfigMapEntity);
    }

  /**
   * The root type comes from the prefix and the metric-tree entity. No baseline is requested, and
   * a single-element collection is passed, so stats[0] is the one result.
   */
  private PerformanceRequestStats getPerformanceRequestStats(TimeRangeSpecifier range, long applicationId, String metricNodePrefix, EntityDefinition entityDefinition, EntityDefinition metricConfigMapEntity)
      throws ServerException {
    MetricTreeRootType rootType = MetricTreeUtil.getMetricTreeRootType(metricNodePrefix, metricConfigMapEntity);
    PerformanceMetrics performanceMetrics = getPerformanceMetrics(applicationId, metricNodePrefix, false, true, rootType, metricConfigMapEntity);
    PerformanceRequestStats[] stats = getPerformanceRequestStatsFromPerformanceMetrics(range, entityDefinition, Collections.singleton(performanceMetrics));
    return stats[0];
  }

    /**
     * Returns one stats object per input, in iteration order, each starting with empty
     * performance, capture-request and end-to-end stats. All detail metrics are queried in one
     * batch, and a metric-id-to-stats map routes each value back to the stats of the input it came
     * from. An empty or null collection gives an empty array.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PerformanceRequestStats[] getPerformanceRequestStatsFromPerformanceMetrics(TimeRangeSpecifier timeRange, EntityDefinition entityDefinition,
            Collection<PerformanceMetrics> perfMetrics) throws ServerException {
        if(perfMetrics == null || perfMetrics.isEmpty())
            return new PerformanceRequestStats[0];

        List<PerformanceRequestStats> allStats = new ArrayList<PerformanceRequestStats>();
        List<Metric> allDetailMetrics = new ArrayList<Metric>();
        
        Map<Long, PerformanceRequestStats> metricIdVsRequestStats = new HashMap<Long, PerformanceRequestStats>();
        
        for(PerformanceMetrics perfMetric : perfMetrics) {
            PerformanceRequestStats stats = new PerformanceRequestStats();
            stats.setPerformanceStats(PerformanceStats.createEmptyStats());
            stats.setCaptureRequestStats(CaptureRequestStats.createEmptyStats());
            stats.setEndToEndCaptureRequestStats(CaptureRequestStats.createEmptyStats());
            allStats.add(stats);

            List<Metric> detailMetrics = perfMetric.detailMetrics;
            // An input with no detail metrics is marked unavailable and adds nothing to the query.
            if(detailMetrics.isEmpty())
                stats.setStatsAvailable(false);
            else {
                for (Metric detailMetric : detailMetrics) {
                    metricIdVsRequestStats.put(detailMetric.getId(), stats);
                }
                allDetailMetrics.addAll(detailMetrics);
            }
        }

        if(!allDetailMetrics.isEmpty()) {
            long[] metricIds = AEntity.getProtoIds(allDetailMetrics);
            MetricData[] metricsData;
            // After the test query, the names of the requested metrics are copied onto the
            // returned data by metric id, because the routing in
            // populatePerformanceRequestStatsFromMetric picks the stats field by metric name.
            if(MetricQueryManagerTestBean.isTestDataModeEnabled()) {
                metricsData = metricTestManager.getMetricDataInternal(entityDefinition.getEntityType(), new long[]{entityDefinition.getEntityId()}, metricIds, timeRange, true, true).get(entityDefinition.getEntityId());
                // map metric data ids back to metric names
                Map<Long, String> metricIdVsMetricName = new HashMap<>();
                for(Metric metric : allDetailMetrics)
                {
                    metricIdVsMetricName.put(metric.getId(), metric.getName());
                }
                for(MetricData metricData: metricsData)
                {
                    metricData.setMetricName(metricIdVsMetricName.get(metricData.getMetricId()));
                }
            } else {
                metricsData = metricQueryServiceAdapter.getMetricDataInternalRollup(entityDefinition.getEntityType(), new long[]{entityDefinition.getEntityId()}, metricIds, timeRange, true).get(entityDefinition.getEntityId());
            }

            // Each returned value goes to the stats object its metric id was registered under.
            for (MetricData metricData : metricsData) {
                PerformanceRequestStats perfRequestStats = metricIdVsRequestStats.get(metricData.getMetricId());
                populatePerformanceRequestStatsFromMetric(perfRequestStats, metricData);
            }
        }
        
        return allStats.toArray(new PerformanceRequestStats[allStats.size()]);
    }    
    
    /**
     * The checks run in order: BT type into performance stats, then capture-request type into
     * capture stats, then extended BT type into performance and end-to-end capture stats. The
     * first match wins, so a name that BTMetricType recognises is never handled as an extended
     * type.
     */
    private void populatePerformanceRequestStatsFromMetric(PerformanceRequestStats performanceRequestStats, MetricData metricData)
    {
        if(setBTPerformanceStatsValue(performanceRequestStats.getPerformanceStats(), metricData))
            return;
        
        if(setCaptureRequestStatsValue(performanceRequestStats.getCaptureRequestStats(), metricData))
            return;
        
        setBTExtendedPerformanceStatsValue(performanceRequestStats.getPerformanceStats(), performanceRequestStats.getEndToEndCaptureRequestStats(),  metricData);
    }
    
    /**
     * Returns true when the short name is a BTMetricType, after writing the value into the stats.
     */
    private boolean setBTPerformanceStatsValue(PerformanceStats stats, MetricData metricData)
    {
        BTMetricType btMetricType = BTMetricType.getTypeByMetricName( MetricEntity.getShortName(metricData.getMetricName()));

        if(btMetricType != null) {
            btMetricType.setValueOnPerformanceStatsForType(metricData, stats, true);
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns true when the short name is an extended BT type; it writes into both the performance
     * stats and the end-to-end capture stats.
     */
    private boolean setBTExtendedPerformanceStatsValue(PerformanceStats performanceStats, CaptureRequestStats captureRequestStats , MetricData metricData)
    {
        BTMetricExtendedType btMetricExtendedType = BTMetricExtendedType.getTypeByMetricName(MetricEntity.getShortName(metricData.getMetricName()));
   
        if(btMetricExtendedType != null) {
            btMetricExtendedType.setValueOnPerformanceStatsForType(metricData, performanceStats, captureRequestStats, true);
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns true when the short name is one of the capture-request types, after writing the
     * value into the capture stats.
     */
    private boolean setCaptureRequestStatsValue(CaptureRequestStats stats, MetricData metricData)
    {
        CaptureRequestMetricType type = CaptureRequestMetricType.getTypeByMetricName(MetricEntity.getShortName(metricData.getMetricName()));

        if(type != null)
        {
            type.setValueOnCaptureRequestStatsForType(metricData, stats, true);
            return true;
        }
        
        return false;
    }
    
    /**
     * With no entity definition, the BT's own application is used after two checks: the BT must
     * belong to the current account, and the user must have VIEW permission on that application. A
     * permission failure becomes AccessToCorrelatedCrossAppDataDenied naming the application, or
     * "N/A" when it isn't cached. An application or node definition must belong to the BT's
     * application. The metric tree used is the BT's own, and the data query runs for the given
     * entity.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PerformanceRequestStats getPerformanceRequestStatsForBusinessTransactionObject(AccountProto.Account currentAccount,
                                                                                          BtCachedDto bt,
                                                                                          TimeRangeSpecifier rangeSpecifier,
                                                                                          EntityDefinition entityDefinition) throws ServerException {
        long applicationId = bt.getApplicationId();
        
        if(entityDefinition == null)
        {
            if (currentAccount.getId() != bt.getAccountId()) {
                throw new IllegalArgumentException("Trying to access BT from another account, btId=" + bt.getId() + ", btAcc="
                        + bt.getAccountId() + ", curAcc=" + currentAccount);
            }

            entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);
            try {
                // Any exception from the permission check is treated as denied access and wrapped
                // together with its cause.
                permissionManager.checkPermission(entityDefinition, PermissionAction.VIEW, true);
            } catch (Exception e) {
                ApplicationProto.Application app = metadataCache.getApplicationById(bt.getApplicationId());
                String appName = app != null ? app.getName() : "N/A";
                throw new AccessToCorrelatedCrossAppDataDenied(
                        String.format("Trying to access business transaction from another application \"%s\" (%s) but the current user is not authorized to access that application. Consider elevating access rights for this user.",
                                appName, bt.getApplicationId()), e);
            }
        }
        
        if(entityDefinition.getEntityType() == null)
            throw new IllegalObjectStateException("entity definition type is null");
        
        switch (entityDefinition.getEntityType()) 
        {
        case APPLICATION:
            if(applicationId != entityDefinition.getEntityId())
                throw new IllegalOperationException("Entity definition application id:" + entityDefinition.getEntityId() + " does not match BT application id:" + applicationId);
        break;
        case APPLICATION_COMPONENT_NODE:
            // For a node, its tier's application is compared with the BT's application, so a node
            // in another application is rejected.
            ApplicationComponentNodeEntity node = appCompMgr.getApplicationComponentNodeEntity(entityDefinition.getEntityId(), true, true);
            ApplicationComponentEntity component = node.getComponent();
            ApplicationEntity application = component.getApplication();
            if(applicationId != application.getId())
                throw new IllegalOperationException("Node entity definition application id:" + application.getId() + " does not match BT application id:" + applicationId);
        break;
        default:
            throw new IllegalObjectStateException("entity definition type " + entityDefinition.getEntityType() + " is not supported");
        }
        
        return getPerformanceRequestStats(rangeSpecifier, applicationId, getBTMetricsPrefix(bt), entityDefinition, new EntityDefinition(EntityType.BUSINESS_TRANSACTION, bt.getId()));
    }    
    
    /**
     * For example, BT id 42 on tier 7 gives the BT category prefix followed by "42|Component:7".
     */
    private static String getBTMetricsPrefix(BtCachedDto bt)
    {
        return (new StringBuilder()).append(BusinessTransactionEntity.BT_METRIC_CATEGORY_PREFIX).append(bt.getId()).append("|")
                .append("Component").append(":").append(bt.getTierId()).toString();
    }
}
