/*
 * Serves the browser snapshot detail view over REST by gathering one browser snapshot and the data
 * shown beside it. getBrowserSnapshot drives the flow: it widens a time window around the
 * snapshot, loads it, then calls getRsds, getRelevantBTs and getRsdListItems in that order,
 * because the server segments feed the business transaction lookup and both feed the list items.
 * getRelevantBTs may overwrite the snapshot's server timing from those segments before the view
 * data is built. getRelatedSnapshots and getWebSessionGuidForBrowserSnapshot add linked pages and
 * the session guid, while the two GET endpoints resolve a session guid or a single snapshot
 * summary from a client guid.
 */
package com.appdynamics.ui.controllerWeb.services.eum.web;

import com.appdynamics.eumanalytics.search.dto.BrowserRecord;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventBTData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeDescriptor;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeSnapshot;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthScheduleConfig;
import com.appdynamics.eumcloud.util.EUMCloudBrowserEventConstants;
import com.appdynamics.licensing.model.EUMLicenseModuleHelper;
import com.appdynamics.ui.api.eum.common.EUMBaseQuery;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.snapshot.RequestSegmentDataListItem;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMBaseFilterQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMBrowserSnapshotDetailsQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMBrowserSnapshotDetailsViewData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMBrowserSnapshotListData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMBrowserSnapshotListFilters;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSnapshotListItem;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.eum.impl.util.EUMFilterUtil;
import com.appdynamics.ui.eum.impl.util.EumSessionAnalyticsQueryUtil;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.FilterPropertyOperator;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;

/**
 * REST resource under the browserSnapshotDetails path; all lookups go through the service locator
 * and current account inherited from AUiService.
 */
@Path(value = "browserSnapshotDetails")
@UiCodeGen
public class BrowserSnapshotDetailsUiService extends AUiService {

	/**
	 * Shared logger; used by getWebSessionGuidForBrowserSnapshot to report session lookup
	 * failures.
	 */
	private static Logger logger = Logger
			.getLogger(BrowserSnapshotDetailsUiService.class.getName());

	@Path(value = "getSnapshot")
	@POST
	@Consumes(value = MediaType.APPLICATION_JSON)
	@Produces(value = MediaType.APPLICATION_JSON)
	public EUMBrowserSnapshotDetailsViewData getBrowserSnapshot(
			EUMBrowserSnapshotDetailsQuery query) throws ServerException {
		// expand the timerange around the snapshot timestamp
		TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
		// 900000 ms is fifteen minutes, so the window spans thirty minutes centred on the
		// snapshot; for a timestamp of 1,000,000 ms it runs from 100,000 to 1,900,000 ms, and the
		// same window is reused for segment and related snapshot queries.
		timeRangeSpecifier.setStartTime(new Date(query.getSnapshotTimestamp()
				- 900000L));
		timeRangeSpecifier.setEndTime(new Date(query.getSnapshotTimestamp()
				+ 900000L));
		// BETWEEN_TIMES makes the start and end dates above the bounds, rather than a relative
		// duration.
		timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);

