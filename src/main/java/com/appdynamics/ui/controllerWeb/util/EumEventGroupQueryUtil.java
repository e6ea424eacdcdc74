/*
 * Runs analytics aggregation and search queries for mobile crash or non-fatal issue groups, and
 * turns the results into dashboard, list and snapshot DTOs. Each instance holds the event type and
 * the field names for one record kind, and the two factory methods fill them in. Aggregation
 * methods all follow one path: build a base query, add filters and named aggregators, run the
 * search, then read each aggregation back by the same name it was added under. Group ids from the
 * aggregations are resolved to group details through the EUM manager, and the per-id counts are
 * summed onto them. Snapshot methods map raw records to summary DTOs.
 */
package com.appdynamics.ui.controllerWeb.util;

import com.appdynamics.eumanalytics.search.dto.Breadcrumb;
import com.appdynamics.eumanalytics.search.dto.CrashReportRecord;
import com.appdynamics.eumanalytics.search.dto.MobileNonFatalIssueRecord;
import com.appdynamics.eumanalytics.search.dto.Record;
import com.appdynamics.eumanalytics.search.dto.UserData;
import com.appdynamics.eumanalytics.search.filter.FilterBuilders;
import com.appdynamics.eumanalytics.search.filter.TermFilterElement;
import com.appdynamics.eumanalytics.search.query.AggregationQuery;
import com.appdynamics.eumanalytics.search.query.AggregationQueryResponse;
import com.appdynamics.eumanalytics.search.query.CardinalityAggregator;
import com.appdynamics.eumanalytics.search.query.GenericSearchQuery;
import com.appdynamics.eumanalytics.search.query.GenericSearchResponse;
import com.appdynamics.eumanalytics.search.query.HistogramAggregator;
import com.appdynamics.eumanalytics.search.query.TermAggregator;
import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMEventDashboardAnalyticsSummary;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMEventGroupDashboardQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMEventGroupDashboardResult;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileAppVersionCommonQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileCodeEventFilterData;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileCodeEventQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileCommonFilterQuery;
import com.appdynamics.ui.controllerWeb.dto.filter.SearchParameter;
import com.appdynamics.ui.controllerWeb.dto.filter.TreeListParameter;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventBreadcrumb;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventGroupData;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventGroups;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventUserData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventSummaryData;
import com.fenvetra.ee.controller.api.dto.ui.GraphData;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;

public class EumEventGroupQueryUtil extends EumUiMobileAnalyticsUtil {
	/**
	 * Sorts map entries by their Long value in descending order, so the largest counts come first;
	 * entries with equal counts stay in their input order because Collections.sort is stable.
	 */
	private static final class ReverseEntryValueComparator implements Comparator<Entry<String, Long>> {
		@Override
		public int compare(Entry<String, Long> o1, Entry<String, Long> o2) {
			return o2.getValue().compareTo(o1.getValue());
		}
	}

	/**
	 * Passed as the precision threshold to every impacted-user cardinality aggregator built by
	 * getCardinalityAggregatorForImpactedUsers.
	 */
	private static final int PRECISION_THRESHOLD_FOR_IMPACTED_USERS = 1000;
	/**
	 * These names label the aggregators added to a query, and the same names are used to read the
	 * results from the response, so a name must match on both sides.
	 */
	final String UNIQUE_USERS = "uniqueUser";
	final String GEO = "geo";
	final String HISTOGRAM = "histogram";
	final String EVENT_GROUPS = "eventGroups";
	final String OS_VERSION = "osversion";
	final String CARRIER = "carrier";
	final String CONNECTION_TYPE = "connectionType";
	final String DEVICE_NAME = "deviceNames";
	
	/**
	 * Analytics event type that every query on this instance targets, except the user count, which
	 * uses a fixed snapshot type.
	 */
	private String eventType;
	/**
	 * Group kind passed to the EUM manager when group ids are resolved to group details.
	 */
	private String groupType;
	private String appVersionFieldName;
	private String groupFieldName;
	private String uniqueUserIdFieldName;
	private String osVersionFieldName;
	private String carrierFieldName;
	private String connectionTypeFieldName;
	private String deviceNameFieldName;
	private String geoCountryFieldName;
	private String eventIdFieldName;
	private String fileNameFieldName;
	private String functionNameFieldName;
	private String exceptionNameFieldName;

