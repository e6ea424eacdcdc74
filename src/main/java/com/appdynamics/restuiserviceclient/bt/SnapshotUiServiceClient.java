/*
 * Client for a controller's snapshot service that builds request-segment filters and posts or gets
 * them to fetch business-transaction snapshots, their slowest exit calls, call-graph roots and
 * cross-application segments. Name-based fetches resolve the application and business transaction
 * to IDs through two companion clients before posting to "snapshotListData". ID- and GUID-based
 * fetches build the filter locally and go through "snapshotListDataWithFilterHandle". Exit-call
 * queries chain on a snapshot list by collecting each snapshot's request GUID. Settings for the
 * maximum row count and exit-call limit are read each time a filter or URL is built, so setter
 * changes apply only to later calls.
 */
package com.appdynamics.restuiserviceclient.bt;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.appdynamics.ui.api.apm.snapshot.CallElementVO;
import com.appdynamics.ui.common.api.snapshot.RSDListItemQueryResult;
import com.appdynamics.ui.common.api.snapshot.RequestSegmentDataListItem;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;

import java.util.Date;
import java.util.List;

/**
 * Fetch Snapshots for a business transaction
 * 
 */
public class SnapshotUiServiceClient extends AControllerRestServiceClient {

	/**
	 * Resolves an application name to its numeric ID for name-based filters.
	 */
	private final ApplicationUiServiceClient applicationUiServiceClient;
	/**
	 * Resolves a business transaction name, with or without a tier, to its ID.
	 */
	private final BusinessTransactionUiServiceClient btUiServiceClient;
	/**
	 * Row cap copied into every filter built here. No bounds are checked on it.
	 */
	private int maxRows = 600;
	/**
	 * Appended to the exit-call URL as its limit query parameter.
	 */
	private int maxExitCalls = 30;

	public SnapshotUiServiceClient(ControllerInfo c) {
		super(c);
		this.applicationUiServiceClient = new ApplicationUiServiceClient(c);
		this.btUiServiceClient = new BusinessTransactionUiServiceClient(c);
	}

	/**
	 * Overrides the base-class hook with this client's service name.
	 */
	@Override
	public String getServiceUrl() {
		return "snapshot";
	}

	/**
	 * Passes a null tier, so getRSDFilter takes the tier-less business transaction lookup.
	 */
	public RequestSegmentDataListItem[] fetchSnapshotsForBt(String appName,
			String btName, int durationInMins) {
		return fetchSnapshotsForBt(appName, null, btName, durationInMins);
	}

	/**
	 * Costs two lookup calls (application, then business transaction) before the snapshot post
	 * itself.
	 */
	public RequestSegmentDataListItem[] fetchSnapshotsForBt(String appName,
			String tierName, String btName, int durationInMins) {
		RequestSegmentDataFilter filter = getRSDFilter(appName, tierName,
				btName);
		filter.setRangeSpecifier(getTimeRangeSpecifier(durationInMins));
		final RequestSegmentDataListItem[] arr = readPostUrl(
				"snapshotListData", filter, new RequestSegmentDataListItem[0]);
		return arr;
	}

	/**
	 * Same as the duration form, but with an explicit start and end instead of a trailing window.
	 */
	public RequestSegmentDataListItem[] fetchSnapshotsForBt(String appName,
			String btName, Date startTime, Date endTime) {
		return fetchSnapshotsForBt(appName, null, btName, startTime, endTime);
	}

	public RequestSegmentDataListItem[] fetchSnapshotsForBt(String appName,
			String tierName, String btName, Date startTime, Date endTime) {
		RequestSegmentDataFilter filter = getRSDFilter(appName, tierName,
				btName);
		filter.setRangeSpecifier(getTimeRangeSpecifier(startTime, endTime));
		final RequestSegmentDataListItem[] arr = readPostUrl(
				"snapshotListData", filter, new RequestSegmentDataListItem[0]);
		return arr;
	}

	/**
	 * Passes a null tier through to the tier-aware overload below.
	 */
	public RequestSegmentDataListItem[] fetchDiagnosticSnapshotsForBt(
			String appName, String btName, int durationInMins) {
		return fetchDiagnosticSnapshotsForBt(appName, null, btName,
				durationInMins);
	}

	public RequestSegmentDataListItem[] fetchDiagnosticSnapshotsForBt(
			String appName, String tierName, String btName, int durationInMins) {
		RequestSegmentDataFilter filter = getRSDFilter(appName, tierName,
				btName);
		filter.setRangeSpecifier(getTimeRangeSpecifier(durationInMins));
		// The only difference from fetchSnapshotsForBt: the filter is restricted to diagnostic
		// snapshots.
		filter.setDiagnosticSnapshot(true);
		final RequestSegmentDataListItem[] arr = readPostUrl(
				"snapshotListData", filter, new RequestSegmentDataListItem[0]);
		return arr;
	}