		// we need the application object in the view data
		Application application = getUIServiceLocator()
				.getApplicationManager()
				.getApplicationById(query.getApplicationId());
		// The application is loaded before this lookup so that even the not-found branch can
		// return view data carrying it.
		EUMSnapshotData snapshot = getUIServiceLocator().getEUMManager()
				.getSnapshotById(query.getSnapshotId(), timeRangeSpecifier);
		// A null snapshot skips all detail gathering and falls through to the application-only
		// view data.
		if (snapshot != null) {
			// prepare the requisite data

			EUMSnapshotListItem snapshotListItem = new EUMSnapshotListItem(
					snapshot, query.getApplicationId());
			// The raw schedule id is stored first as the name, so it stays visible whenever the
			// license check or schedule lookup below does not yield a description.
			snapshotListItem.setSyntheticScheduleName(snapshot
					.getSynthScheduleId());

			// Get the synthetic schedule name using the schedule id
			boolean isSyntheticEnabled = EUMLicenseModuleHelper
					.isSynthOrSynthPrivateAgentPro(
							getUIServiceLocator().getLicenseModules(),
							getCurrentAccount().getId());
			
			// The schedule lookup is only attempted when the snapshot came from a synthetic
			// schedule and the account holds a synthetic license module.
			if (snapshot.getSynthScheduleId() != null
					&& isSyntheticEnabled) {
				EUMCloudSynthScheduleConfig scheduleConfig = getUIServiceLocator()
						.getEUMCloudManager().getSyntheticSchedule(
								query.getApplicationId(),
								snapshot.getSynthScheduleId());
				if (scheduleConfig != null) {
					// Replaces the schedule id with its human-readable description only when a
					// config was found.
					snapshotListItem.setSyntheticScheduleName(scheduleConfig
							.getDescription());
				}
			}

			// Diagnostic data is keyed by the page id derived in the list item, not by the
			// snapshot id.
			ApplicationDiagnosticData applicationDiagnosticData = getUIServiceLocator()
					.getApplicationDiagnosticDataManager()
					.getApplicationDiagnosticDataById(
							snapshotListItem.getPageAddId());

			// Segments are fetched first because both the business transaction lookup and the list
			// items are built from them.
			RequestSegmentData[] requestSegmentDatas = getRsds(snapshot,
					query.getApplicationId(), timeRangeSpecifier);

			// fetch the summaries of the bts referenced by the snapshot
			HashMap<Long, ABusinessTransactionObject> relevantBTs = getRelevantBTs(
					requestSegmentDatas, snapshot, snapshotListItem);
			// Receives the BT map so each segment row can show its transaction name without a
			// second lookup.
			RequestSegmentDataListItem[] requestSegmentDataListItems = getRsdListItems(
					requestSegmentDatas, relevantBTs);

			EUMSnapshotData[] relatedSnapshots = getRelatedSnapshots(snapshot,
					application, timeRangeSpecifier);

			// Starts as null so that any failure below, including a null descriptor throwing
			// inside the try, leaves it unset and triggers the empty fallback.
			EUMCloudEventResTimeSnapshot eumCloudEventResTimeSnapshot = null;
			EUMCloudEventResTimeDescriptor descriptor = snapshot
					.getResourceTimingSnapshotDescriptor();
			// Every exception is swallowed here, so a missing resource timing snapshot never stops
			// the detail view from loading.
			try {
				eumCloudEventResTimeSnapshot = getUIServiceLocator()
						.getEUMManager().getResourceSnapshot(
								query.getApplicationId(), descriptor.getGuid());
			} catch (Exception e) {
				// the resource snapshot is optional; failures leave it null
			}

			/*
			 * if resource snapshot is not obtained then use an empty object
			 * instead.
			 */
			if (eumCloudEventResTimeSnapshot == null) {
				// An empty object lets the view data be built without a null resource timing
				// snapshot.
				eumCloudEventResTimeSnapshot = new EUMCloudEventResTimeSnapshot();
			}

			// The BT map values become an array whose order follows the HashMap, not the order the
			// ids were collected.
			EUMBrowserSnapshotDetailsViewData viewData = new EUMBrowserSnapshotDetailsViewData(
					application, applicationDiagnosticData, snapshot,
					snapshotListItem, eumCloudEventResTimeSnapshot,
					relevantBTs.values().toArray(
							new ABusinessTransactionObject[relevantBTs.size()]),
					requestSegmentDataListItems, relatedSnapshots);

			// The session guid is set after construction; it is an empty string when no session is
			// found or the lookup fails.
			viewData.setSessionGuid(getWebSessionGuidForBrowserSnapshot(
					query.getApplicationId(), snapshot));

			return viewData;
		} else {
			// Not-found response holding only the application.
			return new EUMBrowserSnapshotDetailsViewData(application);
		}
	}

	/**
	 * Returns the web session guid for a browser record client guid, or an empty string when the
	 * record or session is absent.
	 */
	@GET
	@Path(value = "getWebSessionGuidFromBrowserRecordGuid/{appId}/{guid}")
	@Produces(value = MediaType.APPLICATION_JSON)
	public String getWebSessionGuidFromBrowserRecordGuid(
			@PathParam(value = "appId") long applicationId,
			@PathParam(value = "guid") String browserRecordGuid)
			throws ServerException {
		// Record and session lookups both go through the same analytics query helper.
		EumSessionAnalyticsQueryUtil queryUtil = EumSessionAnalyticsQueryUtil
				.getSessionQueryUtil();
		Optional<BrowserRecord> browserRecord = queryUtil
				.getBrowserRecordByClientGuid(browserRecordGuid, applicationId);
		if (browserRecord.isPresent()) {
			// For an AJAX record the session is resolved through its parent page guid, since the
			// session is looked up by the page the request was nested in; other records use their
			// own guid.
			String nestedBrowserRecordGuid = "AJAX".equals(browserRecord.get()
					.getPageType()) ? browserRecord.get().getParentPageGuid()
					: browserRecordGuid;
			Optional<String> sessionGuid = queryUtil
					.getWebSessionGuidByNestedBrowserRecordGuid(
							nestedBrowserRecordGuid, applicationId);
			// An absent session maps to an empty string rather than null.
			return sessionGuid.or("");
		}
		return "";
	}

	/**
	 * Gets the relevant bt summaries information
	 * 
	 * @param requestSegmentDatas
	 *            request segment data objects
	 * @param snapshot
	 *            the snapshot object
	 * @param snapshotListItem
	 *            the snapshotListItem
	 * @return the bts
	 * @throws ServerException
	 */
	private HashMap<Long, ABusinessTransactionObject> getRelevantBTs(
			RequestSegmentData[] requestSegmentDatas,
			EUMSnapshotData snapshot, EUMSnapshotListItem snapshotListItem)
			throws ServerException {
		// introduce the bt ids to a list; when bt timings had to be filled
		// in from rsds, their sum becomes the snapshot's server timing
		ArrayList<Long> btIdsToFetch = new ArrayList<Long>();
		// Accumulates every BT event time, including any still negative after the fill-in attempt.
		long btSummaryTime = 0;
		// Set once any BT event had its missing time filled from a segment; only then is the
		// summed time written back.
		boolean foundBTWithoutTime = false;

		// Segment BT ids are added without a duplicate check, so two segments of the same BT add
		// its id twice.
		if (requestSegmentDatas != null && requestSegmentDatas.length > 0) {
			for (RequestSegmentData requestSegment : requestSegmentDatas) {
				btIdsToFetch.add(requestSegment.getBusinessTransactionId());
			}
		}

		// BT event data ids are strings and are parsed to longs; a non-numeric id throws
		// NumberFormatException.
		if (snapshot.getBtEventData() != null) {
			for (EUMCloudEventBTData eventBTData : snapshot
					.getBtEventData()) {
				// Only adds event BT ids not already collected from segments or earlier events.
				if (!btIdsToFetch.contains(Long.parseLong(eventBTData.getBtId()))) {
					btIdsToFetch.add(Long.parseLong(eventBTData.getBtId()));
				}
				// if timing is not there in bt event data - fill in the timing
				// from rsd
				foundBTWithoutTime = fillInTheTimeForBTsWithoutTime(
						eventBTData, requestSegmentDatas)
						|| foundBTWithoutTime;
				// Example: events with times 120 and -1, and exactly one segment of 80 ms for the
				// second, give a filled time of 80 and a sum of 200.
				btSummaryTime += eventBTData.getTime();
			}
		}

		// The summed time replaces the server time only when some timing was filled in and the sum
		// is positive; in the example the list item and averaged server time both become 200.
		if (foundBTWithoutTime && btSummaryTime > 0) {
			snapshotListItem.setApplicationServerTime(btSummaryTime);
			PerformanceValue applicationServerTime = snapshot
					.getEumPerformanceDataAveraged().getApplicationServerTime();
			// The averaged server time and its metric value are each updated only if present.
			if (applicationServerTime != null) {
				applicationServerTime.setValue(btSummaryTime);
				if (applicationServerTime.getMetricValue() != null) {
					applicationServerTime.getMetricValue().setValue(
							btSummaryTime);
				}
			}
		}

		// A primitive copy of the collected ids; the summary lookup below is given the boxed list
		// instead.
		long[] btIds = new long[btIdsToFetch.size()];
		for (int i = 0; i < btIds.length; i++) {
			btIds[i] = btIdsToFetch.get(i);
		}
		// One batch lookup returns summaries keyed by BT id; repeated ids collapse to one map
		// entry.
		HashMap<Long, ABusinessTransactionObject> businessTransactions = getBusinessTransactionSummaryMap(btIdsToFetch
				.toArray(new Long[0]));
		return businessTransactions;
	}

	/**
	 * Get rsds
	 * 
	 * @param snapshot
	 *            the snapshot data
	 * @param applicationId
	 *            the application id
	 * @param timeRangeSpecifier
	 *            the time range specifier
	 * @return the request segment data objects
	 * @throws ServerException
	 */
	private RequestSegmentData[] getRsds(EUMSnapshotData snapshot,
			Long applicationId, TimeRangeSpecifier timeRangeSpecifier)
			throws ServerException {
		// Ids come from a single space-separated string on the snapshot.
		LinkedList<Long> requestSegmentsIds = new LinkedList<Long>();
		if (snapshot.getServerSnapshotIds() != null) {
			// StringUtils.split treats runs of spaces as one separator and yields no empty tokens;
			// each token must parse as a long.
			for (String rsdIdStr : StringUtils.split(
					snapshot.getServerSnapshotIds(), ' ')) {
				requestSegmentsIds.add(Long.parseLong(rsdIdStr));
			}
		}

		ArrayList<RequestSegmentData> requestSegments = new ArrayList<RequestSegmentData>();
		// Segments are fetched one at a time with the widened window from getBrowserSnapshot.
		for (Long rsdId : requestSegmentsIds) {
			try {
				requestSegments.add(getUIServiceLocator()
						.getRequestSegmentManager().getRequestSegmentDataById(
								rsdId, timeRangeSpecifier));
			} catch (PermissionException e) {
				// A segment the user may not see is logged and left out, so the result can be
				// shorter than the id list and may be empty.
				Logger.getLogger(
						BrowserSnapshotDetailsUiService.class.getName()).warning(
						"Permission Check failed for browser snapshot rsd: "
								+ e.getMessage());
			}
		}
		// Never null; an absent id string yields an empty array.
		return requestSegments.toArray(new RequestSegmentData[requestSegments
				.size()]);
	}

	/**
	 * Get summary info for rsds
	 * 
	 * @param rsds
	 *            the request segment data objects
	 * @param businessTransactions
	 *            the bts
	 * @return the summary info
	 * @throws ServerException
	 */
	private RequestSegmentDataListItem[] getRsdListItems(
			RequestSegmentData[] rsds,
			HashMap<Long, ABusinessTransactionObject> businessTransactions)
			throws ServerException {
		// One list item per segment, in segment order.
		RequestSegmentDataListItem[] items = new RequestSegmentDataListItem[rsds.length];
		// Sets collapse repeated component and node ids so each entity is fetched once.
		HashSet<Long> applicationComponentIds = new HashSet<Long>();
		HashSet<Long> applicationComponentNodeIds = new HashSet<Long>();

		for (int i = 0; i < rsds.length; i++) {
			items[i] = new RequestSegmentDataListItem(rsds[i]);

			// pick up ids of entities that we need to fetch
			applicationComponentIds.add(items[i].getApplicationComponentId());
			applicationComponentNodeIds.add(items[i]
					.getApplicationComponentNodeId());
		}

		// Components and nodes are each loaded in one batch call from the collected ids.
		HashMap<Long, ApplicationComponent> applicationComponents = getApplicationComponentMap(applicationComponentIds
				.toArray(new Long[0]));
		HashMap<Long, ApplicationComponentNode> applicationComponentNodes = getApplicationComponentNodeMap(applicationComponentNodeIds
				.toArray(new Long[0]));

		// Second pass: names can only be filled once both batch lookups have returned.
		for (RequestSegmentDataListItem item : items) {
			ApplicationComponent component = applicationComponents
					.get(new Long(item.getApplicationComponentId()));
			ApplicationComponentNode node = applicationComponentNodes
					.get(new Long(item.getApplicationComponentNodeId()));
			ABusinessTransactionObject bt = businessTransactions
					.get(new Long(item.getBusinessTransactionId()));

			// A component or node missing from its map gives a null name instead of an error.
			item.setApplicationComponentName(component != null ? component
					.getName() : null);
			item.setApplicationComponentNodeName(node != null ? node.getName()
					: null);
			// A segment whose BT is not in the map keeps whatever transaction name the list item
			// already had.
			if (bt != null) {
				// The default-transaction marker name is replaced with a readable name built from
				// the component name, which is why the component name must be set first.
				if (bt.getName().equals("_APPDYNAMICS_DEFAULT_TX_")) {
					item.setBusinessTransactionName(BusinessTransaction
							.getDefaultPrettyNameForComponent(item
									.getApplicationComponentName()));
				} else {
					item.setBusinessTransactionName(bt.getName());
				}
			}
		}
		return items;
	}

	/**
	 * Fills a BT event's time from the segments when it is negative, and returns true only when a
	 * time was written.
	 */
	private boolean fillInTheTimeForBTsWithoutTime(
			EUMCloudEventBTData btData,
			RequestSegmentData[] requestSegmentDatas) {
		// A negative time marks a BT event with no timing; null data or a time of zero or more is
		// left alone and returns false.
		if (btData != null && btData.getTime() < 0) {
			// we only use the time taken from RSD if there is exactly one RSD
			// for this bt
			int rsdsFound = 0;
			RequestSegmentData rsdToUse = null;
			// Counts segments whose BT id equals the event's id; the id string is re-parsed on
			// every iteration.
			for (RequestSegmentData rsd : requestSegmentDatas) {
				if (rsd.getBusinessTransactionId() == Long
						.parseLong(btData.getBtId())) {
					rsdsFound++;
					rsdToUse = rsd;
				}
			}
			// With two or more matching segments the time stays negative, since no single segment
			// time can stand for the BT; zero matches also leave it.
			if (rsdToUse != null && rsdsFound == 1) {
				// The chosen segment's duration in milliseconds becomes the event's time, mutating
				// the snapshot's BT event data in place.
				btData.setTime(rsdToUse.getTimeTakenInMilliSecs());
				return true;
			}
		}
		return false;
	}

	/**
	 * Get related snapshots.
	 * 
	 * @param snapshotData
	 *            the snapshot data
	 * @param application
	 *            the application
	 * @param timeRange
	 *            the time range
	 * @return the related snapshots
	 * @throws ServerException
	 */
	private EUMSnapshotData[] getRelatedSnapshots(
			EUMSnapshotData snapshotData, Application application,
			TimeRangeSpecifier timeRange) throws ServerException {
		// Without a base page guid no related pages are searched and an empty array is returned.
		if (snapshotData == null || snapshotData.getBasePageGuid() == null) {
			// return empty array, we need the base page guid for this
			// operation.
			return new EUMSnapshotData[0];
		} else {
			// 1. Get the snapshots which have our snapshot as the parent
			EventQueryScope queryScope = new EventQueryScope();
			// One query scope is reused for all three queries; only its filter properties change
			// between them.
			queryScope
					.setAffectedEntities(new EntityDefinition[] { new EntityDefinition(
							EntityType.APPLICATION, application.getId()) });
			// Both real and synthetic browser events are searched.
			queryScope
					.setEventTypes(new EventType[] {
							EventType.EUM_CLOUD_BROWSER_EVENT,
							EventType.EUM_CLOUD_SYNTHETIC_BROWSER_EVENT });
			queryScope.setTimeRange(timeRange);
			// Each query returns at most 20 rows, so at most 60 related snapshots are gathered
			// before filtering.
			queryScope.setMaxRows(20);
			// Each query starts from a fresh call for the default filters and adds one guid
			// condition.
			Collection<FilterProperty> filterProperties = EUMFilterUtil
					.getDefaultSnapshotFilters();

			// Children are snapshots whose parent guid equals this snapshot's client request guid.
			filterProperties.add(FilterProperty.createEquals(
					EUMCloudBrowserEventConstants.PARENT_GUID,
					snapshotData.getClientRequestGuid()));
			queryScope.setFilterProperties(filterProperties
					.toArray(new FilterProperty[filterProperties.size()]));
			EUMSnapshotData[] childrenSnapshots = getUIServiceLocator()
					.getEUMManager().getSnapshots(queryScope);
			// A null result from any query is treated as no matches.
			if (childrenSnapshots == null) {
				childrenSnapshots = new EUMSnapshotData[0];
			}

			// 2. Get the snapshots which are equal to the base page guid
			filterProperties = EUMFilterUtil.getDefaultSnapshotFilters();
			// The base page is the snapshot whose client request guid is this snapshot's base page
			// guid.
			filterProperties.add(FilterProperty.createEquals(
					EUMCloudBrowserEventConstants.CLIENT_REQUEST_GUID,
					snapshotData.getBasePageGuid()));
			queryScope.setFilterProperties(filterProperties
					.toArray(new FilterProperty[filterProperties.size()]));
			EUMSnapshotData[] baseSnapshots = getUIServiceLocator()
					.getEUMManager().getSnapshots(queryScope);
			if (baseSnapshots == null) {
				baseSnapshots = new EUMSnapshotData[0];
			}

			// 3. Get the snapshots which are equal to our parent guid
			filterProperties = EUMFilterUtil.getDefaultSnapshotFilters();
			// The parent is the snapshot whose client request guid is this snapshot's parent guid,
			// which may also be the base page.
			filterProperties.add(FilterProperty.createEquals(
					EUMCloudBrowserEventConstants.CLIENT_REQUEST_GUID,
					snapshotData.getParentGuid()));
			queryScope.setFilterProperties(filterProperties
					.toArray(new FilterProperty[filterProperties.size()]));
			EUMSnapshotData[] parentSnapshots = getUIServiceLocator()
					.getEUMManager().getSnapshots(queryScope);

			if (parentSnapshots == null) {
				parentSnapshots = new EUMSnapshotData[0];
			}

			// 4. stick them all together

			int relatedSnapshotsLength = childrenSnapshots.length
					+ baseSnapshots.length + parentSnapshots.length;
			// Results are kept in the order children, base, parent; a snapshot matched by more
			// than one query appears once per match.
			ArrayList<EUMSnapshotData> relatedSnapshotsList = new ArrayList<EUMSnapshotData>(
					relatedSnapshotsLength);
			Collections.addAll(relatedSnapshotsList, childrenSnapshots);
			Collections.addAll(relatedSnapshotsList, baseSnapshots);
			Collections.addAll(relatedSnapshotsList, parentSnapshots);

			EUMSnapshotData[] relatedSnapshots = new EUMSnapshotData[relatedSnapshotsLength];
			relatedSnapshots = relatedSnapshotsList
					.toArray(relatedSnapshots);

			// The clicked snapshot can appear in these results, so it is removed by comparing
			// event summary ids.
			if (relatedSnapshots != null) {
				// filter out the snapshot which has been clicked
				ArrayList<EUMSnapshotData> snapshotList = new ArrayList<EUMSnapshotData>();
				for (int i = 0; i < relatedSnapshots.length; i++) {
					if (relatedSnapshots[i].getEventSummary().getId() != snapshotData
							.getEventSummary().getId()) {
						snapshotList.add(relatedSnapshots[i]);
					}
				}
				relatedSnapshots = snapshotList
						.toArray(new EUMSnapshotData[snapshotList.size()]);
			}

			// Only snapshots other than the clicked one are returned.
			return relatedSnapshots;
		}
	}

	/**
	 * Get the session guid for this snapshot
	 * 
	 * @param applicationId
	 *            the application id
	 * @param snapshot
	 *            the snapshot
	 * @return the session guid
	 * @throws ServerException
	 */
	private String getWebSessionGuidForBrowserSnapshot(long applicationId,
			EUMSnapshotData snapshot) throws ServerException {
		// Resolves the session guid for a snapshot, choosing the guid to search by from its page
		// type.
		EumSessionAnalyticsQueryUtil queryUtil = EumSessionAnalyticsQueryUtil
				.getSessionQueryUtil();
		Optional<String> sessionGuid;
		try {
			// Both the literal AJAX type and the AJAX_REQUEST diagnostic type count as AJAX pages.
			if ("AJAX".equals(snapshot.getPageType())
					|| ApplicationDiagnosticDataType.AJAX_REQUEST.toString()
							.equals(snapshot.getPageType())) {
				Optional<BrowserRecord> ajaxRecord = queryUtil
						.getBrowserRecordByClientGuid(
								snapshot.getClientRequestGuid(), applicationId);
				// An AJAX snapshot is resolved through its parent guid, but only once its own
				// browser record is found; otherwise the session is absent.
				if (ajaxRecord.isPresent()) {
					sessionGuid = queryUtil
							.getWebSessionGuidByNestedBrowserRecordGuid(
									snapshot.getParentGuid(), applicationId);
				} else {
					sessionGuid = Optional.<String> absent();
				}
			} else {
				// Non-AJAX pages look up the session by their own client request guid.
				sessionGuid = queryUtil
						.getWebSessionGuidByNestedBrowserRecordGuid(
								snapshot.getClientRequestGuid(), applicationId);
			}
		} catch (Exception e) {
			// Any lookup failure is logged and turned into an empty guid so the detail view still
			// renders.
			logger.warning("Failed to fetch session in getWebSessionGuidForBrowserSnapshot: "
					+ e.getMessage());
			return "";
		}
		// An absent session also becomes an empty string.
		return sessionGuid.or("");
	}

	@GET
	@Path(value = "getSnapshotSummaryByClientRequestGuid/{applicationId}/{clientRequestGuid}")
	@Produces(value = MediaType.APPLICATION_JSON)
	public EUMSnapshotListItem getSnapshotSummaryByClientRequestGuid(
			@PathParam(value = "applicationId") long applicationId,
			@PathParam(value = "clientRequestGuid") String clientRequestGuid,
			@QueryParam(value = "timerange") String timeRangeString)
			throws ServerException {

		// Returns the single snapshot summary matching a client request guid within the given time
		// range.
		EUMBaseQuery filterQuery = new EUMBaseQuery(applicationId,
				timeRangeString);
		EUMBrowserSnapshotListFilters cguidFilter = getUIServiceLocator()
				.getBrowserSnapshotListUiService().getDefaultFilters(
						filterQuery);
		// Starts from the list service's default filters and pins the client guid filter to an
		// exact match.
		cguidFilter.getClientRequestGuid().setValue(clientRequestGuid);
		cguidFilter.getClientRequestGuid().getComparator()
				.setValue(FilterPropertyOperator.EQUALS.toString());

		// The filter query carries the same application and time range string as the defaults
		// above.
		EUMBaseFilterQuery snapshotQuery = new EUMBaseFilterQuery();
		snapshotQuery.setApplicationId(applicationId);
		snapshotQuery.setTimeRangeString(timeRangeString);
		snapshotQuery.setFilters(cguidFilter);

		EUMBrowserSnapshotListData snapshotListData = getUIServiceLocator()
				.getBrowserSnapshotListUiService().getSnapshots(snapshotQuery);

		EUMSnapshotListItem[] snapshots = snapshotListData.getSnapshots();
		// Exactly one match is required; zero or several matches return null.
		if (snapshots != null && snapshots.length == 1) {
			return snapshots[0];
		} else {
			return null;
		}
	}
}