	/**
	 * Package-private, so callers outside the package get instances from the two factory methods.
	 * The timestamp, mobile app and platform field names go to the parent constructor; the rest
	 * are kept here.
	 */
	EumEventGroupQueryUtil(String eventType, String groupType, String groupFieldName, String appVersionFieldName, String uniqueUserIdFieldName,
			               String timestampFieldName, String osVersionFieldName, String carrierFieldName, String connectionTypeFieldName,
			               String deviceNameFieldName, String mobileAppFieldName, String platformFieldName, String geoCountryFieldName,
			               String eventIdFieldName, String fileNameFieldName, String functionNameFieldName, String exceptionNameFieldName) {
		super(timestampFieldName, mobileAppFieldName, platformFieldName);
		this.eventType = eventType;
		this.groupType = groupType;
		this.appVersionFieldName = appVersionFieldName;
		this.groupFieldName = groupFieldName;
		this.uniqueUserIdFieldName = uniqueUserIdFieldName;
		this.osVersionFieldName = osVersionFieldName;
		this.carrierFieldName = carrierFieldName;
		this.connectionTypeFieldName = connectionTypeFieldName;
		this.deviceNameFieldName = deviceNameFieldName;
		this.geoCountryFieldName = geoCountryFieldName;
		this.eventIdFieldName = eventIdFieldName;
		this.fileNameFieldName = fileNameFieldName;
		this.functionNameFieldName = functionNameFieldName;
		this.exceptionNameFieldName = exceptionNameFieldName;
	}
	
	/**
	 * Crash reports and code issues use the same field names except for the event type, group
	 * kind, timestamp field and event id field.
	 */
	public static EumEventGroupQueryUtil getCrashGroupQueryUtil() {
		return new EumEventGroupQueryUtil("MobileCrashReport", "crash",  
				"groupid", "mobileappversion", 
								"agentid", "appcrashtimestamp",      
								"osversion", "carrier", "connectiontype",
								"devicename", "mobileappname", "platform",
								"geocountry", "crashid", "crashfile",
								"crashfunction", "crashexception");
	}
	
	public static EumEventGroupQueryUtil getCodeIssueGroupQueryUtil() {
		return new EumEventGroupQueryUtil("MobileNonFatalIssueRecord", "event",  
				"groupid", "mobileappversion", 
				"agentid", "eventTimestamp",      
								"osversion", "carrier", "connectiontype",
								"devicename", "mobileappname", "platform",
								"geocountry", "eventid", "crashfile",
								"crashfunction", "crashexception");
	}

	/**
	 * Asks for the five group ids with the most events, each with its distinct user count, then
	 * resolves them to group details. An empty array is returned when there is no response or no
	 * group matched.
	 */
	public EUMEventGroupData[] getTop5EventGroups(EUMMobileCommonQuery query) throws ServerException {
		AggregationQuery aggregationQuery = getAggregationQuery(query, eventType);

		TermAggregator termAggregator = new TermAggregator(EVENT_GROUPS, "groupid");
		// Five buckets at most; the store picks which five, and the order is not re-sorted here.
		termAggregator.setSize(5);
		termAggregator.setSubAggregation(getCardinalityAggregatorForImpactedUsers(uniqueUserIdFieldName));
		aggregationQuery.addAggregation(termAggregator);
		AggregationQueryResponse queryResponse = doEventStoreSearch(aggregationQuery);
		if (queryResponse == null) {
			return new EUMEventGroupData[0];
		}
		String[] ids = getAllEventGroupIdsFromResponse(queryResponse);
		if (ids.length == 0) {
			return new EUMEventGroupData[0];
		}
		EUMEventGroupData[] eventGroups = getEventGroupsInternal(query, queryResponse, ids).getGroups();
		return eventGroups;
	}

	/**
	 * Returns the search hit count, or 0 when the search gives no response.
	 */
	public Long getTotalEventsForTimeRange(EUMMobileCommonQuery query) throws ServerException {
		AggregationQuery aggregationQuery = getAggregationQuery(query, eventType);
		aggregationQuery.addAggregation(getCardinalityAggregatorForImpactedUsers(uniqueUserIdFieldName));
		AggregationQueryResponse queryResponse = doEventStoreSearch(aggregationQuery);
		return queryResponse != null ? new Long(queryResponse.getHits().intValue()) : 0;
	}