	/**
	 * Mutates and returns the same filter, so callers may ignore the return value, as they do
	 * here.
	 */
	private RequestSegmentDataFilter setDefaultsforFilter(
			RequestSegmentDataFilter f) {
		f.setFirstInChain(true);
		f.setMaxRows(maxRows);
		return f;
	}
	
	/**
	 * @deprecated Use {@link #fetchSnapshotsForBtGuId(long, String, int)} instead
	 */
	@Deprecated
	public RequestSegmentDataListItem[] fetchSnapshotsForBtGuId(
			String applicationId, String btGuId, int durationInMins) {
		// A non-numeric ID makes Integer.parseInt throw NumberFormatException, and IDs beyond the
		// int range fail too, although the long overload would accept them.
		return fetchSnapshotsForBtGuId(Integer.parseInt(applicationId), btGuId,
				durationInMins);
	}

	public RequestSegmentDataListItem[] fetchSnapshotsForBtGuId(long appId,
			String btGuId, int durationInMins) {
		RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
		setDefaultsforFilter(filter);
		filter.setApplicationIds(new long[] { appId });
		// A null GUID leaves the filter's GUIDs unset rather than passing null. The Date overload
		// below makes no such check.
		if (btGuId != null) {
			filter.setGuids(btGuId);
		}
		filter.setRangeSpecifier(getTimeRangeSpecifier(durationInMins));
		return fetchSnapshotListDataWithFilterHandle(filter);
	}

	public RequestSegmentDataListItem[] fetchSnapshotsForBtGuId(long appId,
			String btGuId, Date startTime, Date endTime) {
		RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
		setDefaultsforFilter(filter);
		filter.setApplicationIds(new long[] { appId });
		filter.setGuids(btGuId);
		filter.setRangeSpecifier(getTimeRangeSpecifier(startTime, endTime));
		return fetchSnapshotListDataWithFilterHandle(filter);
	}

	public RequestSegmentDataListItem[] fetchSnapshotsForBtId(long appId,
			long btId, int durationInMins) {
		RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
		setDefaultsforFilter(filter);
		filter.setApplicationIds(new long[] { appId });
		filter.setBusinessTransactionIds(new long[] { btId });
		filter.setRangeSpecifier(getTimeRangeSpecifier(durationInMins));
		return fetchSnapshotListDataWithFilterHandle(filter);
	}

	public RequestSegmentDataListItem[] fetchSnapshotsForBtId(long appId,
			long btId, Date startTime, Date endTime) {
		RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
		setDefaultsforFilter(filter);
		filter.setApplicationIds(new long[] { appId });
		filter.setBusinessTransactionIds(new long[] { btId });
		filter.setRangeSpecifier(getTimeRangeSpecifier(startTime, endTime));
		return fetchSnapshotListDataWithFilterHandle(filter);
	}

	/**
	 * Throws rather than returning null when the post gives no result, and the message includes
	 * the filter's text to show which query came back empty.
	 */
	private RequestSegmentDataListItem[] fetchSnapshotListDataWithFilterHandle(
			RequestSegmentDataFilter filter) {
		RSDListItemQueryResult rlqr = readPostUrl(
				"snapshotListDataWithFilterHandle", filter,
				new RSDListItemQueryResult());
		if (rlqr == null) {
			throw new RuntimeException(
					"Snapshots not found for the following filter:"
							+ filter.toString());

		} else {
			final RequestSegmentDataListItem[] requestSegmentDataListItems = rlqr
					.getRequestSegmentDataListItems();
			return requestSegmentDataListItems;
		}
	}

	/**
	 * Runs two posts in sequence: the snapshot list first, then the exit-call query over its
	 * GUIDs.
	 */
	public SnapshotExitCall[] fetchSnapshotsExitCalls(String appName,
			String tierName, String btName, Date startTime, Date endTime) {
		return fetchSnapshotsExitCalls(fetchSnapshotsForBt(appName, tierName,
				btName, startTime, endTime));
	}

	public SnapshotExitCall[] fetchSnapshotsExitCalls(String appName,
			String tierName, String btName, int durationInMin) {
		return fetchSnapshotsExitCalls(fetchSnapshotsForBt(appName, tierName,
				btName, durationInMin));
	}

	public SnapshotExitCall[] fetchSnapshotsExitCalls(
			RequestSegmentDataListItem[] rsds) {
		// A null array throws NullPointerException here. An empty array still builds and posts a
		// filter with no GUIDs.
		String[] guids = new String[rsds.length];
		for (int i = 0; i < rsds.length; i++) {
			guids[i] = rsds[i].getRequestGUID();
		}
		RequestSegmentDataFilter f = new RequestSegmentDataFilter();
		f.setGuids(guids);
		f.setNeedExitCalls(true);
		// maxExitCalls is read now, so a value of 30 produces "getSlowestExitCalls?limit=30".
		return readPostUrl("getSlowestExitCalls?limit=" + maxExitCalls, f,
				new SnapshotExitCall[0]);
	}

