/*
 * Fetches top summary statistics for one backend call within an application from the controller,
 * scoped either to the whole application or to a single tier. Each public overload first resolves
 * the backend id through BackendUiServiceClient and turns its time window into a time-range
 * string. It then hands off to a private helper that resolves the application id, and the tier id
 * when one is given, through ApplicationUiServiceClient. Both helpers end in getTopSummaryStats,
 * which issues one GET and rejects a null response. getRsdsFromGuids is a separate POST that
 * returns request segment data for a filter.
 */
package com.appdynamics.restuiserviceclient.backend;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.appdynamics.ui.common.api.snapshot.RSDListItemQueryResult;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;

import java.util.Date;

public class TopSummaryStatsUiServiceClient extends AControllerRestServiceClient {

	/**
	 * Helper clients built from the same ControllerInfo in the constructor and used only to turn
	 * names into numeric ids.
	 */
	private final ApplicationUiServiceClient applicationUiServiceClient;
	private final BackendUiServiceClient backendUiServiceClient;

	public TopSummaryStatsUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
		applicationUiServiceClient= new ApplicationUiServiceClient(controllerInfo);
		backendUiServiceClient= new BackendUiServiceClient(controllerInfo);
	}

	@Override
	public String getServiceUrl() {
		return "topSummaryStats";
	}

	/**
	 * Rolling-window, tier-scoped variant: the window ends now and starts durationInMins earlier.
	 * The backend id lookup is given the same duration, so the lookup and the stats cover the same
	 * span.
	 */
	public TopSummaryStatsItem[] fetchTopSummaryStatsItem(final String applicationName, final String backendName, final int durationInMins, final boolean isDatabaseList, String tierName) {

		final long unresolvedBackendCallId= backendUiServiceClient.getBackendIdFromBackendListViewData(applicationName, backendName, durationInMins, isDatabaseList);

		final long currentTimeinMillis=System.currentTimeMillis();
		// durationInMins * 60 is int arithmetic and the 1000L literal makes the last step long;
		// for 15 minutes, 15 * 60 = 900, then 900 * 1000L = 900000 ms before now.
		final Date startTime= new Date(currentTimeinMillis - durationInMins * 60 * 1000L);
		final Date endTime= new Date(currentTimeinMillis);

		final String timeRangeString= getTimeRangeString(startTime, endTime);

		return fetchTopSummaryStatsItem(applicationName, timeRangeString, unresolvedBackendCallId, tierName);
	}
	
	/**
	 * Fixed-window, tier-scoped variant taking epoch milliseconds; the same start and end feed
	 * both the backend id lookup and the time-range string.
	 */
	public TopSummaryStatsItem[] fetchTopSummaryStatsItem(final String applicationName, final String backendName, long startTime, long endTime , final boolean isDatabaseList, String tierName) {

		final long unresolvedBackendCallId= backendUiServiceClient.getBackendIdFromBackendListViewData(applicationName, backendName, startTime, endTime, isDatabaseList);

		final String timeRangeString= getTimeRangeString(new Date(startTime), new Date (endTime));

		return fetchTopSummaryStatsItem(applicationName, timeRangeString, unresolvedBackendCallId, tierName);
	}

	/**
	 * Resolves the tier id from the application and tier names and queries with component type
	 * APPLICATION_COMPONENT, so the stats are scoped to that tier.
	 */
	private TopSummaryStatsItem[] fetchTopSummaryStatsItem(final String applicationName, final String timeRangeString, final long unresolvedBackendCallId, String tierName) {

		final long applicationId= applicationUiServiceClient.getApplicationIdByName(applicationName);
		final long tierId = applicationUiServiceClient.getTierIdByApplicationComponentName(applicationName, tierName);
		return getTopSummaryStats(applicationName, applicationId, unresolvedBackendCallId, timeRangeString, tierId, "APPLICATION_COMPONENT");
	}
		
	/**
	 * Same rolling-window computation as the tier variant, but the stats are scoped to the whole
	 * application.
	 */
	public TopSummaryStatsItem[] fetchTopSummaryStatsItem(final String applicationName, final String backendName, final int durationInMins, final boolean isDatabaseList) {

		final long unresolvedBackendCallId= backendUiServiceClient.getBackendIdFromBackendListViewData(applicationName, backendName, durationInMins, isDatabaseList);

		final long currentTimeinMillis=System.currentTimeMillis();
		final Date startTime= new Date(currentTimeinMillis - durationInMins * 60 * 1000L);
		final Date endTime= new Date(currentTimeinMillis);

		final String timeRangeString= getTimeRangeString(startTime, endTime);

		return fetchTopSummaryStatsItem(applicationName, timeRangeString, unresolvedBackendCallId);
	}
		
	public TopSummaryStatsItem[] fetchTopSummaryStatsItem(final String applicationName, final String backendName, long startTime, long endTime , final boolean isDatabaseList) {

		final long unresolvedBackendCallId= backendUiServiceClient.getBackendIdFromBackendListViewData(applicationName, backendName, startTime, endTime, isDatabaseList);

		final String timeRangeString= getTimeRangeString(new Date(startTime), new Date (endTime));

		return fetchTopSummaryStatsItem(applicationName, timeRangeString, unresolvedBackendCallId);
	}
	
	/**
	 * For application scope the application id is used twice, as the component id in the path and
	 * as the applicationId query value, e.g. getStats/APPLICATION/12?applicationId=12&...
	 */
	private TopSummaryStatsItem[] fetchTopSummaryStatsItem(final String applicationName, final String timeRangeString, final long unresolvedBackendCallId) {

		final long applicationId= applicationUiServiceClient.getApplicationIdByName(applicationName);

		return getTopSummaryStats(applicationName, applicationId, unresolvedBackendCallId, timeRangeString, applicationId, "APPLICATION");
	
	}

	private TopSummaryStatsItem[] getTopSummaryStats(final String applicationName, final long applicationId,
			final long unresolvedBackendCallId, final String timeRangeString, final long componentId, final String componentName) {
		// Path is getStats/{componentName}/{componentId}; the backend id goes in target-entity-id,
		// and target-is-component is false for every call made here.
		TopSummaryStatsItem[] topSummaryStatsItem= readGetUrl("getStats/"+ componentName + "/" + componentId + "?applicationId="+applicationId+"&time-range="+ timeRangeString +"&target-entity-id="+unresolvedBackendCallId+"&target-is-component=false", new TopSummaryStatsItem[] {});

		// A null result becomes a RuntimeException naming the application, so callers get either
		// an array or an exception; an empty array is returned as it is.
		if (topSummaryStatsItem==null) {
			throw new RuntimeException("No top summary stats items found in application "+ applicationName);
		}
		return topSummaryStatsItem;

	}

	public RSDListItemQueryResult getRsdsFromGuids(RequestSegmentDataFilter filter) {
		// Posts the filter as the request body; a null result raises a RuntimeException instead of
		// being returned.
		RSDListItemQueryResult requestSegmentDataListItems= readPostUrl("getRsdsFromGuids",filter ,new RSDListItemQueryResult());

		if(requestSegmentDataListItems == null)
			throw new RuntimeException("No correlated snapshots found");

		return requestSegmentDataListItems;
	}

}