	/**
	 * Builds one query with three aggregations: distinct users, distinct group count, and an event
	 * histogram over the fixed time range. A null response returns the empty summary with nothing
	 * set.
	 */
	public EUMEventDashboardAnalyticsSummary getAllAnalyticsEventData(EUMMobileAppVersionCommonQuery query) throws ServerException {
		EUMEventDashboardAnalyticsSummary result = new EUMEventDashboardAnalyticsSummary();
		AggregationQuery aggregationQuery = getAggregationQuery(query, eventType);
		// "All" means no version filter; the version must not be null or equals will throw.
		if (!query.getMobileAppVersion().equals("All")) {
			aggregationQuery.getSearchQuery().addFilterElement(new TermFilterElement(appVersionFieldName, query.getMobileAppVersion()));
		}
		aggregationQuery.addAggregation(getCardinalityAggregatorForImpactedUsers(uniqueUserIdFieldName));
		
		CardinalityAggregator cardinalityAggreator = new CardinalityAggregator("eventGroups", groupFieldName);
		aggregationQuery.addAggregation(cardinalityAggreator);

		TimeRangeSpecifier timeRangeSpecifier = TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(query.getTimeRangeString());
		// Interval is derived from the fixed start and end times in milliseconds, with 100 as the
		// third argument; the same interval is reused below when the histogram is turned into
		// graph data.
		int facetIntervalInMs = calculateTimeSeriesInterval(timeRangeSpecifier.getStartTime().getTime(), timeRangeSpecifier.getEndTime().getTime(), 100);
		aggregationQuery.addAggregation(new HistogramAggregator(HISTOGRAM, timestampFieldName, facetIntervalInMs));
	
		AggregationQueryResponse queryResponse = doEventStoreSearch(aggregationQuery);
		if (queryResponse == null) {
			return result;
		}
		// Both cardinality results are read from the "value" key of their aggregation.
		result.setNumberOfImpactedUsers(queryResponse.get(UNIQUE_USERS).get("value"));
		result.setNumberOfEventGroups(queryResponse.get(EVENT_GROUPS).get("value"));

		GraphData eventTrendData = convertToGraphData(queryResponse.get(HISTOGRAM), timeRangeSpecifier, facetIntervalInMs, true);
		result.setEventTrendData(eventTrendData);
		// The event total is summed from the histogram buckets, not taken from the hit count.
		result.setNumberOfEvents(eventTrendData.calculateTotal());
		return result;
	}

	/**
	 * Counts distinct users across all mobile snapshots, not only those with this event type, and
	 * returns null rather than 0 when the search gives no response.
	 */
	public Long getTotalUserCount(EUMMobileAppVersionCommonQuery query) throws ServerException {
		AggregationQuery aggregationQuery = getAggregationQuery(query, "MobileSnapshot");
		if (!query.getMobileAppVersion().equals("All")) {
			aggregationQuery.getSearchQuery().addFilterElement(new TermFilterElement(appVersionFieldName, query.getMobileAppVersion()));
		}
		// Always counts on the agentid field, whatever unique-user field this instance was built
		// with.
		aggregationQuery.addAggregation(getCardinalityAggregatorForImpactedUsers("agentid"));
		AggregationQueryResponse queryResponse = doEventStoreSearch(aggregationQuery);
		if (queryResponse == null) {
			return null;
		}
		Long userCount = queryResponse.get(UNIQUE_USERS).get("value");
		return userCount;
	}

	/**
	 * Fetches up to 200 groups, sorts them by event count, and resolves them to group details with
	 * totals. An empty result is returned when there is no response or no group ids.
	 */
	public EUMEventGroups getEventGroups(EUMMobileAppVersionCommonQuery query) throws ServerException {
		EUMEventGroups result = new EUMEventGroups();
		AggregationQuery aggregationQuery = getAggregationQuery(query, eventType);
		if (!query.getMobileAppVersion().equals("All")) {
			aggregationQuery.getSearchQuery().addFilterElement(new TermFilterElement(appVersionFieldName, query.getMobileAppVersion()));
		}
		// The window is fixed: from 0 with size 200, the same as the term aggregator size, so
		// every bucket returned is kept.
		int from = 0;
		int size = 200;
		TermAggregator termAggregator = new TermAggregator("eventGroups", groupFieldName);
		termAggregator.setSize(200);
		termAggregator.setSubAggregation(getCardinalityAggregatorForImpactedUsers(uniqueUserIdFieldName));
		aggregationQuery.addAggregation(termAggregator);
		AggregationQueryResponse queryResponse = doEventStoreSearch(aggregationQuery);
		if (queryResponse == null) {
			return result;
		}
		// Example: counts {a=3, b=9, c=5} give ids [b, c, a].
		String[] eventGroupIds = getEventGroupIdsSubsetBasedOnHighestCount(queryResponse, from, size);
		if (eventGroupIds.length == 0) {
			return result;
		}
		result = getEventGroupsInternal(query, queryResponse, eventGroupIds);
		return result;
	}
	