	public List<CallElementVO> getCallGraphRoot(String guid, long endTime) {
		// 1800000 ms is 30 minutes, giving a one-hour window centred on endTime.
		long fromTime = endTime - 1800000;
		long toTime = endTime + 1800000;
		String sTime = Long.toString(fromTime);
		String eTime = Long.toString(toTime);
		// The later bound comes before the earlier one. For endTime 10000000 this builds
		// "...BETWEEN_TIMES.11800000.8200000.60", with the query parameter named timeRange.
		String apiUrl = "getCallGraphRoot?rsdId=" + guid
				+ "&timeRange=Custom_Time_Range.BETWEEN_TIMES." + eTime + "."
				+ sTime + "." + 60;
		return readGetUrl(apiUrl,
				new TypeReference<List<CallElementVO>>() {
				});
	}

	/**
	 * Shares its URL with the (String, long, long) overload below but decodes into list items.
	 * Overloads are told apart by parameter order.
	 */
	public List<RequestSegmentDataListItem> getCrossAppRsds(long appId,
			String guid, long endTime) {
		long fromTime = endTime - 1800000;
		long toTime = endTime + 1800000;
		String sTime = Long.toString(fromTime);
		String eTime = Long.toString(toTime);
		// Uses the same ±30-minute window, later bound first, but under the query parameter
		// "time-range".
		String apiUrl = "crossAppRsds?guid=" + guid + "&applicationId=" + appId
				+ "&time-range=Custom_Time_Range.BETWEEN_TIMES." + eTime + "."
				+ sTime + "." + 60;
		return readGetUrl(apiUrl,
				new TypeReference<List<RequestSegmentDataListItem>>() {
				});
	}

	/**
	 * Sets the same defaults as setDefaultsforFilter inline, then adds both application and
	 * business transaction IDs. The time range is left for the caller to set.
	 */
	private RequestSegmentDataFilter getRSDFilter(String appName,
			String tierName, String btName) {
		final RequestSegmentDataFilter f = new RequestSegmentDataFilter();
		f.setFirstInChain(true);
		f.setMaxRows(maxRows);
		final long applicationId = applicationUiServiceClient
				.getApplicationIdByName(appName);
		f.setApplicationIds(new long[] { applicationId });
		long btId;
		// A null or empty tier falls back to the two-argument lookup, so "" behaves like null.
		if ((tierName != null) && (!tierName.isEmpty())) {
			btId = btUiServiceClient.getBtId(appName, tierName, btName);
		} else {
			btId = btUiServiceClient.getBtId(appName, btName);
		}
		f.setBusinessTransactionIds(new long[] { btId });
		return f;
	}

	/**
	 * Builds, but does not send, a filter covering every business transaction in the application.
	 * It can be posted through getRequestSegmentDataListItemsWithFilterHandle.
	 */
	public RequestSegmentDataFilter getRSDFilter(String appName, int durationInMins) {
		RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
		filter.setFirstInChain(true);
		filter.setMaxRows(maxRows);
		final long applicationId = applicationUiServiceClient.getApplicationIdByName(appName);
		filter.setApplicationIds(new long[] { applicationId });
		filter.setRangeSpecifier(getTimeRangeSpecifier(durationInMins));
		return filter;
	}
	
	/**
	 * The number of {@link RequestSegmentData} aka BT Snapshots fetched
	 * from the controller. 600 by default.
	 */
	public int getMaxRows() {
		return maxRows;
	}

	/**
	 * Takes effect for filters built after the call. Filters already built keep the old value.
	 */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public int getMaxExitCalls() {
		return maxExitCalls;
	}

	/**
	 * Read when each exit-call URL is built.
	 */
	public void setMaxExitCalls(int maxExitCalls) {
		this.maxExitCalls = maxExitCalls;
	}
	
	
	/**
	 * Returns full request segment data rather than list items. The arguments are ordered (guid,
	 * applicationId, endTime) to tell it apart from the other overload.
	 */
	public List<RequestSegmentData> getCrossAppRsds(String guid, long applicationId, long endTime) {
		long fromTime = endTime - 1800000;
		long toTime = endTime + 1800000;
		String sTime = Long.toString(fromTime);
		String eTime = Long.toString(toTime);
		String apiUrl = "crossAppRsds?guid=" + guid + "&applicationId=" + applicationId
				+ "&time-range=Custom_Time_Range.BETWEEN_TIMES." + eTime + "."
				+ sTime + "." + 60;
		return readGetUrl(apiUrl,
				new TypeReference<List<RequestSegmentData>>() {
				});
	}
	
	
	/**
	 * Posts to the same endpoint as fetchSnapshotListDataWithFilterHandle, but returns the whole
	 * result and may return null instead of throwing.
	 */
	public RSDListItemQueryResult getRequestSegmentDataListItemsWithFilterHandle(
			RequestSegmentDataFilter filter) {
		RSDListItemQueryResult rlqr = readPostUrl(
				"snapshotListDataWithFilterHandle", filter,
				new RSDListItemQueryResult());
		return rlqr;
	}
}
