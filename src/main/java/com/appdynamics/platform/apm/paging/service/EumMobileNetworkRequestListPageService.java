/*
 * Serves the mobile network request list page through the shared pagination framework. Rows are
 * built from ADD records of the mobile request type that belong to one application and one mobile
 * application. They can then be enriched with a performance state and rolled-up metric values, and
 * sorted by the requested column. The registry gets one fetch-all strategy and one fetch-and-sort
 * strategy per sortable column, and all of them go through fetchAllData, which reuses rows already
 * held in the page context. fetchDataByKeys instead enriches rows the caller already holds.
 * Enrichment always runs meta data, then health, then metrics, each writing into the same row
 * objects.
 */
package com.appdynamics.platform.apm.paging.service;

import com.appdynamics.controller.api.eum.mobile.EumMobileNetworkRequestMetricEntityUtil;
import com.appdynamics.controller.api.util.TimeRangeUtil;
import com.appdynamics.platform.apm.paging.FetchAllStrategy;
import com.appdynamics.platform.apm.paging.FetchAndSortStrategy;
import com.appdynamics.platform.apm.paging.PageContext;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.PaginationService;
import com.appdynamics.platform.apm.paging.SortStrategyContext;
import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.pages.eum.mobile.EumMobileNetworkListQueryParams;
import com.fenvetra.ee.controller.api.dto.pages.eum.mobile.EumMobileNetworkRequestListFields;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricQuery;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.EumMobileNetworkRequestData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.ui.IUIManagerInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Page service for the mobile network request list: fetches ADD meta data, health and metric data
 * and sorts the rows by the requested columns.
 */