	/**
	 * Builds the dashboard for one group: restricts events to the group id, then gathers distinct
	 * users, a histogram and four term distributions for the pie charts. The group details are
	 * fetched last.
	 */
	public EUMEventGroupDashboardResult getEventGroupData(final EUMEventGroupDashboardQuery query) throws ServerException {
		EUMEventGroupDashboardResult results = new EUMEventGroupDashboardResult();
		AggregationQuery aggregationQuery = getAggregationQuery(query, eventType);

		// The group field is matched against getEventId, so the query's event id holds the group
		// id here.
		aggregationQuery.getSearchQuery().addFilterElement(new TermFilterElement(groupFieldName, query.getEventId()));
		aggregationQuery.addAggregation(getCardinalityAggregatorForImpactedUsers(uniqueUserIdFieldName));

		TimeRangeSpecifier adjustedTimeRangeSpecifier = TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(query.getTimeRangeString());
		// Unlike the analytics summary, the bucket size comes from the range's length in minutes
		// via TimeRangeUtil.
		int facetIntervalInMs = TimeRangeUtil.getResolutionFromTimeRangeDuration(TimeRangeUtil.calculateDurationInMinutes(adjustedTimeRangeSpecifier));
		aggregationQuery.addAggregation(new HistogramAggregator(HISTOGRAM, timestampFieldName, facetIntervalInMs));
		
		// No size is set on these term aggregators, so the bucket count is the store's default.
		TermAggregator osVersions = new TermAggregator(OS_VERSION, osVersionFieldName);
		aggregationQuery.addAggregation(osVersions);
		TermAggregator carriers = new TermAggregator(CARRIER, carrierFieldName);
		aggregationQuery.addAggregation(carriers);
		TermAggregator connectTypes = new TermAggregator(CONNECTION_TYPE, connectionTypeFieldName);
		aggregationQuery.addAggregation(connectTypes);
		TermAggregator deviceNames = new TermAggregator(DEVICE_NAME, deviceNameFieldName);
		aggregationQuery.addAggregation(deviceNames);
		
		AggregationQueryResponse queryResponse = doEventStoreSearch(aggregationQuery);
		if (queryResponse == null) {
			return results;
		}
		results.setNumberOfImpactedUsers(queryResponse.get(UNIQUE_USERS).get("value"));
		GraphData eventTrendData = convertToGraphData(queryResponse.get(HISTOGRAM), adjustedTimeRangeSpecifier, facetIntervalInMs, true);
		results.setTrendData(eventTrendData);
		results.setNumberOfEvents(eventTrendData.calculateTotal());
		results.setOsVersion(getPieChartDistribution(queryResponse, OS_VERSION));
		results.setCarrier(getPieChartDistribution(queryResponse, CARRIER));
		results.setConnectionType(getPieChartDistribution(queryResponse, CONNECTION_TYPE));
		results.setDeviceName(getPieChartDistribution(queryResponse, DEVICE_NAME));
		// Any failure here is logged and rethrown as InternalServerException, including an empty
		// groups array, where index 0 throws.
		try {
			// Only the first returned group is used, since one id is asked for.
			results.setGroupData(UiServiceLocator.instance().getEUMManager().getEumMobileEventGroups(query.getApplicationId(), new String[] { query.getEventId() }, groupType).getGroups()[0]);
		} catch (Exception e) {
			String msg = "An error occurred while querying for the crash group details";
			logger.log(Level.SEVERE, msg, e);
			throw new InternalServerException(msg, e);
		}
		return results;
	}

	/**
	 * Requires a platform; a null platform logs and throws InternalServerException without running
	 * a search. Results are filtered by platform and the single event id and capped at 600
	 * records.
	 */
	public <T extends Record> EUMMobileCodeEventSummaryData[] getCodeEventSnapshots(EUMMobileCodeEventQuery searchQuery, Class<T> recordClass) throws Exception {
		GenericSearchQuery analyticsQuery = convertToGenericQuery(searchQuery, eventType);
		if (searchQuery.getPlatform() != null) {
			analyticsQuery.addFilterElement(FilterBuilders.termFilterElement(platformFieldName, searchQuery.getPlatform()));
			analyticsQuery.setRetSize(600);
			analyticsQuery.addFilterElement(FilterBuilders.termsFilterElement(eventIdFieldName, new String[] { searchQuery.getEventId() }));

			GenericSearchResponse<T> analyticsResponse = doEventStoreSearch(analyticsQuery, recordClass);
			List<T> records = analyticsResponse.getDtoList();
			// T extends Record, so each element is a Record; the raw List cast is needed because
			// List<T> cannot be cast to List<Record> directly.
			List<EUMMobileCodeEventSummaryData> summaryDataList = toSummaryData((List<Record>) (List) records, searchQuery.getApplicationId());
			return summaryDataList.toArray(new EUMMobileCodeEventSummaryData[summaryDataList.size()]);
		} else {
			String msg = String.format("Platform not specified", searchQuery.getPlatform());
			logger.severe(msg);
			throw new InternalServerException(msg);
		}
	}


	/**
	 * Same mapping as the overload above, but filters come from the filter DTO and no platform is
	 * required. Returns null, not an empty array, when the search gives no response.
	 */
	public <T extends Record> EUMMobileCodeEventSummaryData[] getCodeEventSnapshots(EUMMobileCommonFilterQuery searchQuery, Class<T> recordClass) throws Exception {		
		GenericSearchQuery analyticsQuery = convertToGenericQuery(searchQuery, eventType);
		addCodeEventFilters(analyticsQuery, searchQuery);
		analyticsQuery.setRetSize(600);
		GenericSearchResponse<T> analyticsResponse = doEventStoreSearch(analyticsQuery, recordClass);
		if (analyticsResponse == null){
			return null;
		}
		List<T> records = analyticsResponse.getDtoList();
		List<EUMMobileCodeEventSummaryData> summaryDataList = toSummaryData((List<Record>) (List) records, searchQuery.getApplicationId());
		return summaryDataList.toArray(new EUMMobileCodeEventSummaryData[summaryDataList.size()]);
	}

	/**
	 * Adds a filter for each filter value that is set. List values become terms filters that match
	 * any of the values; single values become term filters on their string form. Unset or blank
	 * values add nothing.
	 */
	protected void addCodeEventFilters(GenericSearchQuery analyticsQuery, EUMMobileCommonFilterQuery searchQuery) throws ServerException {
		// The filters must be EUMMobileCodeEventFilterData, or the cast throws ClassCastException.
		EUMMobileCodeEventFilterData filterData = (EUMMobileCodeEventFilterData) searchQuery.getFilters();
		MobileApplication mobileApplication = UiServiceLocator.instance().getMobileApplicationManager().getMobileApplicationById(searchQuery.getMobileAppId());
		String[] mobileAppNames = getMobileAppNames(filterData, mobileApplication);
		// No app name filter is added when getMobileAppNames returns null.
		if (mobileAppNames != null) {
			analyticsQuery.addFilterElement(FilterBuilders.termsFilterElement(mobileAppNameFieldName, mobileAppNames));
		}		
		// isEmptyTreeList returns true only for a non-null list with at least one value, so each
		// list filter is added only when populated.
		if (isEmptyTreeList(filterData.getMobileAppVersion())) {
			analyticsQuery.addFilterElement(FilterBuilders.termsFilterElement(appVersionFieldName, filterData.getMobileAppVersion().getValues()));
		}
		if (isEmptyTreeList(filterData.getCarriers())) {
			analyticsQuery.addFilterElement(FilterBuilders.termsFilterElement(carrierFieldName, filterData.getCarriers().getValues()));
		}
		if (isEmptyTreeList(filterData.getConnectionTypes())) {
			analyticsQuery.addFilterElement(FilterBuilders.termsFilterElement(connectionTypeFieldName, filterData.getConnectionTypes().getValues()));
		}
		if (isEmptyTreeList(filterData.getDeviceNames())) {
			analyticsQuery.addFilterElement(FilterBuilders.termsFilterElement(deviceNameFieldName, filterData.getDeviceNames().getValues()));
		}
		if (isEmptyTreeList(filterData.getOsVersions())) {
			analyticsQuery.addFilterElement(FilterBuilders.termsFilterElement(osVersionFieldName, filterData.getOsVersions().getValues()));
		}
		if (isEmptyTreeList(filterData.getGeoCountries())) {
			analyticsQuery.addFilterElement(FilterBuilders.termsFilterElement(geoCountryFieldName,  filterData.getGeoCountries().getValues()));
		}
		// isEmptySearchParameter returns true only when the value's string form is non-blank after
		// trimming; the untrimmed string is what gets filtered on.
		if (isEmptySearchParameter(filterData.getEventId())) {
			analyticsQuery.addFilterElement(FilterBuilders.termFilterElement(eventIdFieldName, filterData.getEventId().getValue().toString()));
		}
		if (isEmptySearchParameter(filterData.getFileName())) {
			analyticsQuery.addFilterElement(FilterBuilders.termFilterElement(fileNameFieldName, filterData.getFileName().getValue().toString()));
		}
		if (isEmptySearchParameter(filterData.getFunctionName())) {
			analyticsQuery.addFilterElement(FilterBuilders.termFilterElement(functionNameFieldName, filterData.getFunctionName().getValue().toString()));
		}
		if (isEmptySearchParameter(filterData.getExceptionName())) {
			analyticsQuery.addFilterElement(FilterBuilders.termFilterElement(exceptionNameFieldName, filterData.getExceptionName().getValue().toString()));
		}
		if (isEmptySearchParameter(filterData.getGroupId())) {
			analyticsQuery.addFilterElement(FilterBuilders.termFilterElement(groupFieldName, filterData.getGroupId().getValue().toString()));
		}
	}
	