@AS3CodeGen(exclude =  true)
public class EumMobileNetworkRequestListPageService extends PaginationService<EumMobileNetworkListQueryParams, 
                                                                              EumMobileNetworkRequestListFields,
                                                                              EumMobileNetworkRequestData,
                                                                              EumMobileNetworkRequestData>{

    /**
     * Guice supplies a provider of the registry, and it is passed unchanged to the superclass.
     */
    @Inject
    public EumMobileNetworkRequestListPageService(Provider<PageStrategyRegistry> psRegistryProvider) {
        super(psRegistryProvider);
    }
    
    /**
     * Registers the fetch-all strategy, then the per-column fetch-and-sort strategies. Each
     * strategy is a non-static inner class, so it calls back into this service's private fetch and
     * sort methods.
     */
    @Override
    public void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry) {
        setupFetchAllStrategy(pageStrategyRegistry);
        setupFetchAndSortStrategy(pageStrategyRegistry);
    }
    
    /**
     * Maps each sortable column to the strategy whose sort method has a case for it: the two name
     * columns to the meta data sort, HEALTH to the health sort, and five metric columns to the
     * metric sort. A column added here must also get a case in the switch of the matching sort
     * method, because that switch is what picks the comparator; without one, the rows come back
     * unsorted for that column.
     */
    private void setupFetchAndSortStrategy(PageStrategyRegistry pageStrategyRegistry) {

    	// Meta data sort
    	pageStrategyRegistry.registerFetchAndSortStrategy(EumMobileNetworkRequestListFields.NETWORK_REQUEST_NAME, 
                                                          new MetaDataGeneralFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(EumMobileNetworkRequestListFields.NETWORK_REQUEST_ORIGINAL_NAME, 
                                                          new MetaDataGeneralFetchAndSortStrategy());
        
        // Health sort
        pageStrategyRegistry.registerFetchAndSortStrategy(EumMobileNetworkRequestListFields.HEALTH, 
                                                          new NetworkRequestHealthFetchAndSortStrategy());

        // Metric data sort
        pageStrategyRegistry.registerFetchAndSortStrategy(EumMobileNetworkRequestListFields.TOTAL_REQUESTS, 
                                                          new MetricDataGeneralFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(EumMobileNetworkRequestListFields.REQUESTS_PER_MINUTE, 
                                                          new MetricDataGeneralFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(EumMobileNetworkRequestListFields.NETWORK_REQUEST_TIME, 
                                                          new MetricDataGeneralFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(EumMobileNetworkRequestListFields.HTTP_ERRORS_PER_MINUTE, 
                                                          new MetricDataGeneralFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(EumMobileNetworkRequestListFields.NETWORK_ERRORS_PER_MINUTE, 
                                                          new MetricDataGeneralFetchAndSortStrategy());

    }
    
    /**
     * No page metadata is supplied for this list; callers get null.
     */
    @Override
	public PageMetadata providePageMetadata() {
		return null;
	}
    
    /**
     * Each bean getter looks the bean up in the global context on every call instead of caching
     * it, so the service keeps no bean references. This one looks the bean up under the internal
     * interface and returns it as IUIManager. fetchMetricDataIfNeeded uses it to run the batched
     * metric query.
     */
    public IUIManager getUIManagerBean()
    {
        return ContextImpl.getInstance().getGlobalBeanInstance(IUIManagerInternal.class);
    }
    
	/**
	 * Supplies the performance state lookup used by fetchHealthData.
	 */
	public IEUMManager getEumManager() {
		return ContextImpl.getInstance().getGlobalBeanInstance(IEUMManager.class);
	}

	/**
	 * Used by fetchMetaData to read the mobile application's platform and display name.
	 */
	public IMobileApplicationManagerInternal getMobileApplicationMgr() {
		return ContextImpl.getInstance().getGlobalBeanInstance(
				IMobileApplicationManagerInternal.class);
	}

    /**
     * Enriches rows the caller already has instead of listing them. Here the request filter is the
     * list of rows itself, and those same objects are filled in and returned as the result data.
     * REQUIRED makes the call join the caller's transaction or start a new one.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
	public PaginatedResult<EumMobileNetworkRequestData> fetchDataByKeys(
			PaginatedRequest<List<EumMobileNetworkRequestData>, EumMobileNetworkRequestListFields> request)
			throws ServerException {
        // The time range is checked first, so an invalid range fails before any bean lookups or
        // queries.
        validateTimeRange(request);

        // A null or empty key list is rejected here. This check is also what lets the later steps
        // read row 0 for the application ids without a bounds check.
        if(request.requestFilter == null || request.requestFilter.size() == 0)
            throw new ValidationException("Keys are not provided for fetchDataByKeys().");
        
        
        PaginatedResult<EumMobileNetworkRequestData> currentResult = new PaginatedResult<EumMobileNetworkRequestData>();
        // The caller's list becomes the result without a copy, so every later write lands in the
        // caller's row objects.
        currentResult.data = request.requestFilter;
         
        // fill in name and platform details only when a name column is requested
        if((currentResult.data.size() > 0 ) && (request.resultColumns.contains(EumMobileNetworkRequestListFields.NETWORK_REQUEST_NAME) 
        		|| request.resultColumns.contains(EumMobileNetworkRequestListFields.NETWORK_REQUEST_ORIGINAL_NAME))){
        	// Collects the ADD ids of all rows so the meta data lookup is limited to those
        	// records; for example, rows with ids 7, 9 and 12 give the array {7, 9, 12}. Every row
        	// must carry a non-null addId, because the boxed value is unboxed into the long array.
        	long[] addIds = new long[currentResult.data.size()];
        	for(int i = 0; i< currentResult.data.size() ; i++ ){
        			addIds[i] = currentResult.data.get(i).addId;
        	}
        	// The application and mobile application ids come from the first row only, so all rows
        	// are expected to share that pair. Rows of a different mobile application get no meta
        	// data, because fetchMetaData drops ADDs whose entity id differs.
        	List<EumMobileNetworkRequestData> metaDataList = fetchMetaData(currentResult.data.get(0).applicationId, currentResult.data.get(0).mobileApplicationId,  addIds);              
        	// Every row is compared with every fetched record, which costs rows times records
        	// comparisons. Rows with no matching record keep the name fields they arrived with.
        	// The ids are compared with equals because they are boxed Longs, where == would
        	// compare references.
        	for(EumMobileNetworkRequestData rowData : currentResult.data){
        		 for(EumMobileNetworkRequestData metaData : metaDataList){
        			 if (rowData.addId.equals(metaData.addId)){
        				 rowData.name = metaData.name;
        				 rowData.internalName = metaData.internalName;
        				 rowData.mobilePlatform = metaData.mobilePlatform;
        				 rowData.mobileApplicationDisplayName = metaData.mobileApplicationDisplayName;
        			 }
        		 }
        	}        	 
         }
        // Health is looked up only when HEALTH is among the result columns; otherwise
        // performanceState stays as the caller sent it.
        if(request.resultColumns.contains(EumMobileNetworkRequestListFields.HEALTH)){
	        // fetch health data
	        currentResult = fetchHealthData(currentResult, request.timeRangeStart, request.timeRangeEnd);
        }

        // calculate requested metric data
        return fetchMetricDataIfNeeded(currentResult.data.get(0).applicationId, request.resultColumns, request.timeRangeStart, request.timeRangeEnd, currentResult);      
    }

    /**
     * Manager used to fetch ADDs and to get the ADD prefix for a type (mobile request)
     */
    public IApplicationDiagnosticDataManager getApplicationDiagnosticDataManager() {
		return ContextImpl.getInstance().getGlobalBeanInstance(
				IApplicationDiagnosticDataManager.class);
	}
    
	/**
	 * Passes only when the query params exist and applicationId is positive; missing params, zero
	 * or a negative id all throw. requestFilter itself must be non-null, because it is
	 * dereferenced before the check.
	 */
	public void validateApplicationId(
			PaginatedRequest<RequestFilter<EumMobileNetworkListQueryParams, EumMobileNetworkRequestListFields>, EumMobileNetworkRequestListFields> request)
			throws ValidationException {

		if (request.requestFilter.queryParams != null && request.requestFilter.queryParams.applicationId > 0)
			return;

		throw new ValidationException("Application ID cannot be empty.");
	}

	/**
	 * Same rule for the mobile application id. fetchAllData runs both checks before fetchMetaData
	 * reads these ids from the query params.
	 */
	public void validateMobileApplicationId(
			PaginatedRequest<RequestFilter<EumMobileNetworkListQueryParams, EumMobileNetworkRequestListFields>, EumMobileNetworkRequestListFields> request)
			throws ValidationException {

		if (request.requestFilter.queryParams != null && request.requestFilter.queryParams.mobileApplicationId > 0)
			return;

		throw new ValidationException("Mobile Application ID cannot be empty.");
	}

	/**
	 * Get the current health of the ADD
	 * @param currentResult result so far
	 * @param timeRangeStart Time Range start
	 * @param timeRangeEnd Time Range end
	 * @return result with HEALTH fetched
	 * @throws ServerException
	 */
	private PaginatedResult<EumMobileNetworkRequestData> fetchHealthData(PaginatedResult<EumMobileNetworkRequestData> currentResult, long timeRangeStart, long timeRangeEnd) throws ServerException{
		
		if (currentResult == null || currentResult.data == null)
			throw new ValidationException("Invalid data exception when fetching health data");

		// Two collections are built from the rows: the id set passed to the lookup, and a map from
		// id back to the row. When two rows share an ADD id, the map keeps only the later row, so
		// only that row receives the state.
		Map<Long, EumMobileNetworkRequestData> addIdVsEumMobileNetworkRequestData = new HashMap<>();
		Set<Long> addIdsSet = new HashSet<>();
		
		// get all network requests (ADDs)
		for (EumMobileNetworkRequestData networkRequestData : currentResult.data) {
			addIdsSet.add(networkRequestData.addId);
			addIdVsEumMobileNetworkRequestData.put(networkRequestData.addId, networkRequestData);
		}

        // get health data based on ADD list, and set it to NetworkRequestData in result
		Map<Long, PerformanceState> addIdVsPerformanceState = getEumManager().getPerformanceStatesForADDs(addIdsSet,
				TimeRangeUtil.getTimeRangeSpecifier(timeRangeStart, timeRangeEnd));
		
		// A row whose ADD id is missing from the returned map gets a null performanceState,
		// because Map.get returns null for absent keys. sortResultsByHealth needs a non-null state
		// on every row.
		for (Long addId : addIdVsEumMobileNetworkRequestData.keySet()) {
			PerformanceState performanceState = addIdVsPerformanceState.get(addId);
			EumMobileNetworkRequestData item = addIdVsEumMobileNetworkRequestData.get(addId);
			item.performanceState = performanceState;
		}
		// The same result object is returned; its rows were changed in place.
		return currentResult;
	}

	/**
	 * Passes null ADD ids, which leaves the id filter unset, so every matching mobile request ADD
	 * of the application is listed.
	 */
	private List<EumMobileNetworkRequestData> fetchMetaData(PaginatedRequest<RequestFilter<EumMobileNetworkListQueryParams, EumMobileNetworkRequestListFields>, EumMobileNetworkRequestListFields> request) throws ServerException{
		 return fetchMetaData( request.requestFilter.queryParams.applicationId, request.requestFilter.queryParams.mobileApplicationId, null);
	}
	
	/**
	 * Get {@link ApplicationDiagnosticData} matching filter for an application ID
	 * and then create {@link EumMobileNetworkRequestData} DTO
	 * @param applicationId applicationId to fetch ADD for
	 * @param mobileAppId mobileAppId to fetch ADD for
	 * @param addIds ids of ADDs for which meta data info should be fetched.
	 * @return list of {@link EumMobileNetworkRequestData}
	 * @throws ServerException 
	 */
	private List<EumMobileNetworkRequestData> fetchMetaData(long applicationId, long mobileAppId, long[] addIds) throws ServerException {

		// The filter is always restricted to the application. Ids are added only for a non-empty
		// array, so both null and an empty array mean no id restriction.
		ApplicationDiagnosticDataFilter addFilter = new ApplicationDiagnosticDataFilter();
		addFilter.setApplicationId(applicationId);

		if (addIds != null && addIds.length != 0)
			addFilter.setApplicationDiagnosticDataIds(addIds);

		// The exclude mode and the single mobile request type narrow the lookup further. The
		// mobile application id is not part of the filter, which is why the loop below checks each
		// ADD's entity id.
		addFilter.setExcludeMode(ApplicationDiagnosticDataFilter.ExcludeMode.FILTER_EXCLUDED);
		addFilter.setTypes(new String[] { ApplicationDiagnosticDataType.MOBILE_REQUEST.toString() });

		// Looked up once, outside the loop, and its platform and name are copied onto every row.
		// If the lookup returns null, rows keep those two fields unset.
		MobileApplication mobileApplication = getMobileApplicationMgr().getMobileApplicationById(mobileAppId);

		// The manager returns an array; Arrays.asList wraps it as a fixed-size list view, which is
		// only iterated here.
		List<ApplicationDiagnosticData> addDataList = Arrays.asList(getApplicationDiagnosticDataManager().getApplicationDiagnosticDatas(addFilter));
		// The rows go into a mutable list because the sort methods later sort the result data in
		// place.
		LinkedList<EumMobileNetworkRequestData> networkRequestList = new LinkedList<EumMobileNetworkRequestData>();

		// Keeps only ADDs attached to the requested mobile application; with mobileAppId 42, an
		// ADD whose entity id is 43 is skipped.
		for (ApplicationDiagnosticData addData : addDataList) {
			// we do not need ADDs that do not belong to the mobile app id
			if (addData.getEntityDefinition().getEntityId() != mobileAppId)
				continue;
			
			EumMobileNetworkRequestData item = new EumMobileNetworkRequestData();
			// applicationId comes from the filter, so it is the requested id. mobileApplicationId
			// comes from the ADD, which after the check above equals mobileAppId. internalName
			// takes the ADD key and name takes the display name; these are the two fields the name
			// columns sort by.
			item.applicationId = addFilter.getApplicationId();
			item.addId = addData.getId();
			item.internalName = addData.getKey(); 
			item.name = addData.getName();
			item.mobileApplicationId = addData.getEntityDefinition().getEntityId();
			if(mobileApplication != null){
				item.mobilePlatform = mobileApplication.getPlatform();
				item.mobileApplicationDisplayName = mobileApplication.getName();
			}

			networkRequestList.add(item);
		}
		
		return networkRequestList;
	}

    private PaginatedResult<EumMobileNetworkRequestData> fetchAllData(
            PaginatedRequest<RequestFilter<EumMobileNetworkListQueryParams, EumMobileNetworkRequestListFields>, EumMobileNetworkRequestListFields> request, PageContext<EumMobileNetworkRequestData> pageContext) throws ServerException
    {
    	 // Rows already stored in the page context are wrapped in a new result and returned
    	 // without validation or any fetch. They carry whatever fields were filled when they were
    	 // stored. A null context or an empty processed list counts as not yet fetched and leads
    	 // to a full fetch below.
    	 if ((pageContext != null) && (pageContext.getProcessedData() != null && !pageContext.getProcessedData().isEmpty())) {
    		 // already fetched
     		PaginatedResult<EumMobileNetworkRequestData> paginatedResult = new PaginatedResult<EumMobileNetworkRequestData>();
            paginatedResult.data = pageContext.getProcessedData();
            return paginatedResult;
         }
         
    	 PaginatedResult<EumMobileNetworkRequestData> currentResult = new PaginatedResult<EumMobileNetworkRequestData>();
    	 // Validation runs only on the fresh-fetch path, just before fetchMetaData reads both ids
    	 // from the query params.
    	 validateApplicationId(request);
    	 validateMobileApplicationId(request);
    	 currentResult.data = fetchMetaData(request);           

         // get health data
        if(request.resultColumns.contains(EumMobileNetworkRequestListFields.HEALTH)){
            // fetch health data
            currentResult = fetchHealthData(currentResult, request.timeRangeStart, request.timeRangeEnd);
        }

        // now set metric fields if needed
        return fetchMetricDataIfNeeded(request.requestFilter.queryParams.applicationId, request.resultColumns, request.timeRangeStart, request.timeRangeEnd, currentResult);
    }

	/**
     * Common method for building metric query and adding it to the metricPath_metricViewDataDef map
     * @param partOfMetricPath String of the metric name
     * @param metricPathToMetricViewDataDefs The map to add the metric query to
     * @param rowData The row whose ADD id is used in the metric query
     */
    private void addToMetricPath_MetricViewDataMap(
    		String partOfMetricPath, 
    		Map<String, EUMMetricViewDataDefinition> metricPathToMetricViewDataDefs, 
    		EumMobileNetworkRequestData rowData) {
    	
		// Builds one query from the metric name, the mobile request ADD prefix and the row's ADD
		// id. The prefix is looked up again on every call, that is, once per row per metric
		// column. The query is stored under its metric path with putIfAbsent, so two columns that
		// need the same metric keep only the first query. TOTAL_REQUESTS and REQUESTS_PER_MINUTE
		// both use requestsPerMinute and so produce one query per row.
		EUMMetricViewDataDefinition metricDef = EumMobileNetworkRequestMetricEntityUtil.buildMetricQuery(
				partOfMetricPath, 
				getApplicationDiagnosticDataManager().getADDPrefixForType(ApplicationDiagnosticDataType.MOBILE_REQUEST), 
				rowData.addId);

		// put the metric path along with its metric query in the map
		metricPathToMetricViewDataDefs.putIfAbsent(metricDef.getMetricPath(), metricDef);
    }
    
    /**
     * Construct a map of ADD ids to metric queries based on which metrics were requested in the request.
     * This required EUMMetricQueries are created in here.
     * @param networkRequestDatas result data just fetched
     * @param requestColumns requested columns
     * @return Map of ADDId -> MetricQueries for that ADD.
     */
    private Map<Long, ArrayList<EUMMetricViewDataDefinition>> constructADDIdsToMetricViewDataDefsMap(
    		List<EumMobileNetworkRequestData> networkRequestDatas, 
    		List<EumMobileNetworkRequestListFields> requestColumns) {
    	
    	// Holds only rows that need at least one metric. Rows sharing an ADD id overwrite each
    	// other's entry; the same id and columns produce the same metric paths.
    	Map<Long, ArrayList<EUMMetricViewDataDefinition>> addIdsToMetricViewDataDefs = new HashMap<>();

		for (EumMobileNetworkRequestData rowData : networkRequestDatas) {
			
			// A fresh map for each row, so the putIfAbsent de-duplication applies within one row
			// only.
			Map<String, EUMMetricViewDataDefinition> metricPathToMetricViewDataDefs = new HashMap<>();
			
			for (EumMobileNetworkRequestListFields field : requestColumns) {
				
				// Columns for which isMetricField is false are skipped. A metric field with no
				// case below falls to the default branch and adds no query.
				if(!field.isMetricField())
					continue;
				
				switch (field) {
				    // TOTAL_REQUESTS has no metric of its own: it shares the requestsPerMinute
				    // query and is later filled from that metric's sum. These strings must match
				    // the cases in setMetricResponseDataInResult, which reads results back by
				    // switching on metricDef.getName().
				    case TOTAL_REQUESTS:
				    case REQUESTS_PER_MINUTE:
				    	addToMetricPath_MetricViewDataMap("requestsPerMinute", metricPathToMetricViewDataDefs, rowData);
				    	break;
				    case NETWORK_REQUEST_TIME:
					    addToMetricPath_MetricViewDataMap("networkRequestTime", metricPathToMetricViewDataDefs, rowData);
						break;
				    case HTTP_ERRORS_PER_MINUTE:
				    	addToMetricPath_MetricViewDataMap("httpErrorsPerMinute", metricPathToMetricViewDataDefs, rowData);
						break;
				    case NETWORK_ERRORS_PER_MINUTE:
				    	addToMetricPath_MetricViewDataMap("networkErrorsPerMinute", metricPathToMetricViewDataDefs, rowData);
						break;
				    default:
					    break;
				}
			}

			// Rows needing no metric are left out, so an empty map tells fetchMetricDataIfNeeded
			// that no query is needed at all.
			if (!metricPathToMetricViewDataDefs.isEmpty()) {
				addIdsToMetricViewDataDefs.put(rowData.addId, new ArrayList<>(metricPathToMetricViewDataDefs.values()));
			}
		}

		return addIdsToMetricViewDataDefs;
	}

	/**
     * Set metric data we just got back from metricUIManager and put it in the respective NetworkRequestData object
     */
	private List<EumMobileNetworkRequestData> setMetricResponseDataInResult(
			Map<Long, ArrayList<EUMMetricViewDataDefinition>> addIdsToMetricViewDataDefs,
			List<EumMobileNetworkRequestData> result) 
	{
		// Each row takes the results of the queries stored under its ADD id; rows without an entry
		// keep their fields unchanged. Rows sharing an ADD id all receive the same values.
		for (EumMobileNetworkRequestData rowData : result) {
			long addId = rowData.addId;
			
			if (!addIdsToMetricViewDataDefs.containsKey(addId)) {
				continue;
			}
			ArrayList<EUMMetricViewDataDefinition> resultMetricDefs = addIdsToMetricViewDataDefs.get(addId);
			for (EUMMetricViewDataDefinition metricDef : resultMetricDefs) {
                // Names with no case are ignored. The (long) casts drop any fraction if the metric
                // view data holds a floating value; for example, 2.7 becomes 2.
                switch (metricDef.getName()) {
	                case "requestsPerMinute":
	                	// One query fills two fields: getValue goes into requestsPerMinute and
	                	// getSum into totalRequests. This is how TOTAL_REQUESTS is served without
	                	// a query of its own.
	                	rowData.requestsPerMinute = (long) metricDef.getMetricViewData().getValue();
	                	rowData.totalRequests = (long) metricDef.getMetricViewData().getSum();
	                    break;
	                case "networkRequestTime":
	                	rowData.networkRequestTime = (long) metricDef.getMetricViewData().getValue();
	                    break;
	                case "httpErrorsPerMinute":
	                	rowData.httpErrors = (long) metricDef.getMetricViewData().getValue();
	                    break;
	                case "networkErrorsPerMinute":
	                	rowData.networkErrors = (long) metricDef.getMetricViewData().getValue();
	                    break;
				}
			}
		}
		return result;
	}
	
    private PaginatedResult<EumMobileNetworkRequestData> fetchMetricDataIfNeeded(long applicationId, List<EumMobileNetworkRequestListFields> requestColumns, long timeRangeStart, long timeRangeEnd, 
            PaginatedResult<EumMobileNetworkRequestData> currentResult) throws ServerException {

		// A null result or null data is rejected. An empty data list passes and simply yields an
		// empty map below.
		if (currentResult == null || currentResult.data == null)
			throw new ValidationException("Invalid data exception when fetching metric data");

		Map<Long, ArrayList<EUMMetricViewDataDefinition>> addIdsToMetricViewDataDefs = constructADDIdsToMetricViewDataDefsMap(currentResult.data, requestColumns);
		
		// With no metric columns requested, or no rows, the method returns here without calling
		// the UI manager.
		if (addIdsToMetricViewDataDefs.isEmpty()) {
			return currentResult;
		}
		
		// Collect all metric queries into one place to fetch the data at once
		List<EUMMetricViewDataDefinition> allMetricDefs = new ArrayList<EUMMetricViewDataDefinition>();
		// Flattens the per-row lists into one batch so a single call fetches everything. For
		// example, 3 rows with TOTAL_REQUESTS, REQUESTS_PER_MINUTE and NETWORK_REQUEST_TIME give 2
		// queries per row, 6 in total.
		for (ArrayList<EUMMetricViewDataDefinition> metricDefsByAddId : addIdsToMetricViewDataDefs.values()) {
			allMetricDefs.addAll(metricDefsByAddId);
		}
		
		// build metric query and call metricUIManager to get the data
		EUMMetricViewDataDefinition[] metricDefs = new EUMMetricViewDataDefinition[allMetricDefs.size()];
		// toArray fills the presized array and returns that same array.
		metricDefs = allMetricDefs.toArray(metricDefs);
		// One application id covers the whole batch. From fetchDataByKeys it is the first row's
		// id; from fetchAllData it is the query param.
		EUMMetricQuery metricQuery = new EUMMetricQuery(applicationId, TimeRangeUtil.getTimeRangeSpecifier(timeRangeStart, timeRangeEnd), metricDefs);
		// The return value is not used. Results are read back from the same definition objects
		// still referenced by the map, so this step depends on the call filling them in place.
		getUIManagerBean().populateMetricViewDataWithRolledUpMetricsOnly(metricQuery);
		// setMetricResponseDataInResult returns the list it was given, so data still refers to the
		// same list.
		currentResult.data = setMetricResponseDataInResult(addIdsToMetricViewDataDefs, currentResult.data);
		return currentResult;
	}

	private PaginatedResult<EumMobileNetworkRequestData> sortResultsByMetaFields(PaginatedResult<EumMobileNetworkRequestData> currentResult, List<ColumnSort<EumMobileNetworkRequestListFields>> sortFields)
    {
        // Each sort field triggers a full sort of the list. List.sort is stable, so the last field
        // applied decides the order and earlier fields act as tie-breakers. For example, [name
        // ASC, original name DESC] leaves the rows ordered by internalName descending, with ties
        // ordered by name ascending.
        Comparator<EumMobileNetworkRequestData> comparator = null;
        for (ColumnSort<EumMobileNetworkRequestListFields> columnSortField : sortFields) {
            
            EumMobileNetworkRequestListFields column = columnSortField.column;
            switch (column) {
                case NETWORK_REQUEST_NAME:
                    // Uses natural String order, so names must be non-null. The order is
                    // case-sensitive by character code, so "Zeta" sorts before "alpha".
                    comparator = Comparator.comparing(record -> record.name);
                    break;
                case NETWORK_REQUEST_ORIGINAL_NAME:
                    comparator = Comparator.comparing(record -> record.internalName);
                    break;
            }
            
            if(comparator != null)
            {
                // Only DESC reverses the order; any other direction, including null, sorts
                // ascending.
                comparator = (columnSortField.direction == SortDirection.DESC) ? comparator.reversed() : comparator;
                currentResult.data.sort(comparator);
            }
        }
        return currentResult;
    }

    private PaginatedResult<EumMobileNetworkRequestData> sortResultsByHealth(PaginatedResult<EumMobileNetworkRequestData> currentResult, List<ColumnSort<EumMobileNetworkRequestListFields>> sortFields)
    {
        // Same stable, per-field sorting as the meta data sort, but only HEALTH selects a
        // comparator.
        Comparator<EumMobileNetworkRequestData> comparator = null;
        for (ColumnSort<EumMobileNetworkRequestListFields> columnSortField : sortFields) {
            
            EumMobileNetworkRequestListFields column = columnSortField.column;
            switch (column) {
                case HEALTH:
                    // Orders by the natural ordering of PerformanceState. Every row needs a
                    // non-null state, and fetchHealthData leaves null for ADDs the lookup did not
                    // return.
                    comparator = Comparator.comparing(record -> record.performanceState);
                    break;
            }
            
            if(comparator != null)
            {
                comparator = (columnSortField.direction == SortDirection.DESC) ? comparator.reversed() : comparator;
                currentResult.data.sort(comparator);
            }
        }
        return currentResult;
    }

    private PaginatedResult<EumMobileNetworkRequestData> sortResultsByMetricFields(PaginatedResult<EumMobileNetworkRequestData> currentResult, List<ColumnSort<EumMobileNetworkRequestListFields>> sortFields)
    {
        // The compared fields are the ones setMetricResponseDataInResult fills. They hold fetched
        // values only if the matching metric column was among the result columns when the rows
        // were built.
        Comparator<EumMobileNetworkRequestData> comparator = null;
        for (ColumnSort<EumMobileNetworkRequestListFields> columnSortField : sortFields) {
            
            EumMobileNetworkRequestListFields column = columnSortField.column;
            switch (column) {
                case TOTAL_REQUESTS:
                    // totalRequests comes from the sum and requestsPerMinute from the value of the
                    // same query, so these two columns can give different orders.
                    comparator = Comparator.comparing(record -> record.totalRequests);
                    break;
                case REQUESTS_PER_MINUTE:
                    comparator = Comparator.comparing(record -> record.requestsPerMinute);
                    break;
                case NETWORK_REQUEST_TIME:
                    comparator = Comparator.comparing(record -> record.networkRequestTime);
                    break;
                case HTTP_ERRORS_PER_MINUTE:
                    // The HTTP errors column compares httpErrors, which holds the
                    // httpErrorsPerMinute metric value; the network errors column below works the
                    // same way.
                    comparator = Comparator.comparing(record -> record.httpErrors);
                    break;
                case NETWORK_ERRORS_PER_MINUTE:
                    comparator = Comparator.comparing(record -> record.networkErrors);
                    break;
            }
            
            if(comparator != null)
            {
                comparator = (columnSortField.direction == SortDirection.DESC) ? comparator.reversed() : comparator;
                currentResult.data.sort(comparator);
            }
        }
        return currentResult;
    }

    /**
     * One fetch-all strategy serves listing without a sort column.
     */
    private void setupFetchAllStrategy(PageStrategyRegistry pageStrategyRegistry) {
        pageStrategyRegistry.registerFetchAllStrategy(new GeneralFetchAllStrategy());

    }

    /**
     * Non-static inner class, so each instance is bound to this service and can call its private
     * fetchAllData.
     */
    class GeneralFetchAllStrategy extends FetchAllStrategy<EumMobileNetworkListQueryParams, EumMobileNetworkRequestListFields, EumMobileNetworkRequestData>
    {

        /**
         * Takes a raw PageContext and passes it to fetchAllData, so stored rows are reused here
         * the same way as in the sort strategies.
         */
        @Override
        public PaginatedResult<EumMobileNetworkRequestData> fetchAllKeys(
                PaginatedRequest<RequestFilter<EumMobileNetworkListQueryParams, EumMobileNetworkRequestListFields>, EumMobileNetworkRequestListFields> request,
                PageContext pageContext) throws ServerException {
            return fetchAllData(request, pageContext);
        }
        
    }
    
    class MetaDataGeneralFetchAndSortStrategy extends FetchAndSortStrategy<EumMobileNetworkListQueryParams, EumMobileNetworkRequestListFields, EumMobileNetworkRequestData>
    {

        @Override
		public PaginatedResult<EumMobileNetworkRequestData> fetchAndSortKeys(
				PaginatedRequest<RequestFilter<EumMobileNetworkListQueryParams, EumMobileNetworkRequestListFields>, EumMobileNetworkRequestListFields> request,
				PageContext<EumMobileNetworkRequestData> pageContext,
				SortStrategyContext<EumMobileNetworkRequestListFields> sortStrategyContext)
				throws ServerException {
            // Fetches or reuses all rows with the requested columns, then reorders them in place
            // by the name columns.
            PaginatedResult<EumMobileNetworkRequestData> currentResult = fetchAllData(request, pageContext);

            if(currentResult == null)
    			throw new ValidationException("Invalid data exception in MetaDataGeneralFetchAndSortStrategy");

            // The sort context supplies the ordered column and direction pairs; their order
            // matters, because the last field sorted wins.
            List<ColumnSort<EumMobileNetworkRequestListFields>> sortFields = sortStrategyContext.getContext();
            return sortResultsByMetaFields(currentResult, sortFields);
        }
    }
    
    class NetworkRequestHealthFetchAndSortStrategy extends FetchAndSortStrategy<EumMobileNetworkListQueryParams, EumMobileNetworkRequestListFields, EumMobileNetworkRequestData>
    {

        @Override
		public PaginatedResult<EumMobileNetworkRequestData> fetchAndSortKeys(
				PaginatedRequest<RequestFilter<EumMobileNetworkListQueryParams, EumMobileNetworkRequestListFields>, EumMobileNetworkRequestListFields> request,
				PageContext<EumMobileNetworkRequestData> pageContext,
				SortStrategyContext<EumMobileNetworkRequestListFields> sortStrategyContext)
				throws ServerException {
            // Same fetch-or-reuse step, followed by ordering on performanceState.
            PaginatedResult<EumMobileNetworkRequestData> currentResult = fetchAllData(request, pageContext);

            if(currentResult == null)
    			throw new ValidationException("Invalid data exception in NetworkRequestHealthFetchAndSortStrategy");

            List<ColumnSort<EumMobileNetworkRequestListFields>> sortFields = sortStrategyContext.getContext();
            return sortResultsByHealth(currentResult, sortFields);

        }
    }
    
    class MetricDataGeneralFetchAndSortStrategy extends FetchAndSortStrategy<EumMobileNetworkListQueryParams, EumMobileNetworkRequestListFields, EumMobileNetworkRequestData>
    {

        @Override
		public PaginatedResult<EumMobileNetworkRequestData> fetchAndSortKeys(
				PaginatedRequest<RequestFilter<EumMobileNetworkListQueryParams, EumMobileNetworkRequestListFields>, EumMobileNetworkRequestListFields> request,
				PageContext<EumMobileNetworkRequestData> pageContext,
				SortStrategyContext<EumMobileNetworkRequestListFields> sortStrategyContext)
				throws ServerException {
            // Same fetch-or-reuse step; metric values are present only if their columns were
            // requested, and the rows are then ordered by the metric fields.
            PaginatedResult<EumMobileNetworkRequestData> currentResult = fetchAllData(request, pageContext);

            if(currentResult == null)
    			throw new ValidationException("Invalid data exception in MetricDataGeneralFetchAndSortStrategy");

            List<ColumnSort<EumMobileNetworkRequestListFields>> sortFields = sortStrategyContext.getContext();
            return sortResultsByMetricFields(currentResult, sortFields);
        }
        
    }
    
}