	/**
	 * Maps crash and non-fatal issue records to summary DTOs in input order. The app id and
	 * display name are filled in by matching the record's app name against the applications listed
	 * for appId.
	 */
	protected List<EUMMobileCodeEventSummaryData> toSummaryData(List<Record> records, long appId) throws ServerException {
		List<EUMMobileCodeEventSummaryData> summaryDataList = new ArrayList<EUMMobileCodeEventSummaryData>();
		MobileApplication[] mobileApplications = UiServiceLocator.instance().getMobileApplicationManager().getAllMobileApplications(appId);
		// Keyed by application name; if two applications share a name, the later one in the array
		// wins.
		Map<String,MobileApplication> mobileApplicationMap = new HashMap<String,MobileApplication>();
		for (MobileApplication mobileApp : mobileApplications) {
			mobileApplicationMap.put(mobileApp.getName(), mobileApp);
		}

		
		// Set inside each record branch to that record's five typed user data lists.
		List<UserData>[] userdatasList = null;
		for (Record record : records) {
			EUMMobileCodeEventSummaryData summary = new EUMMobileCodeEventSummaryData();
			
			// Crash records are read through getters, and their event type is always CRASH.
			if (record instanceof CrashReportRecord) {
				CrashReportRecord report = (CrashReportRecord) record;
				summary.setEventId(report.getCrashId());
				summary.setMobileAppName(report.getMobileAppName());
				// set the app id and display name if the application is found
				MobileApplication ma = mobileApplicationMap.get(report.getMobileAppName());
				if(ma != null){
					summary.setMobileAppId(ma.getId());
					summary.setMobileAppDisplayName(ma.getName());
				}
				summary.setPlatform(report.getPlatform());
				summary.setMobileAppVersion(report.getMobileAppVersion());
				summary.setEventTimestamp(report.getAppCrashTimestamp());
				summary.setDeviceName(report.getDeviceName());
				summary.setDeviceModel(report.getDeviceModel());
				summary.setOsVersion(report.getOsVersion());
				summary.setGeoCountry(report.getGeoCountry());
				summary.setGeoRegion(report.getGeoRegion());
				summary.setIp(report.getIp());
				summary.setCarrier(report.getCarrier());
				summary.setConnectionType(report.getConnectionType());
				summary.setExceptionName(report.getCrashException());
				summary.setFunctionName(report.getCrashFunction());
				summary.setFileName(report.getCrashFile());
				summary.setLineNumber(report.getCrashLineNumber());
				summary.setupFileLineNumber();
				summary.setSymbolicated(report.getSymbolicDeobfuscated());
				summary.setDeobfuscated(report.getSymbolicDeobfuscated());
				summary.setTimestamp(report.getBeaconTimestamp());
				summary.setGroupId(report.getGroupId());
				summary.setEventType("CRASH");
				// A null or empty breadcrumb list gives an empty array, never null.
				if (report.getBreadcrumbs() != null && report.getBreadcrumbs().size() > 0) {
					EUMEventBreadcrumb[] breadcrumbs = new EUMEventBreadcrumb[report.getBreadcrumbs().size()];
					int i = 0;
					for (Breadcrumb breadcrumb : report.getBreadcrumbs()) {
						breadcrumbs[i++] = new EUMEventBreadcrumb(breadcrumb.getTimestamp(), breadcrumb.getText());
					}
					summary.setBreadcrumbs(breadcrumbs);
				} else {
					summary.setBreadcrumbs(new EUMEventBreadcrumb[0]);
				}
				// Order is string, long, boolean, double, then date user data, and this is the
				// order the entries appear in the flattened result.
				userdatasList = new List[] {
					report.getUserdata(),
					report.getUserdataLong(),
					report.getUserdataBoolean(),
					report.getUserdataDouble(),
					report.getUserdataDate()};
			} else if (record instanceof MobileNonFatalIssueRecord) {
				MobileNonFatalIssueRecord report = (MobileNonFatalIssueRecord) record;
				summary.setEventId(report.eventId);
				summary.setMobileAppName(report.mobileAppName);
				// set the app id and display name if the application is found
				MobileApplication ma = mobileApplicationMap.get(report.mobileAppName);
				if(ma != null){
					summary.setMobileAppId(ma.getId());
					summary.setMobileAppDisplayName(ma.getName());
				}
				summary.setPlatform(report.platform);
				summary.setMobileAppVersion(report.mobileAppVerion);
				summary.setEventTimestamp(report.timestamp);
				summary.setDeviceName(report.deviceName);
				summary.setDeviceModel(report.deviceModel);
				summary.setOsVersion(report.osVersion);
				summary.setGeoCountry(report.geoCountry);
				summary.setGeoRegion(report.geoRegion);
				summary.setCarrier(report.carrier);
				summary.setConnectionType(report.connectionType);
				summary.setDescription(report.description);
				summary.setSeverity(report.severity);
				summary.setFunctionName(report.symbolName);
				summary.setFileName(report.fileName);
				// Line number is set only when present. A negative int becomes its unsigned value,
				// so -1 becomes 4294967295.
				if (report.lineNumber != null){
					summary.setLineNumber(Integer.toUnsignedLong(report.lineNumber));
				}
				summary.setupFileLineNumber();
				// Matches only the exact lowercase string "true"; "TRUE" sets false.
				summary.setSymbolicated(report.symbolicatedDeobfuscated.equals("true"));
				summary.setDeobfuscated(report.symbolicatedDeobfuscated.equals("true"));
				summary.setTimestamp(report.clientTime);
				summary.setGroupId(report.groupId);
				// translate $eventType value into display value
				if (report.eventType != null){
					// ANR and Error are set explicitly, any other type is copied as given, and a
					// null type leaves the event type unset.
					switch (report.eventType) {
						case("ANR"):
							summary.setEventType("ANR");
							break;
						case("Error"):
							summary.setEventType("Error");
							break;
						default:
							summary.setEventType(report.eventType);
							break;
					}
				}
				userdatasList = new List[] {
					report.userData,
					report.userDataLong,
					report.userDataBoolean,
					report.userDataDouble,
					report.userDataDate};
			}
			// add user data to object
			LinkedList<EUMEventUserData> mobileUserData = new LinkedList<EUMEventUserData>();
			// Flattens every non-empty typed list into one list of key and value strings, skipping
			// null or empty lists.
			if (userdatasList != null) {
				for (List<UserData> userDatas : userdatasList) {
					if (userDatas != null && userDatas.size() > 0) {
						EUMEventUserData[] userdatas = new EUMEventUserData[userDatas.size()];
						for (UserData userData : userDatas) {
							// The key comes from getKeyWithValueType and the value from toString,
							// so values of every type end up as strings.
							mobileUserData.add(new EUMEventUserData(userData.getKeyWithValueType(), userData.getValue().toString()));
						}
						summary.setUserdata(userdatas);
					}
				}
			}
			// The combined list of all typed user data is what the summary keeps; it is an empty
			// array when there is none.
			summary.setUserdata(mobileUserData.toArray(new EUMEventUserData[mobileUserData.size()]));

			summaryDataList.add(summary);
		}

		return summaryDataList;
	}

	/**
	 * True only when the list parameter is non-null and has at least one value.
	 */
	private boolean isEmptyTreeList(TreeListParameter listParameter) {
		return (listParameter != null && listParameter.getValues() != null && listParameter.getValues().length > 0);
	}

	/**
	 * True only when the parameter has a value whose string form is not blank after trimming.
	 */
	private boolean isEmptySearchParameter(SearchParameter searchParameter) {
		return (searchParameter != null && searchParameter.getValue() != null && searchParameter.getValue().toString().trim().length() > 0);
	}

	/**
	 * Returns every bucket key of the group aggregation, in the map's iteration order.
	 */
	private String[] getAllEventGroupIdsFromResponse(AggregationQueryResponse response){
		Map<String, Long> groupAggregation = response.get(EVENT_GROUPS);
		return groupAggregation.keySet().toArray(new String[groupAggregation.size()]);
	}

	/**
	 * Each bucket of the named term aggregation becomes one name and value pair, with the count as
	 * a string.
	 */
	private NameValuePair[] getPieChartDistribution(AggregationQueryResponse response, String aggregationName) throws ServerException {
		return convertFacetQueryToNameValuePair(response.get(aggregationName));
	}

	/**
	 * Each call makes a new aggregator named UNIQUE_USERS, so a query can hold only one, and
	 * results are read under that name.
	 */
	private CardinalityAggregator getCardinalityAggregatorForImpactedUsers(String uniqueUserField) {
		CardinalityAggregator impactedUsersAgggregator = new CardinalityAggregator(UNIQUE_USERS, uniqueUserField);
		impactedUsersAgggregator.setPrecisionThreshold(PRECISION_THRESHOLD_FOR_IMPACTED_USERS);
		return impactedUsersAgggregator;
	}

	/**
	 * Resolves group ids to group details, then sets each group's event total and impacted users
	 * by summing the bucket counts and distinct user counts of all its ids. A null response or
	 * null lookup result gives empty groups; a lookup failure is logged and rethrown as
	 * UiServiceException.
	 */
	private EUMEventGroups getEventGroupsInternal(EUMMobileCommonQuery query, AggregationQueryResponse response, String[] eventGroupIds) throws ServerException {

		if (response == null) {
			return new EUMEventGroups();
		}

		// Bucket counts keyed by group id, from the EVENT_GROUPS aggregation.
		Map<String, Long> groupAggregation = response.get(EVENT_GROUPS);
		EUMEventGroups results;
		try {
			results = UiServiceLocator.instance().getEUMManager().getEumMobileEventGroups(query.getApplicationId(), eventGroupIds, groupType);
		} catch (Exception exception) {
			logger.severe(String.format("Failed to retrieve event groups for applicationId=%d, platform=%s, mobileAppId=%d with exception %s", query.getApplicationId(),
					query.getPlatform(), query.getMobileAppId(), exception.getClass().getCanonicalName()));
			throw new UiServiceException("An error occurred fetching the list of event groups.", exception);
		}
		// A null lookup result gives empty groups rather than null.
		if (results == null) {
			return new EUMEventGroups();
		}

		// Example: a group whose ids g1 and g2 have counts 4 and 6 and user counts 2 and 3 gets
		// total 10 and impacted users 5. Ids with no bucket add nothing.
		for (EUMEventGroupData groupData : results.getGroups()) {
			long runningTotal = 0;
			long impactedUsersTotal = 0;
			for (String groupId : groupData.getGroupIds()) {
				Long countForGroupId = groupAggregation.get(groupId);
				if (countForGroupId != null) {
					runningTotal += countForGroupId;
					
					// Each bucket's sub-aggregation is the distinct user count added by the caller
					// under the "value" key.
					Map<String, Long> subAggreationResults = response.getSubAggregationForKey(EVENT_GROUPS, groupId);
					long impactedUsers = subAggreationResults.get("value");
					impactedUsersTotal += impactedUsers;
				}
			}
			groupData.setImpactedUsers(impactedUsersTotal);
			groupData.setTotal(runningTotal);
		}
	
		return results;
	}

	/**
	 * Returns the keys from positions from to from+size-1 after sorting by count, descending.
	 * Example: counts {a=3, b=9, c=5}, from 0, size 2 gives [b, c], since end is min(2, 3) = 2.
	 */
	private String[] getEventGroupIdsSubsetBasedOnHighestCount(AggregationQueryResponse response, int from, int size) {

		Map<String, Long> groupAggregation = response.get(EVENT_GROUPS);
		// A start at or past the bucket count gives an empty array, so the slice below never reads
		// out of range.
		if (from >= groupAggregation.size()) {
			return new String[0];
		}

		List<Entry<String, Long>> list = new ArrayList<Entry<String, Long>>(groupAggregation.entrySet());
		Collections.sort(list, new ReverseEntryValueComparator());
		// The end is clamped to the bucket count, so a short map gives a shorter array.
		int end = Math.min(from + size, groupAggregation.size());
		String[] keys = new String[end - from];
		int index = 0;
		for (int i = from; i < end; ++i) {
			keys[index++] = list.get(i).getKey();
		}
		return keys;
	}

	/**
	 * The array follows the map's iteration order; an empty map gives an empty array.
	 */
	private NameValuePair[] convertFacetQueryToNameValuePair(Map<String, Long> results) {
		NameValuePair[] array = new NameValuePair[results.size()];
		int index = 0;
		for (Entry<String, Long> pair : results.entrySet()) {
			NameValuePair nameValuePair = new NameValuePair();
			nameValuePair.setName(pair.getKey());
			nameValuePair.setValue(pair.getValue().toString());
			array[index++] = nameValuePair;
		}
		return array;
	}

}
