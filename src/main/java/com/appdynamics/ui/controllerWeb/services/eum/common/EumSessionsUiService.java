/*
 * Serves REST endpoints that turn analytics search records into session detail views for mobile,
 * real-user web and synthetic sessions, plus endpoints that return screenshot images and event
 * report downloads. A mobile request fetches exactly one MobileSessionRecord and fills the context
 * fields both mobile views share. It then lays the events out either as timeline rows with a flat
 * event list, or grouped under the screen view in which each event happened. Web and synthetic
 * requests map session and browser records into page-view DTOs. Their page waterfalls are built
 * from resource timing snapshots, browser metric markers, related AJAX and iframe records, script
 * errors and script logs, merged in TreeSets so that WaterfallElement's natural ordering decides
 * the final order. Business transactions, network request snapshots and crash group names are
 * attached afterwards by matching ids returned from further lookups.
 */
package com.appdynamics.ui.controllerWeb.services.eum.common;

import com.appdynamics.eumanalytics.search.dto.BreadcrumbRecord;
import com.appdynamics.eumanalytics.search.dto.BrowserRecord;
import com.appdynamics.eumanalytics.search.dto.BrowserRecordBase;
import com.appdynamics.eumanalytics.search.dto.CrashReportRecord;
import com.appdynamics.eumanalytics.search.dto.CustomMetricRecord;
import com.appdynamics.eumanalytics.search.dto.CustomTimerRecord;
import com.appdynamics.eumanalytics.search.dto.EUMBTDataRecord;
import com.appdynamics.eumanalytics.search.dto.EUMBrowserScriptErrorData;
import com.appdynamics.eumanalytics.search.dto.InfopointRecord;
import com.appdynamics.eumanalytics.search.dto.MobileAnrRecord;
import com.appdynamics.eumanalytics.search.dto.MobileErrorRecord;
import com.appdynamics.eumanalytics.search.dto.MobileScreenshotRecord;
import com.appdynamics.eumanalytics.search.dto.MobileSessionRecord;
import com.appdynamics.eumanalytics.search.dto.MobileSystemEventRecord;
import com.appdynamics.eumanalytics.search.dto.MobileTouchPointsRecord;
import com.appdynamics.eumanalytics.search.dto.MobileUIEventRecord;
import com.appdynamics.eumanalytics.search.dto.NetworkRequestRecord;
import com.appdynamics.eumanalytics.search.dto.SyntheticBrowserRecord;
import com.appdynamics.eumanalytics.search.dto.SyntheticScreenshotMetadata;
import com.appdynamics.eumanalytics.search.dto.SyntheticScriptException;
import com.appdynamics.eumanalytics.search.dto.SyntheticScriptLog;
import com.appdynamics.eumanalytics.search.dto.SyntheticSessionRecord;
import com.appdynamics.eumanalytics.search.dto.SyntheticSessionStatus;
import com.appdynamics.eumanalytics.search.dto.WebSessionRecord;
import com.appdynamics.eumanalytics.search.dto.WebSessionRecordBase;
import com.appdynamics.eumanalytics.search.filter.FilterBuilders;
import com.appdynamics.eumanalytics.search.query.GenericSearchQuery;
import com.appdynamics.eumanalytics.search.util.SortOrderEnum;
import com.appdynamics.eumanalytics.search.util.SortType;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventBTData;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeHeader;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeResource;
import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventResTimeSnapshot;
import com.appdynamics.eumcloud.util.EUMCloudBrowserEventConstants;
import com.appdynamics.eumcloud.util.EUMCloudMobileEventConstants;
import com.appdynamics.ui.api.apm.app.AAppViewData;
import com.appdynamics.ui.api.eum.common.EUMSessionDetailsUserDataTuple;
import com.appdynamics.ui.api.eum.common.EUMSessionOrderInfo;
import com.appdynamics.ui.api.eum.common.EumBusinessTransaction;
import com.appdynamics.ui.api.eum.common.waterfall.ErrorWaterfallElement;
import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMSessionPageViewData;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMSyntheticScreenshotMetadata;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMSyntheticScriptException;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMSyntheticScriptLog;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMSyntheticSessionDetailsData;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMWebSessionDetailsData;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.ActivityWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.AnrWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.BreadcrumbWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.CrashWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.CustomMetricWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.CustomTimerWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.InfoPointWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.MobileScreenshotDetails;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.MobileScreenshotWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.MobileTouchPointsTrack;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.MobileTouchWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.MobileUiEventWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.NetworkRequestWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.RelatedRecordWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.ResourceWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.RootViewWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.ScreenshotWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.ScriptLogWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.SessionFrameWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall.SystemEventWaterfallElement;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileScreenViewDetailsData;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileSessionDetailsBase;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileSessionDetailsData;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileSessionTimelineData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageViewDetails;
import com.appdynamics.ui.controllerWeb.dto.eum.web.ResponseTimeComponents;
import com.appdynamics.ui.controllerWeb.dto.eum.web.resourceTiming.ResourceTimingData;
import com.appdynamics.ui.controllerWeb.dto.timeline.TimelineRow;
import com.appdynamics.ui.controllerWeb.eum.factory.ResponseTimeComponentsFactory;
import com.appdynamics.ui.eum.impl.util.EUMUIAnalyticsUtil;
import com.appdynamics.ui.eum.impl.util.EumBusinessTransactionUtil;
import com.appdynamics.ui.eum.impl.util.EumSessionAnalyticsQueryUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EUMEventTypeHelper;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventDetails;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventGroupData;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventGroups;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * JAX-RS resource mounted under the eumSessionsUiService path. It declares no fields of its own,
 * so each request keeps its maps, rows and counters in locals and returns fresh DTOs. It uses the
 * logger and getUIServiceLocator() inherited from EUMSessionsUiServiceBase. The package-visible
 * methods marked VisibleForTesting let tests replace the search, order-info, BT and linking steps
 * one at a time.
 */
@Path("eumSessionsUiService")
@UiCodeGen
public class EumSessionsUiService extends EUMSessionsUiServiceBase
{

    /**
     * Returns the mobile session grouped by screen view. The shared fetch must run first because
     * it fills returnData.platform, and transformMobileSessionEventData reads that field to name
     * the pre-session view. Swapping the two calls would give every pre-session view the Root View
     * wording.
     */
    @GET
    @Path("getMobileSession/{applicationId}/{mobileAppId}/{sessionId}")
    @Produces("application/json")
    public EUMMobileSessionDetailsData getMobileSession(
            @PathParam("applicationId") long applicationId,
            @PathParam("mobileAppId") long mobileAppId,
            @PathParam("sessionId") String sessionId)
            throws ServerException
    {
        // A fresh DTO per request; the shared fetch writes its common fields before the transform
        // adds the screen views.
        EUMMobileSessionDetailsData returnData = new EUMMobileSessionDetailsData();

        MobileSessionRecord mobileSessionRecord = getMobileSessionRecordAndPopulateCommonData(applicationId, mobileAppId, sessionId, returnData);
        transformMobileSessionEventData(returnData, mobileSessionRecord, applicationId, mobileAppId);

        return returnData;
    }

    /**
     * Returns the same mobile session as rows and events for the timeline. It shares the fetch
     * with getMobileSession, so both views see the same record, user data and context fields. Only
     * the transformation differs: it fills returnData.rows and returnData.events instead of
     * screenViews.
     */
    @GET
    @Path("getMobileSessionTimelineData/{applicationId}/{mobileAppId}/{sessionId}")
    @Produces("application/json")
    public EUMMobileSessionTimelineData getMobileSessionTimelineData(
            @PathParam("applicationId") long applicationId,
            @PathParam("mobileAppId") long mobileAppId,
            @PathParam("sessionId") String sessionId) throws ServerException
    {
        EUMMobileSessionTimelineData returnData = new EUMMobileSessionTimelineData();

        MobileSessionRecord mobileSessionRecord = getMobileSessionRecordAndPopulateCommonData(applicationId, mobileAppId, sessionId, returnData);
        transformMobileSessionTimeline(returnData, mobileSessionRecord, applicationId, mobileAppId);

        return returnData;
    }

    /**
     * Loads the single MobileSessionRecord for sessionId and fills the fields both mobile views
     * share: session order info, merged user data, and device, network and location context. It
     * throws UiServiceException when the search fails or does not return exactly one record, so
     * callers may assume a non-null record.
     */
    @VisibleForTesting
    protected MobileSessionRecord getMobileSessionRecordAndPopulateCommonData(long applicationId, long mobileAppId, String sessionId, EUMMobileSessionDetailsBase returnData) throws ServerException
    {
        // The query helper is obtained once and reused for both the search and the order-info
        // lookup below.
        EumSessionAnalyticsQueryUtil queryUtil = EumSessionAnalyticsQueryUtil.getSessionQueryUtil();
        GenericSearchQuery analyticsQuery = queryUtil.convertToGenericQuery(applicationId,
                                                                            "MobileSessionRecord");
        // Matches on the session guid, scoped to the application by convertToGenericQuery.
        analyticsQuery.addFilterElement(FilterBuilders.termFilterElement("sessionguid",
                                                                         sessionId));

        // Up to 1000 hits are requested although only one is expected, so duplicate records for
        // one guid reach the size check below instead of one being picked at random.
        analyticsQuery.setRetSize(1000);

        //Just checking the constraint that start time should be greater than a previous time
        analyticsQuery.addFilterElement(FilterBuilders.rangeFilterElement("startTimeMS",
                                                                          new Date(99, 1, 1).getTime(),
                                                                          new Date().getTime()));
        List<MobileSessionRecord> sessionRecords = null;
        try
        {
            sessionRecords = searchMobileSessionRecord(analyticsQuery, queryUtil);
        } catch (Exception e)
        {
            // Any search failure, checked or unchecked, is logged with its message and rethrown as
            // a UiServiceException that carries a user-facing message and the cause.
            logger.severe("EumSessionsUiService.getMobileSession error - " +
                          e.getMessage());
            e.printStackTrace();
            throw new UiServiceException("Error occurred fetching the requested Mobile RUM session.",
                                         e);
        }

        // Zero hits and several hits fail the same way. For example, two records sharing one guid
        // give size 2 and raise the exception, since the code cannot tell which one was meant.
        if (sessionRecords == null || sessionRecords.size() != 1)
        {
            throw new UiServiceException("Fetching session data failed", true);
        }
        MobileSessionRecord mobileSessionRecord = sessionRecords.get(0);
        // The mobile application is needed only to scope the order-info query to that app; a
        // ServerException from this lookup propagates to the caller unwrapped.
        MobileApplication mobileApp = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(mobileAppId);
        // Order info places this session among the same agent's sessions, using the agent id and
        // start time from the record.
        returnData.sessionOrderInfo = getMobileSessionOrderInfo(mobileSessionRecord.getAgentId(), mobileSessionRecord.getStartTimeMS(), applicationId, mobileApp, queryUtil);

        // The five typed user-data lists (string, long, boolean, double, date) are passed together
        // as one raw array so the helper can flatten them into a single tuple list.
        List<EUMSessionDetailsUserDataTuple> allUserData = EumSessionAnalyticsQueryUtil
                .convertUserDataToNameValueTuple(new List[] {mobileSessionRecord.getUserData(),
                                                             mobileSessionRecord.getUserDataLong(),
                                                             mobileSessionRecord.getUserDataBoolean(),
                                                             mobileSessionRecord.getUserDataDouble(),
                                                             mobileSessionRecord.getUserDataDate()});

        // An empty result leaves returnData.userData as the DTO initialised it, instead of
        // replacing it with an empty list.
        if (!allUserData.isEmpty())
        {
            returnData.userData = allUserData;
        }

        // Context fields are copied after every lookup that can throw; the platform set here is
        // read later by transformMobileSessionEventData.
        populateContextData(mobileSessionRecord, returnData);

        // Returns the same object as mobileSessionRecord above.
        return sessionRecords.get(0);
    }

    /**
     * Package-visible hook that runs the prepared query and maps the hits to MobileSessionRecord.
     * Exceptions pass through unchanged, and the caller wraps them.
     */
    @VisibleForTesting
    List<MobileSessionRecord> searchMobileSessionRecord(GenericSearchQuery genericSearchQuery, EumSessionAnalyticsQueryUtil queryUtil) throws Exception
    {
        return queryUtil.findRecords(genericSearchQuery, MobileSessionRecord.class);
    }

    /**
     * Package-visible delegate to the query helper's order lookup, so the lookup can be stubbed
     * apart from the search.
     */
    @VisibleForTesting
    EUMSessionOrderInfo getMobileSessionOrderInfo(String agentId,
                                                  long startTimeMs,
                                                  long applicationId,
                                                  MobileApplication mobileApp, EumSessionAnalyticsQueryUtil queryUtil) throws ServerException
    {
        return queryUtil.getMobileSessionOrderInfo(
                agentId,
                startTimeMs,
                applicationId,
                mobileApp
        );
    }

    /**
     * Copies per-session context from the record onto the shared details base. Every field is
     * copied as-is except sessionDuration, which is computed, and deviceName, which is assembled
     * from two record fields.
     */
    private void populateContextData(MobileSessionRecord mobileSessionRecord, EUMMobileSessionDetailsBase returnData)
    {
        returnData.agentId = mobileSessionRecord.getAgentId();
        returnData.carrier = mobileSessionRecord.getCarrier();
        returnData.connectionType = mobileSessionRecord.getConnectionType();
        returnData.mobileAppVersion = mobileSessionRecord.getMobileAppVersion();
        returnData.closed = mobileSessionRecord.isClosed();
        returnData.geoCountry = mobileSessionRecord.getGeoCountry();
        returnData.geoRegion = mobileSessionRecord.getGeoRegion();
        returnData.errorType = mobileSessionRecord.getErrorType();
        returnData.osVersion = mobileSessionRecord.getOsVersion();
        returnData.startTime = mobileSessionRecord.getStartTimeMS();
        // Session length in ms from the record's start to its end, or to now while the session
        // has no end time.
        Long endTime = mobileSessionRecord.getEndTimeMS();
        // For example, a start of 10000 and an end of 70000 give 60000; with no end and a current
        // time of 25000 the result is 15000.
        returnData.sessionDuration = (endTime != null ? endTime : System.currentTimeMillis()) - mobileSessionRecord.getStartTimeMS();
        returnData.platform = mobileSessionRecord.getPlatform();
        returnData.ip = mobileSessionRecord.getIp();

        // Manufacturer and model are joined with a space. Both present give "Maker Model"; only
        // the manufacturer gives "Maker " with a trailing space; only the model gives "Model";
        // neither gives the empty string, never null.
        String deviceName = "";
        if (mobileSessionRecord.getDeviceManufacturer() != null)
        {
            deviceName += mobileSessionRecord.getDeviceManufacturer() + " ";
        }
        if (mobileSessionRecord.getDeviceModel() != null)
        {
            deviceName += mobileSessionRecord.getDeviceModel();
        }
        returnData.deviceName = deviceName;
    }


    /**
     * Lays the session out as grouping TimelineRows (views, screenshots, user interactions, errors
     * and warnings, network requests, custom data, system events) plus a flat list of events that
     * name their row through rowId. Start times stay absolute client times throughout. Each child
     * row is created the first time an event of its kind appears, and a grouping row is added to
     * the result only after it gains a child row, so empty categories never appear.
     */
    @VisibleForTesting
    protected void transformMobileSessionTimeline(EUMMobileSessionTimelineData returnData, MobileSessionRecord mobileSessionRecord, long applicationId, long mobileAppId)
    {
        // Screen changes are keyed by client time so they replay in time order. Two changes with
        // the same client time share a key, and only the one later in the record's list is kept.
        TreeMap<Long, MobileUIEventRecord> timeSortedScreenViewEvents = new TreeMap<>();
        // Session frame events stay in record order; they are paired up by frame uuid further
        // down.
        List<MobileUIEventRecord> screenViewEvents = new ArrayList<>();
        List<MobileUIEventRecord> uiEvents = new ArrayList<>();

        for (MobileUIEventRecord uiEventRecord : mobileSessionRecord.getUiEventRecords())
        {
            // Only the names listed below are used. Any other UI event name matches no case and is
            // left out of the timeline entirely.
            switch (uiEventRecord.getUiEvent())
            {
                case "App Start":
                case "Activity Change":
                case "Root View Change":
                case "App Stop":
                    timeSortedScreenViewEvents.put(uiEventRecord.getClientTime(), uiEventRecord);
                    break;
                case "Session Frame Start":
                case "Session Frame Update":
                case "Session Frame End":
                    screenViewEvents.add(uiEventRecord);
                    break;
                case "Button Pressed":
                case "Table Cell Selected":
                case "Text Field Selected":
                case "Text Field Focused":
                case "Text Field Unfocused":
                case "Text View Selected":
                case "Text View Focused":
                case "Text View Unfocused":
                    uiEvents.add(uiEventRecord);
                    break;
            }
        }

        //process Activity and Root View events
        TimelineRow viewsRow = new TimelineRow();
        // VIEWS groups activities, root views and session frames. It is added to the result only
        // if one of those child rows is created.
        viewsRow.rowId = "VIEWS";

        if (!timeSortedScreenViewEvents.isEmpty())
        {
            TimelineRow activityRow = null;
            TimelineRow rootViewRow = null;
            WaterfallElement currentViewEvent = null;

            // Walks the screen changes in time order. Each change first closes the element opened
            // by the previous one.
            for (MobileUIEventRecord uiEventRecord : timeSortedScreenViewEvents.values())
            {
                if (currentViewEvent != null)
                {
                    // The open view ends where the next change begins: a view opened at 1000
                    // followed by a change at 4000 gets duration 3000.
                    currentViewEvent.duration = uiEventRecord.getClientTime() - currentViewEvent.startTime;
                    currentViewEvent = null;
                }

                // App Stop only closes the view before it and opens nothing, so the gap until the
                // next App Start has no element.
                if ("App Stop".equals(uiEventRecord.getUiEvent()))
                {
                    continue;
                }

                // A change that names an activity goes on the ACTIVITIES row. A change without an
                // activity goes on ROOT_VIEWS and is labelled with its root view.
                if (uiEventRecord.getActivity() != null)
                {
                    // The row is created on first use, so a session with only root views gets no
                    // empty ACTIVITIES row.
                    if (activityRow == null)
                    {
                        activityRow = new TimelineRow();
                        activityRow.rowId = "ACTIVITIES";
                        viewsRow.children.add(activityRow);
                    }

                    currentViewEvent = generateActivityWaterfallElement(uiEventRecord);
                    // Rows and events are separate lists joined only by this rowId string, so it
                    // must match the row's rowId exactly.
                    currentViewEvent.rowId = "ACTIVITIES";
                    returnData.events.add(currentViewEvent);
                } else
                {
                    if (rootViewRow == null)
                    {
                        rootViewRow = new TimelineRow();
                        rootViewRow.rowId = "ROOT_VIEWS";
                        viewsRow.children.add(rootViewRow);
                    }

                    currentViewEvent = generateRootViewWaterfallElement(uiEventRecord);
                    currentViewEvent.rowId = "ROOT_VIEWS";
                    returnData.events.add(currentViewEvent);
                }
            }

            // The last view left open runs to the session's end time, or to the current time while
            // the session has none. For example, an end of 9000 and a last view opened at 6000
            // give 3000.
            if (currentViewEvent != null)
            {
                Long endTime = mobileSessionRecord.getEndTimeMS();
                if (null == endTime)
                {
                    endTime = System.currentTimeMillis();
                }
                currentViewEvent.duration = endTime - currentViewEvent.startTime;
            }
        }

        //process session frame events
        if (!screenViewEvents.isEmpty())
        {
            Map<String, SessionFrameWaterfallElement> sessionFrameMap = new HashMap<String, SessionFrameWaterfallElement>();

            // Frames are matched by sessionFrameUuid. Whichever event for a uuid comes first in
            // record order creates the element and fixes its start time, even if that event is an
            // update or an end.
            for (MobileUIEventRecord uiEventRecord : screenViewEvents)
            {
                String sessionFrameId = uiEventRecord.sessionFrameUuid;

                SessionFrameWaterfallElement waterfallElement = sessionFrameMap.get(sessionFrameId);
                if (null == waterfallElement)
                {
                    waterfallElement = generateSessionFrameWaterfallElement(uiEventRecord);
                    sessionFrameMap.put(sessionFrameId, waterfallElement);
                }

                switch (uiEventRecord.getUiEvent())
                {
                    case "Session Frame Start":
                        //do nothing here as it's already set in the map
                        break;

                    case "Session Frame Update":
                        // An update carries the frame's name and replaces the possibly null name
                        // taken from the first event.
                        waterfallElement.label = uiEventRecord.sessionFrameName;
                        break;

                    case "Session Frame End":
                        // End uses the event's clientEndTime: a frame created at 2000 whose end
                        // event has clientEndTime 5500 gets duration 3500.
                        waterfallElement.duration = uiEventRecord.getClientEndTime() - waterfallElement.startTime;
                        break;
                }
            }

            if (sessionFrameMap.size() > 0)
            {
                TimelineRow sessionFrameRow = new TimelineRow();
                sessionFrameRow.rowId = "SESSION_FRAMES";
                // The SESSION_FRAMES row is created once at least one frame exists, and it sits
                // under VIEWS with activities and root views.
                viewsRow.children.add(sessionFrameRow);

                for (SessionFrameWaterfallElement waterfallElement : sessionFrameMap.values())
                {
                    // The end time is re-read for every frame but is the same each time: the
                    // session's end, or now while the session is open.
                    Long endTime = mobileSessionRecord.getEndTimeMS();
                    if (null == endTime)
                    {
                        endTime = System.currentTimeMillis();
                    }

                    // Only frames that never saw an end event are stretched to that time; frames
                    // that ended keep their computed duration.
                    if (waterfallElement.duration == null)
                    {
                        waterfallElement.duration = endTime - waterfallElement.startTime;
                    }

                    // Frames are emitted in HashMap iteration order, not in time order.
                    returnData.events.add(waterfallElement);
                }
            }

        }

        if (!viewsRow.children.isEmpty())
        {
            returnData.rows.add(viewsRow);
        }

        // Maps a screenshot's event id to its details so that the touch records below can reuse
        // the matching screenshot. It is filled only while the SCREENSHOTS row is built.
        HashMap<String, MobileScreenshotDetails> mobileScreenshotDetailsHashMap = new HashMap<>();
        //process screenshots
        if (!mobileSessionRecord.getScreenshotRecords().isEmpty())
        {
            TimelineRow screenshotsRow = new TimelineRow();
            returnData.rows.add(screenshotsRow);
            screenshotsRow.rowId = "SCREENSHOTS";
            // Screenshots are not sorted here; each one becomes one element on the SCREENSHOTS
            // row.
            for (MobileScreenshotRecord screenshotRecord : mobileSessionRecord.getScreenshotRecords())
            {
                MobileScreenshotWaterfallElement waterfallElement = generateScreenshotWaterfallElement(screenshotRecord, applicationId);
                waterfallElement.rowId = "SCREENSHOTS";
                returnData.events.add(waterfallElement);
                // Keyed by event id, which touch records refer to through their screenshot and
                // screenshotPre fields.
                mobileScreenshotDetailsHashMap.put(screenshotRecord.getEventId(), waterfallElement.mobileScreenshotDetails);
            }
        }

        //process UI Events
        TimelineRow userInteractionsRow = new TimelineRow();
        // USER_INTERACTIONS collects both UI control events and touches. It is added only if one
        // of its child rows exists.
        userInteractionsRow.rowId = "USER_INTERACTIONS";
        if (!uiEvents.isEmpty())
        {
            TimelineRow buttonRow = null;
            TimelineRow tableCellRow = null;
            TimelineRow textViewRow = null;
            TimelineRow textFieldRow = null;
            TimelineRow otherUiRow = null;

            for (MobileUIEventRecord uiEventRecord : uiEvents)
            {
                // Each element is added to events before its row is chosen; the switch below only
                // sets rowId and creates the row on first use.
                MobileUiEventWaterfallElement waterfallElement = generateUiWaterfallElement(uiEventRecord);
                returnData.events.add(waterfallElement);

                //place these waterfall elements into the appropriate rows on timeline
                switch (uiEventRecord.uiEvent)
                {
                    case "Button Pressed":
                        if (buttonRow == null)
                        {
                            buttonRow = new TimelineRow();
                            buttonRow.rowId = "BUTTONS";
                            userInteractionsRow.children.add(buttonRow);
                        }
                        waterfallElement.rowId = "BUTTONS";
                        break;

                    case "Table Cell Selected":
                        if (tableCellRow == null)
                        {
                            tableCellRow = new TimelineRow();
                            tableCellRow.rowId = "TABLE_CELLS";
                            userInteractionsRow.children.add(tableCellRow);
                        }
                        waterfallElement.rowId = "TABLE_CELLS";
                        break;
                    case "Text Field Selected":
                    case "Text Field Focused":
                    case "Text Field Unfocused":
                        if (textFieldRow == null)
                        {
                            textFieldRow = new TimelineRow();
                            textFieldRow.rowId = "TEXT_FIELDS";
                            userInteractionsRow.children.add(textFieldRow);
                        }
                        waterfallElement.rowId = "TEXT_FIELDS";
                        break;
                    case "Text View Selected":
                    case "Text View Focused":
                    case "Text View Unfocused":
                        if (textViewRow == null)
                        {
                            textViewRow = new TimelineRow();
                            textViewRow.rowId = "TEXT_VIEWS";
                            userInteractionsRow.children.add(textViewRow);
                        }
                        waterfallElement.rowId = "TEXT_VIEWS";
                        break;
                    // uiEvents holds only the eight names kept by the first switch, and all of
                    // them are handled above. UI_OTHER is therefore reached only if that filter
                    // admits more names.
                    default:
                        if (otherUiRow == null)
                        {
                            otherUiRow = new TimelineRow();
                            otherUiRow.rowId = "UI_OTHER";
                            userInteractionsRow.children.add(otherUiRow);
                        }
                        waterfallElement.rowId = "UI_OTHER";
                        break;
                }
            }
        }

        // The TOUCHES row is created as soon as any touch record exists, before it is known
        // whether any touch finds a screenshot.
        if (!mobileSessionRecord.getTouchPointsRecords().isEmpty())
        {
            TimelineRow row = new TimelineRow();
            row.rowId = "TOUCHES";
            userInteractionsRow.children.add(row);

            for (MobileTouchPointsRecord touchPointsRecord : mobileSessionRecord.getTouchPointsRecords())
            {
                // A touch uses its own screenshot if it is known, otherwise the one taken before
                // it. A touch with neither in the map is skipped.
                MobileScreenshotDetails mobileScreenshotDetails = mobileScreenshotDetailsHashMap.get(touchPointsRecord.screenshot);
                if (mobileScreenshotDetails == null)
                {
                    mobileScreenshotDetails = mobileScreenshotDetailsHashMap.get(touchPointsRecord.screenshotPre);
                }
                if (mobileScreenshotDetails == null)
                {
                    continue;
                }
                // The touch element gets a new MobileScreenshotDetails built from the screenshot's
                // details. Its label and tracks are set on that new object, so the screenshot
                // element keeps its own label.
                MobileTouchWaterfallElement waterfallElement = generateTouchPointWaterfallElement_new(touchPointsRecord, mobileScreenshotDetails);
                waterfallElement.rowId = "TOUCHES";
                returnData.events.add(waterfallElement);
            }
        }

        // Touches alone are enough to show the group, since TOUCHES is one of its child rows.
        if (!userInteractionsRow.children.isEmpty())
        {
            returnData.rows.add(userInteractionsRow);
        }

        //process errors and warnings
        TimelineRow errorsAndWarningsRow = new TimelineRow();
        // Groups ANRs, errors and crashes. The group appears only if at least one of the three
        // kinds is present.
        errorsAndWarningsRow.rowId = "ERRORS_AND_WARNINGS";

        if (!mobileSessionRecord.getAnrRecords().isEmpty())
        {
            TimelineRow row = new TimelineRow();
            row.rowId = "ANRS";
            errorsAndWarningsRow.children.add(row);
            for (MobileAnrRecord anrRecord : mobileSessionRecord.getAnrRecords())
            {
                // ANR elements carry a duration; error elements below are single points in time.
                WaterfallElement waterfallElement = generateAnrWaterfallElement(anrRecord);
                waterfallElement.rowId = "ANRS";
                returnData.events.add(waterfallElement);
            }
        }

        if (!mobileSessionRecord.getErrorRecords().isEmpty())
        {
            TimelineRow row = new TimelineRow();
            row.rowId = "ERRORS";
            errorsAndWarningsRow.children.add(row);

            for (MobileErrorRecord errorRecord : mobileSessionRecord.getErrorRecords())
            {
                WaterfallElement waterfallElement = generateErrorWaterfallElement(errorRecord);
                waterfallElement.rowId = "ERRORS";
                returnData.events.add(waterfallElement);
            }
        }

        //process crashes
        if (!mobileSessionRecord.getCrashRecords().isEmpty())
        {
            TimelineRow row = new TimelineRow();
            row.rowId = "CRASHES";
            errorsAndWarningsRow.children.add(row);

            //link to crash dashboard
            HashMap<String, CrashWaterfallElement> crashGroupIdToCrashElement = new HashMap<>();
            // Bounds of the crash times, used as the query window for group names. A single crash
            // at 7000 gives a window from 7000 to 7000.
            long minCrashTime = Long.MAX_VALUE, maxCrashTime = 0;

            for (CrashReportRecord crashRecord : mobileSessionRecord.getCrashRecords())
            {
                CrashWaterfallElement waterfallElement = generateCrashWaterfallElement(crashRecord);
                waterfallElement.rowId = "CRASHES";
                returnData.events.add(waterfallElement);
                // Keyed by crash group id. When two crashes share a group, the later one replaces
                // the earlier in the map, so only that one receives the group name below.
                crashGroupIdToCrashElement.put(crashRecord.getGroupId(), waterfallElement);
                if (waterfallElement.startTime < minCrashTime)
                {
                    minCrashTime = waterfallElement.startTime;
                }
                if (waterfallElement.startTime > maxCrashTime)
                {
                    maxCrashTime = waterfallElement.startTime;
                }
            }

            // Runs after every crash element exists, because it writes crashGroupName onto the
            // mapped elements.
            setupLinksToCrashGroupDashboards(crashGroupIdToCrashElement, applicationId, mobileAppId, minCrashTime, maxCrashTime);
        }

        if (!errorsAndWarningsRow.children.isEmpty())
        {
            returnData.rows.add(errorsAndWarningsRow);
        }

        //process network requests
        TimelineRow networkRequestRow = new TimelineRow();
        networkRequestRow.rowId = "NETWORK_REQUESTS";
        if (!mobileSessionRecord.getNetworkRequestRecords().isEmpty())
        {
            TimelineRow normalRow = null;
            TimelineRow slowRow = null;
            TimelineRow verySlowRow = null;
            TimelineRow stallRow = null;

            // Maps client guid to element. After the loop it is used to attach the snapshot ids
            // returned by the event query.
            HashMap<String, WaterfallElement> cguidToNetworkRequestElementMap = new HashMap<>();
            // The query window spans the earliest start to the latest end. Requests at 1000
            // lasting 200 ms and at 1500 lasting 800 ms give 1000 to 2300.
            long minNetworkRequestStartTime = Long.MAX_VALUE, maxNetworkRequestEndTime = 0L;

            // Visible application ids are fetched once through the overridable getter and reused
            // for every request's BT lookup.
            long[] applicationIds = getVisibleApplicationIds();

            for (NetworkRequestRecord networkRequestRecord : mobileSessionRecord.getNetworkRequestRecords())
            {
                // Built once per request. The switch below also overwrites the element's type with
                // the experience-specific value.
                NetworkRequestWaterfallElement waterfallElement = generateNetworkRequestWaterfallElement(networkRequestRecord, mobileAppId);
                returnData.events.add(waterfallElement);
                // Matching business transactions are appended to the session-level
                // returnData.btData list.
                lookupBtData(networkRequestRecord, waterfallElement, returnData.btData, applicationIds);
                cguidToNetworkRequestElementMap.put(networkRequestRecord.getClientGuid(), waterfallElement);
                // A request without a start time does not move the window, and neither does one
                // without a duration when the end bound is computed.
                if (waterfallElement.startTime != null && waterfallElement.startTime < minNetworkRequestStartTime)
                {
                    minNetworkRequestStartTime = waterfallElement.startTime;
                }
                if (waterfallElement.startTime != null && waterfallElement.duration != null && waterfallElement.startTime + waterfallElement.duration > maxNetworkRequestEndTime)
                {
                    maxNetworkRequestEndTime = waterfallElement.startTime + waterfallElement.duration;
                }

                // Experience is accepted in short and long form (N/Normal, S/Slow, VS/Very Slow,
                // St/Stall). Any other value sets no rowId or type, and the element stays in
                // events without a row.
                switch (networkRequestRecord.getNetworkRequestExperience())
                {
                    case "N":
                    case "Normal":
                        if (normalRow == null)
                        {
                            normalRow = new TimelineRow();
                            normalRow.rowId = "NETWORK_REQUESTS_NORMAL";
                            networkRequestRow.children.add(normalRow);
                        }
                        waterfallElement.rowId = "NETWORK_REQUESTS_NORMAL";
                        waterfallElement.type = "NETWORK_REQUESTS_NORMAL";
                        break;
                    case "S":
                    case "Slow":
                        if (slowRow == null)
                        {
                            slowRow = new TimelineRow();
                            slowRow.rowId = "NETWORK_REQUESTS_SLOW";
                            networkRequestRow.children.add(slowRow);
                        }
                        waterfallElement.rowId = "NETWORK_REQUESTS_SLOW";
                        waterfallElement.type = "NETWORK_REQUESTS_SLOW";
                        break;
                    case "VS":
                    case "Very Slow":
                        if (verySlowRow == null)
                        {
                            verySlowRow = new TimelineRow();
                            verySlowRow.rowId = "NETWORK_REQUESTS_VERY_SLOW";
                            networkRequestRow.children.add(verySlowRow);
                        }
                        waterfallElement.rowId = "NETWORK_REQUESTS_VERY_SLOW";
                        waterfallElement.type = "NETWORK_REQUESTS_VERY_SLOW";
                        break;
                    case "St":
                    case "Stall":
                        if (stallRow == null)
                        {
                            stallRow = new TimelineRow();
                            stallRow.rowId = "NETWORK_REQUESTS_STALL";
                            networkRequestRow.children.add(stallRow);
                        }
                        waterfallElement.rowId = "NETWORK_REQUESTS_STALL";
                        waterfallElement.type = "NETWORK_REQUESTS_STALL";
                        break;
                }
            }

            //query eum cloud for the snapshot ids corresponding to the network requests,
            // linked using the network request clientguid
            EventQueryScope networkRequestSnapshotsQuery = setupNetworkRequestSnapshotsQuery(cguidToNetworkRequestElementMap, applicationId, mobileAppId, mobileSessionRecord.getPlatform(), minNetworkRequestStartTime, maxNetworkRequestEndTime);
            // Fills snapshotId and snapshotTimestamp on each element whose guid appears in the
            // query result.
            setupLinksToNetworkRequestSnapshots(cguidToNetworkRequestElementMap, networkRequestSnapshotsQuery);
        }

        // Rows are created only for recognised experiences, so if every request has an
        // unrecognised experience the whole group is left out.
        if (!networkRequestRow.children.isEmpty())
        {
            returnData.rows.add(networkRequestRow);
        }

        //process custom data
        TimelineRow customDataRow = new TimelineRow();
        // CUSTOM_DATA groups breadcrumbs, metrics, timers and info points, each on its own row. It
        // is added only when at least one kind exists.
        customDataRow.rowId = "CUSTOM_DATA";
        if (!mobileSessionRecord.getBreadcrumbRecords().isEmpty())
        {
            TimelineRow row = new TimelineRow();
            row.rowId = "BREADCRUMBS";
            customDataRow.children.add(row);
            for (BreadcrumbRecord breadcrumbRecord : mobileSessionRecord.getBreadcrumbRecords())
            {
                WaterfallElement waterfallElement = generateBreadcrumbWaterfallElement(breadcrumbRecord);
                waterfallElement.rowId = "BREADCRUMBS";
                returnData.events.add(waterfallElement);
            }
        }
        if (!mobileSessionRecord.getCustomMetricsRecords().isEmpty())
        {
            TimelineRow row = new TimelineRow();
            row.rowId = "METRICS";
            customDataRow.children.add(row);
            for (CustomMetricRecord customMetricRecord : mobileSessionRecord.getCustomMetricsRecords())
            {
                WaterfallElement waterfallElement = generateCustomMetricWaterfallElement(customMetricRecord);
                waterfallElement.rowId = "METRICS";
                returnData.events.add(waterfallElement);
            }
        }
        if (!mobileSessionRecord.getCustomTimerRecords().isEmpty())
        {
            TimelineRow row = new TimelineRow();
            row.rowId = "TIMERS";
            customDataRow.children.add(row);
            for (CustomTimerRecord customTimerRecord : mobileSessionRecord.getCustomTimerRecords())
            {
                WaterfallElement waterfallElement = generateCustomTimerWaterfallElement(customTimerRecord);
                waterfallElement.rowId = "TIMERS";
                returnData.events.add(waterfallElement);
            }
        }
        if (!mobileSessionRecord.getInfoPointRecords().isEmpty())
        {
            TimelineRow row = new TimelineRow();
            row.rowId = "INFO_POINTS";
            customDataRow.children.add(row);
            for (InfopointRecord infopointRecord : mobileSessionRecord.getInfoPointRecords())
            {
                WaterfallElement waterfallElement = generateInfoPointWaterfallElement(infopointRecord);
                waterfallElement.rowId = "INFO_POINTS";
                returnData.events.add(waterfallElement);
            }
        }

        if (!customDataRow.children.isEmpty())
        {
            returnData.rows.add(customDataRow);
        }

        //process system events
        TimelineRow systemEventRow = new TimelineRow();
        // SYSTEM_EVENTS puts agent init and connection transitions on their own rows; every other
        // system event type shares SE_OTHER.
        systemEventRow.rowId = "SYSTEM_EVENTS";
        if (!mobileSessionRecord.getSystemEventRecords().isEmpty())
        {
            TimelineRow agentInitRow = null;
            TimelineRow connectionTransitionRow = null;
            TimelineRow otherRow = null;

            for (MobileSystemEventRecord systemEventRecord : mobileSessionRecord.getSystemEventRecords())
            {
                WaterfallElement waterfallElement = generateSystemEventWaterfallElement(systemEventRecord);
                returnData.events.add(waterfallElement);

                // The row is chosen from the raw systemEventType string, while the element's label
                // comes from the record's toString.
                switch (systemEventRecord.systemEventType)
                {
                    case "Agent Init":
                        if (agentInitRow == null)
                        {
                            agentInitRow = new TimelineRow();
                            agentInitRow.rowId = "AGENT_INIT";
                            systemEventRow.children.add(agentInitRow);
                        }
                        waterfallElement.rowId = "AGENT_INIT";
                        break;
                    case "Connection Transition":
                        if (connectionTransitionRow == null)
                        {
                            connectionTransitionRow = new TimelineRow();
                            connectionTransitionRow.rowId = "CONNECTION_TRANSITION";
                            systemEventRow.children.add(connectionTransitionRow);
                        }
                        waterfallElement.rowId = "CONNECTION_TRANSITION";
                        break;
                    default:
                        if (otherRow == null)
                        {
                            otherRow = new TimelineRow();
                            otherRow.rowId = "SE_OTHER";
                            systemEventRow.children.add(otherRow);
                        }
                        waterfallElement.rowId = "SE_OTHER";
                }
            }
        }

        if (!systemEventRow.children.isEmpty())
        {
            returnData.rows.add(systemEventRow);
        }

    }

    /**
     * Builds screenViews for the grouped mobile view. App Start, Activity Change and Root View
     * Change events define views keyed by client time. Every other event is placed in the latest
     * view that started at or before it, and its start is rewritten as an offset from that view's
     * start. Events earlier than the first view, or all events when there is no view, go to a
     * synthetic pre-session view whose offsets are measured from its earliest event. Screenshots
     * must be placed before touch points, because touch points look screenshots up by id.
     */
    private void transformMobileSessionEventData(EUMMobileSessionDetailsData returnData, MobileSessionRecord mobileSessionRecord, long applicationId, long mobileAppId)
    {
        // Keys are absolute client times; floorEntry on this map finds the view an event belongs
        // to.
        TreeMap<Long, EUMMobileScreenViewDetailsData> timeSortedScreenViews = new TreeMap<Long, EUMMobileScreenViewDetailsData>();
        // Shares its keys with timeSortedScreenViews. Each TreeSet orders one view's elements by
        // WaterfallElement's natural ordering.
        HashMap<Long, TreeSet<WaterfallElement>> timestampToWaterfallElements = new HashMap<Long, TreeSet<WaterfallElement>>();
        // Collects elements that come before every screen view. Their start times stay absolute
        // until near the end of the method.
        TreeSet<WaterfallElement> preSessionActivityWaterfall = new TreeSet<WaterfallElement>();
        EUMMobileScreenViewDetailsData previousScreenView = null, preSessionScreenView = null;
        String preSessionScreenNameType;

        //Figure out what string to append depending upon the platform
        if ("Android".equals(returnData.platform))
        {
            // On Android the pre-session view is named as an activity; any other platform, or a
            // missing one, gets the Root View wording.
            preSessionScreenNameType = "Activity";
        } else
        {
            preSessionScreenNameType = "Root View";
        }
        //Since timestamp starts from session start time and not pre-session, we set it to Long.MAX_VALUE.
        //That way the first activity/rootview that is processed will always have its startTime less than this.
        //Once we set the startTime for this preSessionScreenView for the first time, we can treat it like any other.
        preSessionScreenView = new EUMMobileScreenViewDetailsData("Unknown " + preSessionScreenNameType, Long.MAX_VALUE);

        // Preprocess: We want to build up the waterfall elements per screen view only AFTER we know all the screen
        // views in the session first. So first we are looking through all events and building only the map
        // of timestamps to screen views. If we wanted to do that in one shot, we would need to parse the timestamps
        // to realize what screen view they are in during every iteration of the loop trying to build up the screen view
        // map. That would be inefficient for large amount of data.
        for (MobileUIEventRecord uiEventRecord : mobileSessionRecord.getUiEventRecords())
        {
            // Only the three view-opening events are used here. App Stop neither opens a view nor
            // closes one, so the last view's duration is left unset.
            String uiEvent = uiEventRecord.getUiEvent();
            if ("App Start".equals(uiEvent) || "Activity Change".equals(uiEvent) || "Root View Change".equals(uiEvent))
            {
                //we are going to add to screen views map, and also create a map for the screen view's waterfall elements
                EUMMobileScreenViewDetailsData screenView =
                        new EUMMobileScreenViewDetailsData(uiEventRecord.getName(), uiEventRecord.getClientTime());
                // uiEvent is kept so the pre-session naming step can check whether the first view
                // is an App Start.
                screenView.uiEvent = uiEventRecord.getUiEvent();
                // A second change at the same client time replaces the first view and its empty
                // element set.
                timeSortedScreenViews.put(uiEventRecord.getClientTime(), screenView);
                timestampToWaterfallElements.put(uiEventRecord.getClientTime(), new TreeSet<WaterfallElement>());
                // If previous screen exists, we know its end time now, so we can note down the duration it was visible
                // for.
                if (previousScreenView != null)
                {
                    // The previous view lasts until this one starts: views at 0 and 5000 give the
                    // first one a duration of 5000.
                    previousScreenView.duration = screenView.startTime - previousScreenView.startTime;
                }

                previousScreenView = screenView;
            }
        }

        // Iterate through UI Events to generate waterfall elements for them and place them under screen
        // views in the map
        for (MobileUIEventRecord mobileUIEventRecord : mobileSessionRecord.getUiEventRecords())
        {
            String uiEvent = mobileUIEventRecord.getUiEvent();
            // Everything that is not a view change or App Stop becomes a UI element, including
            // session frame events and control interactions.
            if (!("App Start".equals(uiEvent) || "Activity Change".equals(uiEvent) || "Root View Change".equals(
                    uiEvent) || "App Stop".equals(uiEvent)))
            {
                // Built with an absolute start time, which placement then rewrites as an offset.
                MobileUiEventWaterfallElement waterfallElement = generateUiWaterfallElement(mobileUIEventRecord);
                placeWaterfallElementInCorrectScreenView(waterfallElement,
                                                         preSessionActivityWaterfall, preSessionScreenView,
                                                         timestampToWaterfallElements, timeSortedScreenViews);
            }
        }

        // Maps screenshot event id to details, filled only for screenshots that were placed; the
        // touch points below find their screenshot through it.
        HashMap<String, MobileScreenshotDetails> mobileScreenshotDetailsHashMap = new HashMap<>();
        for (MobileScreenshotRecord mobileScreenshotRecord : mobileSessionRecord.getScreenshotRecords())
        {
            MobileScreenshotWaterfallElement waterfallElement = generateScreenshotWaterfallElement(mobileScreenshotRecord,
                                                                                                   applicationId);
            // Placement also shifts the details' timeStamp by the view's start, so the details
            // stored below already hold offsets.
            EUMMobileScreenViewDetailsData screenView = placeWaterfallElementInCorrectScreenView(waterfallElement,
                                                                                                 preSessionActivityWaterfall,
                                                                                                 preSessionScreenView,
                                                                                                 timestampToWaterfallElements,
                                                                                                 timeSortedScreenViews);
            // A null result means the element was not placed; it is then neither mapped nor
            // listed.
            if (screenView == null)
            {
                continue;
            }

            //screenView.mobileScreenshotDetailsList does NOT get sorted for us, but we will re-organize it later
            mobileScreenshotDetailsHashMap.put(mobileScreenshotRecord.getEventId(), waterfallElement.mobileScreenshotDetails);
            if (null == screenView.mobileScreenshotDetailsList)
            {
                screenView.mobileScreenshotDetailsList = new ArrayList<MobileScreenshotDetails>();
            }
            // The view holds the screenshot twice: the element in its waterfall and the details in
            // its screenshot list.
            screenView.mobileScreenshotDetailsList.add(waterfallElement.mobileScreenshotDetails);
        }

        // Touches need the map filled by the screenshot loop, so this loop must stay after it. A
        // touch whose screenshot and screenshotPre are both unknown is dropped.
        for (MobileTouchPointsRecord mobileTouchPointsRecord : mobileSessionRecord.getTouchPointsRecords())
        {
            MobileScreenshotDetails mobileScreenshotDetails = mobileScreenshotDetailsHashMap.get(mobileTouchPointsRecord.screenshot);
            if (mobileScreenshotDetails == null)
            {
                mobileScreenshotDetails = mobileScreenshotDetailsHashMap.get(mobileTouchPointsRecord.screenshotPre);
            }
            if (mobileScreenshotDetails == null)
            {
                continue;
            }
            // This variant builds a MobileScreenshotWaterfallElement, so placement shifts its
            // details' timeStamp and the touch joins the view's screenshot list next to the
            // screenshots.
            MobileScreenshotWaterfallElement waterfallElement = generateTouchPointWaterfallElement(mobileTouchPointsRecord, mobileScreenshotDetails);
            EUMMobileScreenViewDetailsData screenView = placeWaterfallElementInCorrectScreenView(waterfallElement,
                                                                                                 preSessionActivityWaterfall,
                                                                                                 preSessionScreenView,
                                                                                                 timestampToWaterfallElements,
                                                                                                 timeSortedScreenViews);
            if (screenView == null)
            {
                continue;
            }
            if (null == screenView.mobileScreenshotDetailsList)
            {
                screenView.mobileScreenshotDetailsList = new ArrayList<MobileScreenshotDetails>();
            }
            screenView.mobileScreenshotDetailsList.add(waterfallElement.mobileScreenshotDetails);
        }

        // Maps client guid to element for the snapshot link query after the loop.
        HashMap<String, WaterfallElement> cguidToNetworkRequestElementMap = new HashMap<>();
        long minNetworkRequestStartTime = Long.MAX_VALUE, maxNetworkRequestEndTime = 0L;
        long[] applicationIds = EUMUIAnalyticsUtil.getVisibleApplicationIds();
        for (NetworkRequestRecord networkRequestRecord : mobileSessionRecord.getNetworkRequestRecords())
        {
            NetworkRequestWaterfallElement waterfallElement = generateNetworkRequestWaterfallElement(
                    networkRequestRecord,
                    mobileAppId);
            EUMMobileScreenViewDetailsData screenView = placeWaterfallElementInCorrectScreenView(waterfallElement,
                                                                                                 preSessionActivityWaterfall,
                                                                                                 preSessionScreenView,
                                                                                                 timestampToWaterfallElements,
                                                                                                 timeSortedScreenViews);
            if (screenView == null)
            {
                continue;
            }
            // BT data is collected per screen view here, not per session as in the timeline.
            if (screenView.btData == null)
            {
                screenView.btData = new ArrayList<>();
            }
            // The view's btData gathers the BTs of every request placed in it.
            lookupBtData(networkRequestRecord, waterfallElement, screenView.btData, applicationIds);
            // The query window uses the record's absolute client time, because placement has
            // already turned the element's startTime into an offset. Requests at 1000 and 1500
            // lasting 200 and 800 ms give 1000 to 2300.
            Long clientTime = networkRequestRecord.getClientTime();
            Long duration = networkRequestRecord.getNetworkRequestTime();
            cguidToNetworkRequestElementMap.put(networkRequestRecord.getClientGuid(), waterfallElement);
            if (clientTime != null && clientTime < minNetworkRequestStartTime)
            {
                minNetworkRequestStartTime = clientTime;
            }
            if (clientTime != null && duration != null && clientTime + duration > maxNetworkRequestEndTime)
            {
                maxNetworkRequestEndTime = clientTime + duration;
            }
        }

        // With no network requests the map is empty, the query comes back null, and linking is
        // skipped.
        EventQueryScope networkRequestSnapshotsQuery = setupNetworkRequestSnapshotsQuery(cguidToNetworkRequestElementMap, applicationId, mobileAppId, mobileSessionRecord.getPlatform(), minNetworkRequestStartTime, maxNetworkRequestEndTime);
        setupLinksToNetworkRequestSnapshots(cguidToNetworkRequestElementMap, networkRequestSnapshotsQuery);

        //link to crash dashboard
        HashMap<String, CrashWaterfallElement> crashGroupIdToCrashElement = new HashMap<>();
        long minCrashTime = Long.MAX_VALUE, maxCrashTime = 0;

        for (CrashReportRecord crashRecord : mobileSessionRecord.getCrashRecords())
        {
            // The absolute time is read before placement rewrites the element's start as an
            // offset, so the crash window stays in client time.
            Long clientTime = crashRecord.getClientTime();
            CrashWaterfallElement waterfallElement = generateCrashWaterfallElement(crashRecord);
            EUMMobileScreenViewDetailsData screenView = placeWaterfallElementInCorrectScreenView(waterfallElement,
                                                                                                 preSessionActivityWaterfall,
                                                                                                 preSessionScreenView,
                                                                                                 timestampToWaterfallElements,
                                                                                                 timeSortedScreenViews);
            if (screenView == null)
            {
                continue;
            }
            // Marks the view in which a crash happened.
            screenView.crashed = true;
            crashGroupIdToCrashElement.put(crashRecord.getGroupId(), waterfallElement);
            // Tracks the earliest and latest crash client times for the group-name query window.
            if (clientTime < minCrashTime)
            {
                minCrashTime = clientTime;
            }
            if (clientTime > maxCrashTime)
            {
                maxCrashTime = clientTime;
            }
        }

        // With no crashes the map is empty and the call returns at once, so the initial MAX_VALUE
        // and 0 bounds are never used as a window.
        setupLinksToCrashGroupDashboards(crashGroupIdToCrashElement, applicationId, mobileAppId, minCrashTime, maxCrashTime);

        // The remaining kinds are only placed; they need no linking step.
        for (BreadcrumbRecord breadcrumbRecord : mobileSessionRecord.getBreadcrumbRecords())
        {
            WaterfallElement waterfallElement = generateBreadcrumbWaterfallElement(breadcrumbRecord);
            placeWaterfallElementInCorrectScreenView(
                    waterfallElement, preSessionActivityWaterfall,
                    preSessionScreenView, timestampToWaterfallElements,
                    timeSortedScreenViews);
        }

        for (CustomMetricRecord customMetricRecord : mobileSessionRecord.getCustomMetricsRecords())
        {
            WaterfallElement waterfallElement = generateCustomMetricWaterfallElement(customMetricRecord);
            placeWaterfallElementInCorrectScreenView(
                    waterfallElement, preSessionActivityWaterfall,
                    preSessionScreenView, timestampToWaterfallElements,
                    timeSortedScreenViews);
        }

        for (CustomTimerRecord customTimerRecord : mobileSessionRecord.getCustomTimerRecords())
        {
            WaterfallElement waterfallElement = generateCustomTimerWaterfallElement(customTimerRecord);
            placeWaterfallElementInCorrectScreenView(
                    waterfallElement, preSessionActivityWaterfall,
                    preSessionScreenView, timestampToWaterfallElements,
                    timeSortedScreenViews);
        }

        for (InfopointRecord infopointRecord : mobileSessionRecord.getInfoPointRecords())
        {
            WaterfallElement waterfallElement = generateInfoPointWaterfallElement(infopointRecord);
            placeWaterfallElementInCorrectScreenView(
                    waterfallElement, preSessionActivityWaterfall,
                    preSessionScreenView, timestampToWaterfallElements,
                    timeSortedScreenViews);
        }

        for (MobileSystemEventRecord mobileSystemEventRecord : mobileSessionRecord.getSystemEventRecords())
        {
            WaterfallElement waterfallElement = generateSystemEventWaterfallElement(mobileSystemEventRecord);
            placeWaterfallElementInCorrectScreenView(
                    waterfallElement, preSessionActivityWaterfall,
                    preSessionScreenView, timestampToWaterfallElements,
                    timeSortedScreenViews);
        }

        for (MobileAnrRecord mobileAnrRecord : mobileSessionRecord.getAnrRecords())
        {
            WaterfallElement waterfallElement = generateAnrWaterfallElement(mobileAnrRecord);
            placeWaterfallElementInCorrectScreenView(
                    waterfallElement, preSessionActivityWaterfall,
                    preSessionScreenView, timestampToWaterfallElements,
                    timeSortedScreenViews);
        }

        for (MobileErrorRecord mobileErrorRecord : mobileSessionRecord.getErrorRecords())
        {
            WaterfallElement waterfallElement = generateErrorWaterfallElement(mobileErrorRecord);
            placeWaterfallElementInCorrectScreenView(
                    waterfallElement, preSessionActivityWaterfall,
                    preSessionScreenView, timestampToWaterfallElements,
                    timeSortedScreenViews);
        }

        // Turns each view's TreeSet into an array in the set's order and records the distinct
        // element types it contains.
        Long screenViewTimestamp;
        Iterator<Long> it = timeSortedScreenViews.keySet().iterator();
        while (it.hasNext())
        {
            screenViewTimestamp = it.next();
            EUMMobileScreenViewDetailsData screenViewDetailsData = timeSortedScreenViews.get(screenViewTimestamp);
            TreeSet<WaterfallElement> waterfallElements = timestampToWaterfallElements.get(screenViewTimestamp);
            // The array is sized from the set, so every element gets a slot in set order.
            WaterfallElement[] waterfallArray = new WaterfallElement[waterfallElements.size()];
            int counter = 0;
            Set<String> waterfallElementTypes = new HashSet<>();
            Iterator<WaterfallElement> iteratorLocations = waterfallElements.iterator();
            while (iteratorLocations.hasNext())
            {
                WaterfallElement entry = iteratorLocations.next();
                waterfallArray[counter++] = entry;
                waterfallElementTypes.add(entry.type);
            }
            screenViewDetailsData.waterfallElements = waterfallArray;
            // Types are gathered in a HashSet, so their order in the list is not defined.
            screenViewDetailsData.waterfallElementTypes = new ArrayList(waterfallElementTypes);
        }

        // A pre-session view is emitted only when at least one element landed before the first
        // screen change.
        boolean preSessionActivityExists = preSessionScreenView != null && preSessionActivityWaterfall !=null && preSessionActivityWaterfall.size() > 0;
        // When present, the pre-session view takes index 0: three timed views plus pre-session
        // data give an array of four.
        int screenViewLength = preSessionActivityExists ? timeSortedScreenViews.size() + 1 :timeSortedScreenViews.size();
        EUMMobileScreenViewDetailsData[] screenViews = new EUMMobileScreenViewDetailsData[screenViewLength];
        int screenViewsCounter = 0;

        // Pick out preSession screen view if it exists, and do not add it to the timeSortedScreenViews map
        // We want this one separate from the map - since the other map is indexed by timestamp this one has
        // no timestamp.
        // (pre-session activity that has timestamp less than first APP_START activity)
        if (preSessionActivityExists)
        {
            WaterfallElement[] waterfallArray = new WaterfallElement[preSessionActivityWaterfall.size()];
            Iterator<WaterfallElement> iteratorPreSessionWaterfallElements = preSessionActivityWaterfall.iterator();
            int counter = 0;
            Set<String> waterfallElementTypes = new HashSet<>();
            while (iteratorPreSessionWaterfallElements.hasNext())
            {
                WaterfallElement entry = iteratorPreSessionWaterfallElements.next();
                // Pre-session elements are still absolute, so they are rebased on the earliest
                // one. With the earliest at 900, an element at 1200 becomes 300 and the earliest
                // becomes 0.
                entry.startTime = entry.startTime - preSessionScreenView.startTime;
                // Screenshot elements also copy the new offset into their details' timeStamp, so
                // the screenshot list matches the waterfall.
                if (entry.type == "MOBILE_SCREENSHOT")
                {
                    MobileScreenshotWaterfallElement mobileScreenshotWaterfallElement = (MobileScreenshotWaterfallElement) entry;
                    mobileScreenshotWaterfallElement.mobileScreenshotDetails.timeStamp = mobileScreenshotWaterfallElement.startTime;
                    waterfallArray[counter++] = mobileScreenshotWaterfallElement;
                } else
                {
                    waterfallArray[counter++] = entry;
                }
                waterfallElementTypes.add(entry.type);
            }

            //if app started when collecting pre session data screen name will be updated to match,
            //else pre-session data name will come from first timestamped screen view
            if (!timeSortedScreenViews.isEmpty())
            {
                String firstScreenUIEvent = timeSortedScreenViews.firstEntry().getValue().uiEvent;

                // Only an App Start as the first view renames the pre-session view, for example to
                // "Pre-Session Activity" on Android. Otherwise it keeps "Unknown Activity" or
                // "Unknown Root View".
                if ("App Start".equals(firstScreenUIEvent))
                {
                    preSessionScreenView.screenName = "Pre-Session " + preSessionScreenNameType;
                }
            }
            preSessionScreenView.waterfallElements = waterfallArray;
            preSessionScreenView.waterfallElementTypes = new ArrayList(waterfallElementTypes);
            // Screenshot details were appended in processing order; they are sorted by timeStamp
            // before the view is returned.
            sortMobileScreenshotDetailsList(preSessionScreenView);
            // uiGridId is the view's index in the returned array.
            preSessionScreenView.uiGridId = screenViewsCounter;
            screenViews[screenViewsCounter++] = preSessionScreenView;
        }

        // Finally move elements from our processed map into the array that is passed to GUI.
        Iterator<Long> itScreenViews = timeSortedScreenViews.keySet().iterator();
        while (itScreenViews.hasNext())
        {
            Long current = itScreenViews.next();
            EUMMobileScreenViewDetailsData datum =  timeSortedScreenViews.get(current);
            // Timed views follow the optional pre-session view in key order, each with its
            // screenshots sorted.
            sortMobileScreenshotDetailsList(datum);
            datum.uiGridId = screenViewsCounter;
            screenViews[screenViewsCounter++] = datum;
        }
        returnData.screenViews = screenViews;
    }

    /**
     * Files one element under the screen view it happened in and returns that view, or null when
     * no view was found. With views at 1000 and 5000, an element at 6200 goes to the 5000 view and
     * its start becomes 1200. An element at 800 comes before the first key, so it goes to the
     * pre-session set with its start left absolute.
     */
    private EUMMobileScreenViewDetailsData placeWaterfallElementInCorrectScreenView(WaterfallElement waterfallElement,
                                                                                    TreeSet<WaterfallElement> preSessionActivityWaterfall,
                                                                                    EUMMobileScreenViewDetailsData preSessionScreenView,
                                                                                    HashMap<Long, TreeSet<WaterfallElement>> timestampToWaterfallElements,
                                                                                    TreeMap<Long, EUMMobileScreenViewDetailsData> timeSortedScreenViews)
    {
        // Reads the element's absolute client time. Each element must be placed only once, because
        // placement rewrites startTime and a second call would shift it again.
        long clientTime = waterfallElement.startTime;
        // An empty map sends every element to the pre-session view.
        if ((!timeSortedScreenViews.isEmpty()) && (clientTime >= timeSortedScreenViews.firstKey()))
        {
            Map.Entry<Long, EUMMobileScreenViewDetailsData> screenViewEntry = timeSortedScreenViews.floorEntry(clientTime);
            // Callers treat null as "not placed" and skip the element.
            if (screenViewEntry == null)
            {
                return null;
            }
            TreeSet<WaterfallElement> waterfallElements = timestampToWaterfallElements.get(screenViewEntry.getKey());
            // An element set exists for every view key, because the preprocessing loop fills both
            // maps together.
            if (waterfallElements != null)
            {
                waterfallElements.add(waterfallElement);
            }
            // The element itself is changed: its start becomes an offset from the view's start.
            waterfallElement.startTime = waterfallElement.startTime - screenViewEntry.getKey();
            // Screenshot-type elements keep their details' timeStamp in line with the new offset.
            if (waterfallElement instanceof MobileScreenshotWaterfallElement)
            {
                ((MobileScreenshotWaterfallElement) waterfallElement).mobileScreenshotDetails.timeStamp -= screenViewEntry.getKey();
            }
            return screenViewEntry.getValue();
        } else
        {
            // Pre-session elements keep absolute times here; they are rebased once all elements
            // are known.
            setPreviousScreenView(preSessionActivityWaterfall, waterfallElement, preSessionScreenView);
            return preSessionScreenView;
        }
    }


    /**
     * Copies a UI event's control attributes onto an element. The start is the absolute client
     * time and the guid is the event id.
     */
    private MobileUiEventWaterfallElement generateUiWaterfallElement(MobileUIEventRecord uiEventRecord)
    {
        MobileUiEventWaterfallElement waterfallElement = new MobileUiEventWaterfallElement();
        waterfallElement.startTime = uiEventRecord.getClientTime();
        waterfallElement.uiEvent = uiEventRecord.getUiEvent();
        waterfallElement.rootView = uiEventRecord.getRootView();
        waterfallElement.uiLabel = uiEventRecord.getUiLabel();
        waterfallElement.uiAccessibilityLabel = uiEventRecord.getUiAccessibilityLabel();
        waterfallElement.uiResponder = uiEventRecord.getUiResponder();
        waterfallElement.uiTag = uiEventRecord.getUiTag();
        waterfallElement.uiClass = uiEventRecord.getUiClass();
        waterfallElement.uiIndex = uiEventRecord.getUiIndex();
        waterfallElement.guid = uiEventRecord.getEventId();
        return waterfallElement;
    }

    /**
     * Activity element labelled with the activity name; its duration is set later by the timeline
     * loop.
     */
    private ActivityWaterfallElement generateActivityWaterfallElement(MobileUIEventRecord uiEventRecord)
    {
        ActivityWaterfallElement waterfallElement = new ActivityWaterfallElement();
        waterfallElement.startTime = uiEventRecord.getClientTime();
        waterfallElement.label = uiEventRecord.getActivity();
        waterfallElement.guid = uiEventRecord.getEventId();
        return waterfallElement;
    }

    /**
     * Root view element labelled with the root view; its duration is set later by the timeline
     * loop.
     */
    private RootViewWaterfallElement generateRootViewWaterfallElement(MobileUIEventRecord uiEventRecord)
    {
        RootViewWaterfallElement waterfallElement = new RootViewWaterfallElement();
        waterfallElement.startTime = uiEventRecord.getClientTime();
        waterfallElement.label = uiEventRecord.getRootView();
        waterfallElement.guid = uiEventRecord.getEventId();
        return waterfallElement;
    }

    /**
     * Crash element carrying crash id, group id and source location. Its guid is the crash id
     * rather than an event id.
     */
    private CrashWaterfallElement generateCrashWaterfallElement(CrashReportRecord crashRecord)
    {
        CrashWaterfallElement waterfallElement = new CrashWaterfallElement();
        waterfallElement.startTime = crashRecord.getClientTime();
        waterfallElement.label = crashRecord.getCrashException();
        waterfallElement.crashId = crashRecord.getCrashId();
        waterfallElement.crashGroupId = crashRecord.getGroupId();
        waterfallElement.symbolicDeobfuscated = crashRecord.getSymbolicDeobfuscated();
        waterfallElement.crashFile = crashRecord.getCrashFile();
        waterfallElement.crashFunction = crashRecord.getCrashFunction();
        waterfallElement.crashLineNumber = crashRecord.getCrashLineNumber();
        waterfallElement.guid = crashRecord.getCrashId();
        return waterfallElement;
    }

    /**
     * Network request element. The start is the client time, the duration is the request time, and
     * addId is resolved from the request name.
     */
    private NetworkRequestWaterfallElement generateNetworkRequestWaterfallElement(NetworkRequestRecord networkRequestRecord, long mobileAppId)
    {
        NetworkRequestWaterfallElement waterfallElement = new NetworkRequestWaterfallElement();
        waterfallElement.startTime = networkRequestRecord.getClientTime();
        waterfallElement.label = networkRequestRecord.getNetworkRequestName();
        waterfallElement.duration = networkRequestRecord.getNetworkRequestTime();
        waterfallElement.httpStatus = networkRequestRecord.getHttpStatusCode();
        waterfallElement.guid = networkRequestRecord.getEventId();
        // The label must be set before this call, because the lookup is keyed on the request name.
        setNetworkRequestAddId(waterfallElement, mobileAppId);

        return waterfallElement;

    }

    /**
     * Finds business transactions for one network request in two steps. First, the record's
     * aggregate BTs are collected into a map keyed by BT id and tagged NETWORK_REQUEST. Then
     * snapshots are looked up by the request's client guid within the range
     * TimeRangeUtil.get30MinsTimeRangeAroundTime builds from its client time. The resulting list
     * is appended to the caller's btData.
     */
    @VisibleForTesting
    void lookupBtData(NetworkRequestRecord networkRequestRecord, NetworkRequestWaterfallElement waterfallElement, List<EumBusinessTransaction> btData, long[] applicationIds)
    {
        List<EUMBTDataRecord> bts = networkRequestRecord.getBts();
        Map<Long, EumBusinessTransaction> btDataMap = new HashMap<>();
        List<EumBusinessTransaction> btDataList = new LinkedList<>();

        EumBusinessTransactionUtil.lookupAggregateBTs(bts, btDataMap, waterfallElement, "NETWORK_REQUEST", getUIServiceLocator().getBtService());
        EumBusinessTransactionUtil.lookupSnapshotsAndUpdateBTTimes(networkRequestRecord.getClientGuid(), btDataMap, btDataList, applicationIds,
                                                                   TimeRangeUtil.get30MinsTimeRangeAroundTime(
                                                                           networkRequestRecord.getClientTime()),
                                                                   waterfallElement, getUIServiceLocator().getRequestSegmentManager(),
                                                                   getUIServiceLocator().getBtService());
        // Appends rather than replaces, so several requests accumulate into one list.
        btData.addAll(btDataList);
    }

    /**
     * Turns a screenshot record into an element whose details describe a grid of image tiles.
     */
    private MobileScreenshotWaterfallElement generateScreenshotWaterfallElement(MobileScreenshotRecord screenshotRecord, long applicationId)
    {
        MobileScreenshotWaterfallElement waterfallElement = new MobileScreenshotWaterfallElement();
        waterfallElement.startTime = screenshotRecord.getClientTime();
        waterfallElement.guid = screenshotRecord.getEventId();
        // Float division keeps the aspect ratio fractional: a 1080 by 1920 screen gives 0.5625.
        waterfallElement.mobileScreenshotDetails.ratio = (float) screenshotRecord.screenWidth / (float) screenshotRecord.screenHeight;
        waterfallElement.mobileScreenshotDetails.tileColumns = screenshotRecord.tileColumns;
        // Rows are the tile count divided by the column count: 12 hashes in 3 columns give 4 rows,
        // and integer division drops any partial row.
        waterfallElement.mobileScreenshotDetails.tileRows = screenshotRecord.tileHashes.length / screenshotRecord.tileColumns;
        waterfallElement.mobileScreenshotDetails.label = "Screenshot Event";
        waterfallElement.mobileScreenshotDetails.tileUrls = new String[screenshotRecord.tileHashes.length];
        for (int i = 0; i < screenshotRecord.tileHashes.length; i++)
        {
            // Each tile URL points at this service's getScreenshotTileUrl endpoint with the
            // application id and the tile hash, in the same order as the hashes.
            waterfallElement.mobileScreenshotDetails.tileUrls[i] = "/controller/restui/eumSessionsUiService/getScreenshotTileUrl/" + applicationId + "/" + screenshotRecord.tileHashes[i];
        }
        // Screenshots carry no touch tracks; only touch elements fill them in.
        waterfallElement.mobileScreenshotDetails.mobileTouchPointsTracks = null;

        return waterfallElement;

    }

    /**
     * Touch element for the timeline view: a MobileTouchWaterfallElement that points at details
     * built from the touched screenshot's details.
     */
    private MobileTouchWaterfallElement generateTouchPointWaterfallElement_new(MobileTouchPointsRecord touchPointsRecord, MobileScreenshotDetails mobileScreenshotDetails)
    {
        MobileTouchWaterfallElement waterfallElement = new MobileTouchWaterfallElement();
        waterfallElement.guid = touchPointsRecord.getEventId();
        waterfallElement.startTime = touchPointsRecord.getClientTime();
        waterfallElement.mobileScreenshotDetails = new MobileScreenshotDetails(mobileScreenshotDetails);
        waterfallElement.mobileScreenshotDetails.label = "Touch Event";
        waterfallElement.mobileScreenshotDetails.mobileTouchPointsTracks = parseTouchPointsTracksDTO(touchPointsRecord);
        return waterfallElement;
    }

    /**
     * Touch element for the screen-view grouping. Being a MobileScreenshotWaterfallElement, it has
     * its details' timeStamp shifted by placement just like a screenshot.
     */
    private MobileScreenshotWaterfallElement generateTouchPointWaterfallElement(MobileTouchPointsRecord touchPointsRecord, MobileScreenshotDetails mobileScreenshotDetails)
    {
        MobileScreenshotWaterfallElement waterfallElement = new MobileScreenshotWaterfallElement();
        waterfallElement.label = "Touch Event";
        waterfallElement.guid = touchPointsRecord.getEventId();
        waterfallElement.startTime = touchPointsRecord.getClientTime();
        waterfallElement.mobileScreenshotDetails = new MobileScreenshotDetails(mobileScreenshotDetails);
        waterfallElement.mobileScreenshotDetails.label = "Touch Event";
        waterfallElement.mobileScreenshotDetails.mobileTouchPointsTracks = parseTouchPointsTracksDTO(touchPointsRecord);

        return waterfallElement;
    }

    /**
     * Breadcrumb element labelled with the breadcrumb text.
     */
    private BreadcrumbWaterfallElement generateBreadcrumbWaterfallElement(BreadcrumbRecord breadcrumbRecord)
    {
        BreadcrumbWaterfallElement waterfallElement = new BreadcrumbWaterfallElement();
        waterfallElement.startTime = breadcrumbRecord.getClientTime();
        waterfallElement.label = breadcrumbRecord.breadcrumbText;
        waterfallElement.guid = breadcrumbRecord.getEventId();
        return waterfallElement;
    }

    /**
     * The label joins metric name and value: name "items" with value 3 gives "items : 3".
     */
    private CustomMetricWaterfallElement generateCustomMetricWaterfallElement(CustomMetricRecord customMetricRecord)
    {
        CustomMetricWaterfallElement waterfallElement = new CustomMetricWaterfallElement();
        waterfallElement.startTime = customMetricRecord.getClientTime();
        waterfallElement.label = customMetricRecord.getMetricName() + " : " + customMetricRecord.getMetricValue();
        waterfallElement.guid = customMetricRecord.getEventId();
        return waterfallElement;
    }

    /**
     * Timer element with the timer's duration and name.
     */
    private CustomTimerWaterfallElement generateCustomTimerWaterfallElement(CustomTimerRecord customTimerRecord)
    {
        CustomTimerWaterfallElement waterfallElement = new CustomTimerWaterfallElement();
        waterfallElement.startTime = customTimerRecord.getClientTime();
        waterfallElement.duration = customTimerRecord.getDuration();
        waterfallElement.label = customTimerRecord.getTimerName();
        waterfallElement.guid = customTimerRecord.getEventId();
        return waterfallElement;
    }

    /**
     * Info point element with its duration and name.
     */
    private InfoPointWaterfallElement generateInfoPointWaterfallElement(InfopointRecord infopointRecord)
    {
        InfoPointWaterfallElement waterfallElement = new InfoPointWaterfallElement();
        waterfallElement.startTime = infopointRecord.getClientTime();
        waterfallElement.duration = infopointRecord.getDuration();
        waterfallElement.label = infopointRecord.getInfopName();
        waterfallElement.guid = infopointRecord.getEventId();
        return waterfallElement;
    }

    /**
     * System event element; its label is the record's toString output.
     */
    private SystemEventWaterfallElement generateSystemEventWaterfallElement(MobileSystemEventRecord systemEventRecord)
    {
        SystemEventWaterfallElement waterfallElement = new SystemEventWaterfallElement();
        waterfallElement.startTime = systemEventRecord.getClientTime();
        waterfallElement.label = systemEventRecord.toString();
        waterfallElement.guid = systemEventRecord.getEventId();
        return waterfallElement;
    }

    /**
     * ANR element with duration, event id and group id, under a fixed label.
     */
    private AnrWaterfallElement generateAnrWaterfallElement(MobileAnrRecord anrRecord)
    {
        AnrWaterfallElement waterfallElement = new AnrWaterfallElement();
        waterfallElement.startTime = anrRecord.getClientTime();
        waterfallElement.duration = anrRecord.getDuration();
        waterfallElement.eventId = anrRecord.getEventId();
        waterfallElement.groupId = anrRecord.getGroupId();
        waterfallElement.guid = anrRecord.getEventId();
        waterfallElement.label = "Application Not Responding";
        return waterfallElement;
    }

    /**
     * Error element labelled with the error description and carrying the event and group ids.
     */
    private ErrorWaterfallElement generateErrorWaterfallElement(MobileErrorRecord errorRecord)
    {
        ErrorWaterfallElement waterfallElement = new ErrorWaterfallElement();
        waterfallElement.startTime = errorRecord.getClientTime();
        waterfallElement.label = errorRecord.description;
        waterfallElement.eventId = errorRecord.getEventId();
        waterfallElement.groupId = errorRecord.groupid;
        waterfallElement.guid = errorRecord.getEventId();
        return waterfallElement;
    }

    /**
     * Session frame element, created from whichever event for the frame arrives first. Its guid is
     * the frame uuid, so it stays the same across start, update and end events.
     */
    private SessionFrameWaterfallElement generateSessionFrameWaterfallElement(MobileUIEventRecord sessionFrameRecord)
    {
        SessionFrameWaterfallElement waterfallElement = new SessionFrameWaterfallElement();
        waterfallElement.startTime = sessionFrameRecord.getClientTime();
        waterfallElement.label = sessionFrameRecord.sessionFrameName; //may be null here; a later update event sets the name
        waterfallElement.guid = sessionFrameRecord.sessionFrameUuid;
        waterfallElement.rowId = "SESSION_FRAMES";

        return waterfallElement;
    }

    /**
     * Adds an element to the pre-session set and lowers the pre-session view's start to the
     * earliest element time. Starting from Long.MAX_VALUE, elements at 1200 and then 900 leave the
     * start at 900.
     */
    private void setPreviousScreenView(TreeSet<WaterfallElement> preSessionActivityWaterfall,
                                       WaterfallElement waterfallElement,
                                       EUMMobileScreenViewDetailsData preSessionScreenView)
    {
        preSessionActivityWaterfall.add(waterfallElement);
        Long clientTime = waterfallElement.startTime;
        //Set the timestamp based on earliest timestamp
        if (clientTime < preSessionScreenView.startTime)
        {
            preSessionScreenView.startTime = clientTime;
        }
    }

    /**
     * Links a network request to its cached diagnostic data, keyed by the mobile app and the
     * request name. A missing label or a missing cached entry leaves addId as it was.
     */
    private void setNetworkRequestAddId(WaterfallElement networkRequestElement, long mobileAppId)
    {
        if (networkRequestElement == null || networkRequestElement.label == null)
        {
            return;
        }
        // Cached lookup keyed by entity type, mobile app id, MOBILE_REQUEST and the request name.
        ApplicationDiagnosticData add = getUIServiceLocator().getApplicationDiagnosticDataManager().getCachedADD(EntityType.MOBILE_APPLICATION,
                                                                                             mobileAppId,
                                                                                             ApplicationDiagnosticDataType.MOBILE_REQUEST,
                                                                                             networkRequestElement.label);
        if (add != null)
        {
            networkRequestElement.addId = add.getId();
        }
    }

    /**
     * Builds the event query that finds network request snapshots for the given client guids, or
     * returns null when there are none so the caller skips the lookup. The query is scoped to the
     * application and filtered on client request guid and, when the mobile app can be read, on its
     * internal name. It covers the window between the given times and asks for one row per guid.
     */
    @VisibleForTesting
    EventQueryScope setupNetworkRequestSnapshotsQuery(HashMap<String, WaterfallElement> cguidToNetworkRequestElementMap,
                                                        long applicationId,
                                                        long mobileAppId,
                                                        String platform,
                                                        long queryStartTimeMs,
                                                        long queryEndTimeMs)
    {
        if (cguidToNetworkRequestElementMap == null || cguidToNetworkRequestElementMap.isEmpty())
        {
            return null;
        }
        else
        {
            EventQueryScope networkRequestSnapshotsQuery = new EventQueryScope();

            // Snapshots are searched under the parent application entity, not the mobile app.
            EntityDefinition[] affectedApplicationEntity = {new EntityDefinition(EntityType.APPLICATION, applicationId)};

            EventType[] mobileSnapshotEventTypes;
            // Android and iOS each query their own snapshot type. Any other platform, including
            // null, queries every mobile snapshot type the helper lists.
            if ("Android".equals(platform))
            {
                mobileSnapshotEventTypes = new EventType[] {EventType.MOBILE_SNAPSHOT_ANDROID_EVENT};
            }
            else if ("iOS".equals(platform))
            {
                mobileSnapshotEventTypes = new EventType[] {EventType.MOBILE_SNAPSHOT_IOS_EVENT};
            } else
            {
                Collection<EventType> possibleEventTypes = EUMEventTypeHelper.getMobileSnapshotEventTypes();
                mobileSnapshotEventTypes = possibleEventTypes.toArray(new EventType[possibleEventTypes.size()]);
            }

            // The window runs from the earliest network request start to the latest end computed
            // by the caller.
            TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
            timeRangeSpecifier.setStartTime(new Date(queryStartTimeMs));
            timeRangeSpecifier.setEndTime(new Date(queryEndTimeMs));
            timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);

            Set<String> networkRequestIds = cguidToNetworkRequestElementMap.keySet();
            // One equals filter lists every client guid at once.
            FilterProperty cguidFilterProperty =
                    FilterProperty.createEquals(EUMCloudBrowserEventConstants.CLIENT_REQUEST_GUID, networkRequestIds.toArray(new String[networkRequestIds.size()]));
            FilterProperty mobileAppNameFilterProperty = null;

            // If the mobile app cannot be read, the error is logged and the query runs with the
            // guid filter alone.
            try
            {
                MobileApplication mobileApp = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(mobileAppId);
                String mobileAppName = mobileApp.getInternalName();
                mobileAppNameFilterProperty = FilterProperty.createEquals(EUMCloudMobileEventConstants.MOBILE_APP_NAME, mobileAppName);
            } catch (ServerException e)
            {
                logger.severe("Could not fetch MobileApplication for mobileAppId " + mobileAppId);
                e.printStackTrace();
            }

            FilterProperty[] filterProperties;
            if (mobileAppNameFilterProperty != null)
            {
                filterProperties = new FilterProperty[] {cguidFilterProperty, mobileAppNameFilterProperty};
            } else
            {
                filterProperties = new FilterProperty[] {cguidFilterProperty};
            }

            networkRequestSnapshotsQuery.setAffectedEntities(affectedApplicationEntity);
            networkRequestSnapshotsQuery.setEventTypes(mobileSnapshotEventTypes);
            networkRequestSnapshotsQuery.setTimeRange(timeRangeSpecifier);
            networkRequestSnapshotsQuery.setFilterProperties(filterProperties);
            // At most one row per requested guid.
            networkRequestSnapshotsQuery.setMaxRows(networkRequestIds.size());

            return networkRequestSnapshotsQuery;
        }
    }

    /**
     * Runs the snapshot query and writes snapshot id and timestamp onto each element whose guid
     * matches a returned snapshot. A null query, a ServerException or a null result leaves every
     * element unlinked, and snapshots for unknown guids are ignored.
     */
    @VisibleForTesting
    void setupLinksToNetworkRequestSnapshots(HashMap<String, WaterfallElement> cguidToNetworkRequestElementMap,
                                             EventQueryScope networkRequestSnapshotsQuery)
    {
        if (networkRequestSnapshotsQuery == null)
        {
            return;
        }

        EUMMobileSnapshotData[] mobileSnapshots = null;

        try
        {
            mobileSnapshots = getUIServiceLocator().getEUMManager().getMobileSnapshots(networkRequestSnapshotsQuery);
        } catch (ServerException e)
        {
            logger.severe("Unable to fetch related mobile snapshots for mobile session");
            e.printStackTrace();
        }

        if (mobileSnapshots != null)
        {
            for (EUMMobileSnapshotData mobileSnapshotData : mobileSnapshots)
            {
                // Snapshots are matched back to elements by their request guid.
                WaterfallElement networkRequestElement = cguidToNetworkRequestElementMap.get(mobileSnapshotData.getRequestGUID());
                if (networkRequestElement != null)
                {
                    networkRequestElement.snapshotId = mobileSnapshotData.getEventSummary().getId();
                    networkRequestElement.snapshotTimestamp = mobileSnapshotData.getTimestamp();
                }
            }
        }
    }

    /**
     * Names crash elements after their crash groups. It looks the mobile app up only as a check
     * and stops on a ServerException. It then fetches the "crash" event groups for the given group
     * ids and copies each group's location into crashGroupName on every element whose group id
     * that group lists.
     */
    @VisibleForTesting
    void setupLinksToCrashGroupDashboards(HashMap<String, CrashWaterfallElement> crashGroupIdToCrashElementMap,
                                          long applicationId,
                                          long mobileAppId,
                                          long queryStartTimeMs,
                                          long queryEndTimeMs)
    {
        if (crashGroupIdToCrashElementMap == null || crashGroupIdToCrashElementMap.isEmpty())
        {
            return;
        }

        try
        {
            // Only the success of this call matters; a ServerException ends linking and leaves
            // crash names unset.
            getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(mobileAppId);
        } catch (ServerException e)
        {
            logger.severe("Unable to link to crash group dashboards - could not fetch mobile app");
            e.printStackTrace();
            return;
        }

        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setStartTime(new Date(queryStartTimeMs));
        timeRangeSpecifier.setEndTime(new Date(queryEndTimeMs));
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);

        Set<String> crashGroupIds = crashGroupIdToCrashElementMap.keySet();
        EUMEventGroups mobileCrashGroups = null;

        try
        {
            // Any failure here is logged and leaves crash names unset rather than failing the
            // request.
            mobileCrashGroups = getUIServiceLocator().getEUMManager().getEumMobileEventGroups(applicationId, crashGroupIds.toArray(new String[crashGroupIds.size()]), "crash");
        } catch (Exception e)
        {
            logger.severe("Unable to link to crash group dashboards - could not fetch mobile crash groups");
            e.printStackTrace();
        }

        // A null result or null group list means there is nothing to link.
        if (mobileCrashGroups != null && mobileCrashGroups.getGroups() != null)
        {
            for (EUMEventGroupData mobileCrashGroupData : mobileCrashGroups.getGroups())
            {
                // One returned group can list several group ids; each is matched against the map.
                if (mobileCrashGroupData.getGroupIds() != null)
                {
                    for (String groupId : mobileCrashGroupData.getGroupIds())
                    {
                        CrashWaterfallElement crashElement = crashGroupIdToCrashElementMap.get(groupId);
                        if (crashElement != null)
                        {
                            crashElement.crashGroupName = mobileCrashGroupData.getGroupLocation();
                        }
                    }
                }
            }
        }

    }

    /**
     * Copies the record's jagged track array point by point. Two tracks of 3 and 5 points give a
     * [2][] array with rows of length 3 and 5, with x and y going into xRelative and yRelative.
     */
    private MobileTouchPointsTrack[][] parseTouchPointsTracksDTO(MobileTouchPointsRecord mobileTouchPointsRecord)
    {
        // The outer array is sized to the track count, and each inner array to that track's point
        // count.
        MobileTouchPointsTrack[][] mobileTouchPointsTracks = new MobileTouchPointsTrack[mobileTouchPointsRecord.tracks.length][];

        for (int i = 0; i < mobileTouchPointsRecord.tracks.length; i++)
        {
            int trackLength = mobileTouchPointsRecord.tracks[i].length;
            mobileTouchPointsTracks[i] = new MobileTouchPointsTrack[trackLength];

            for (int j = 0; j < trackLength; j++)
            {
                MobileTouchPointsTrack mobileTouchPointsTrack = new MobileTouchPointsTrack();
                mobileTouchPointsTrack.xRelative = mobileTouchPointsRecord.tracks[i][j].x;
                mobileTouchPointsTrack.yRelative = mobileTouchPointsRecord.tracks[i][j].y;
                mobileTouchPointsTracks[i][j] = mobileTouchPointsTrack;
            }
        }

        return mobileTouchPointsTracks;
    }

    /**
     * Returns the raw bytes of one mobile screenshot tile, the target of the tile URLs built in
     * generateScreenshotWaterfallElement. Any failure is logged at WARNING and rethrown as a
     * UiServiceException with a generic user message.
     */
    @Path("getScreenshotTileUrl/{applicationId}/{imageHash}")
    @GET
    @Produces("image/jpeg")
    @Cache(usage = CacheConcurrencyStrategy.READ_ONLY)
    public byte[] getScreenshotTile(
            @PathParam("applicationId") long applicationId,
            @PathParam("imageHash") String imageHash) throws ServerException
    {
        byte[] output = null;
        try
        {
            output = getUIServiceLocator().getEUMCloudManager().fetchMobileScreenshotTile(applicationId, imageHash);
            return output;
        } catch (Exception e)
        {
            logger.log(Level.WARNING, "Could not fetch screenshot for applicationid:" + applicationId + " and tile hash:" + imageHash, e);
            throw new UiServiceException("Could not fetch screenshot for applicationid:" + applicationId + " and tile hash:" + imageHash, "The requested screenshot is not available.", "ui", e, false);
        }
    }

    /**
     * Wraps the application in an AAppViewData, created through an empty anonymous subclass.
     */
    @GET
    @Path("getWebViewData")
    @Produces("application/json")
    public AAppViewData getWebViewData(
            @QueryParam("applicationId") long applicationId)
            throws ServerException
    {
        AAppViewData returnData = new AAppViewData()
        {
        };

        // getApplicationById is inherited; a ServerException from it propagates to the caller.
        Application application = getApplicationById(applicationId);
        returnData.setApplication(application);

        return returnData;
    }

    /**
     * Returns a full-size synthetic screenshot by hash, the target of the screenshot URLs built
     * for synthetic sessions. Failures are logged and raised as a UiServiceException with the
     * ms_syntheticScreenshotNotAvailable string.
     */
    @Path("getSyntheticScreenshot/{applicationId}/{imageHash}")
    @GET
    @Produces("image/jpeg")
    @Cache(usage = CacheConcurrencyStrategy.READ_ONLY)
    public byte[] getScreenshot(
            @PathParam("applicationId") long applicationId,
            @PathParam("imageHash") String imageHash) throws ServerException
    {
        byte[] output = null;
        try
        {
            output = getUIServiceLocator().getEUMCloudManager().fetchScreenshot(applicationId, imageHash);
            return output;
        } catch (Exception e)
        {
            logger.log(Level.WARNING, "Could not fetch screenshot for applicationid:" + applicationId + " and image hash:" + imageHash, e);
            throw new UiServiceException("Could not fetch screenshot for applicationid:" + applicationId + " and image hash:" + imageHash,"ms_syntheticScreenshotNotAvailable", "ui", e, false);
        }
    }

    /**
     * Returns a synthetic screenshot thumbnail for the requested width. The width defaults to 200
     * when omitted, the same width used in the thumbnail URLs this class builds.
     */
    @Path("getSyntheticScreenshotThumbnail/{applicationId}/{imageHash}")
    @GET
    @Produces("image/jpeg")
    @Cache(usage = CacheConcurrencyStrategy.READ_ONLY)
    public byte[] getScreenshotThumbnail(
            @PathParam("applicationId") long applicationId,
            @PathParam("imageHash") String imageHash,
            @DefaultValue("200") @QueryParam("width") int width) throws ServerException
    {
        byte[] output = null;
        try
        {
            output = getUIServiceLocator().getEUMCloudManager().fetchScreenshotThumbnail(applicationId, imageHash, width);
            return output;
        } catch (Exception e)
        {
            logger.log(Level.WARNING, "Could not fetch screenshot thumbnail for applicationid:" + applicationId + " and image hash:" + imageHash + " ", e);
            throw new UiServiceException("Could not fetch screenshot thumbnail for applicationid:" + applicationId + " and image hash:" + imageHash, "ms_syntheticScreenshotNotAvailable", "ui", e, false);
        }
    }

    /**
     * Builds synthetic session details from two searches by measurement id. The first returns up
     * to 60 browser records ordered by eventIndex ascending; the second returns session records,
     * of which the first one returned is used. If either search fails, the failure is logged and
     * rethrown as a UiServiceException.
     */
    @GET
    @Path("getSyntheticSessionDetails/{applicationId}/{synthMeasurementId}")
    @Produces("application/json")
    public EUMSyntheticSessionDetailsData getSyntheticSessionDetails(
            @PathParam("applicationId") long applicationId,
            @PathParam("synthMeasurementId") String synthMeasurementId
    ) throws ServerException
    {
        EumSessionAnalyticsQueryUtil queryUtil = EumSessionAnalyticsQueryUtil.getSessionQueryUtil();
        List<SyntheticBrowserRecord> synthBrowserRecords = null;
        List<SyntheticSessionRecord> syntheticSessionRecords;
        try
        {
            GenericSearchQuery analyticsQuery = queryUtil.convertToGenericQuery(applicationId,
                                                                                "SynthBrowserRecord");
            // Sixty records cap the number of pages listed for one measurement.
            analyticsQuery.setRetSize(60);
            analyticsQuery.addFilterElement(FilterBuilders.termFilterElement("synthMeasurementId",
                                                                             synthMeasurementId));

            // Ascending eventIndex keeps the pages in script order for the page view list.
            SortType sortType = new SortType("eventIndex",
                                             SortOrderEnum.ASC);
            List<SortType> sortedList = new ArrayList<>();
            sortedList.add(sortType);
            analyticsQuery.setSortTypeList(sortedList);

            synthBrowserRecords = queryUtil.findRecords(analyticsQuery,
                                                        SyntheticBrowserRecord.class);

        } catch (Exception e)
        {
            logger.severe("fetchPages - Error encountered when calling getBasePagesOfSyntheticSession on EUMUIAnalyticsUtil");
            e.printStackTrace();
            throw new UiServiceException(
                    "Error occurred. Could not get session details.",
                    e
            );
        }

        try
        {
            GenericSearchQuery sessionRecordQuery = queryUtil.convertToGenericQuery(applicationId,
                                                                                    "SynthSessionRecord");
            sessionRecordQuery.addFilterElement(FilterBuilders.termFilterElement("synthMeasurementId",
                                                                                 synthMeasurementId));


            syntheticSessionRecords = queryUtil
                    .findRecords(sessionRecordQuery,
                                 SyntheticSessionRecord.class);
        } catch (Exception e)
        {
            logger.severe("fetchSessionRecord - Error encountered when calling getSyntheticSessionRecord on AnalyticsSearcher");
            e.printStackTrace();
            throw new UiServiceException(
                    "Error occurred. Could not get session details.",
                    e
            );
        }

        EUMSyntheticSessionDetailsData returnSessionDetailsData = new EUMSyntheticSessionDetailsData();
        // Page views come from the browser records, and the session-wide fields come from the
        // first session record.
        setSyntheticSessionDetailsData(returnSessionDetailsData, synthBrowserRecords, syntheticSessionRecords.get(0), applicationId);

        return returnSessionDetailsData;
    }

    /**
     * Loads one web session record by guid and maps it together with its order info. If nothing
     * matches, this is logged and raised as a UiServiceException.
     */
    @GET
    @Path("getWebSessionDetails/{applicationId}/{sessionId}")
    @Produces("application/json")
    public EUMWebSessionDetailsData getWebSessionDetails(
            @PathParam("applicationId") long applicationId,
            @PathParam("sessionId") String sessionId
    ) throws ServerException
    {
        EumSessionAnalyticsQueryUtil queryUtil = EumSessionAnalyticsQueryUtil.getSessionQueryUtil();

        GenericSearchQuery analyticsQuery = queryUtil.convertToGenericQuery(applicationId,
                                                                            "SessionRecord");
        analyticsQuery.addFilterElement(FilterBuilders.termFilterElement("sessionguid",
                                                                         sessionId));

        // A null result is treated as "not found".
        WebSessionRecord sessionRecord = queryUtil.findRecord(analyticsQuery, WebSessionRecord.class);

        if (sessionRecord == null)
        {
            logger.severe("failed to find session with id "+sessionId);
            throw new UiServiceException("Error occurred. Could not get session details.",true);
        }

        // Order info is looked up from the record's agent id and start time before the mapping.
        EUMSessionOrderInfo sessionOrderInfo = queryUtil.getWebSessionOrderInfo(
                sessionRecord.getAgentId(),
                sessionRecord.getStartTimeMS(),
                applicationId
        );
        EUMWebSessionDetailsData returnSessionDetailsData = new EUMWebSessionDetailsData();

        // The result is non-null here, since both the details and the record are non-null.
        return setWebSessionDetailsData(returnSessionDetailsData, sessionRecord, applicationId, sessionOrderInfo);
    }


    /**
     * Builds session details around a single browser record that has no session, found by client
     * guid. The result has one page view, an empty EUMSessionOrderInfo, and a session duration
     * equal to that page's end user response time, which is null when the metric is missing.
     */
    @GET
    @Path("getWebSessionDetailsForBrowserRecordWithoutSession/{applicationId}/{browserRecordGuid}")
    @Produces("application/json")
    public EUMWebSessionDetailsData getWebSessionDetailsForBrowserRecordWithoutSession(
            @PathParam("applicationId") long applicationId,
            @PathParam("browserRecordGuid") String browserRecordGuid
    ) throws ServerException
    {
        // An absent Optional is logged and raised as a UiServiceException.
        Optional<BrowserRecord> browserRecordOptional =  EumSessionAnalyticsQueryUtil.getSessionQueryUtil().getBrowserRecordByClientGuid(browserRecordGuid, applicationId);

        if (!browserRecordOptional.isPresent())
        {
            logger.severe("failed to find browser record using cguid:"+ browserRecordGuid + " appid:" + applicationId);
            throw new UiServiceException("Error occurred. Could not get session details.", true);
        }

        final BrowserRecord browserRecord = browserRecordOptional.get();
        EUMSessionPageViewData sessionPageViewData = mapToBrowserRumSessionPageViewDto(browserRecord, applicationId);

        EUMWebSessionDetailsData eumWebSessionDetailsData = new EUMWebSessionDetailsData();
        // Each user data collection is copied into a new ArrayList so the five can be passed
        // together as one raw array.
        eumWebSessionDetailsData.userData = EumSessionAnalyticsQueryUtil.convertUserDataToNameValueTuple(
                new List[] {
                        new ArrayList<>(browserRecord.getUserData()),
                        new ArrayList<>(browserRecord.getUserDataLong()),
                        new ArrayList<>(browserRecord.getUserDataBoolean()),
                        new ArrayList<>(browserRecord.getUserDataDouble()),
                        new ArrayList<>(browserRecord.getUserDataDate())
                }
        );
        // A page whose end user response time is 2400 ms reports a session duration of 2400.
        eumWebSessionDetailsData.sessionDuration = sessionPageViewData.eurTime;
        eumWebSessionDetailsData.geoCity = browserRecord.getGeoCity();
        eumWebSessionDetailsData.geoCountry = browserRecord.getGeoCountry();
        eumWebSessionDetailsData.geoRegion = browserRecord.getGeoRegion();
        eumWebSessionDetailsData.ip = browserRecord.getIp();
        eumWebSessionDetailsData.device = browserRecord.getDevice();
        eumWebSessionDetailsData.deviceOS = browserRecord.getDeviceOs();
        eumWebSessionDetailsData.startTime = browserRecord.getClientTime();
        eumWebSessionDetailsData.browser = browserRecord.getBrowser();
        eumWebSessionDetailsData.browserVersion = browserRecord.getBrowserVersion();
        eumWebSessionDetailsData.referrer = browserRecord.getReferrer();
        eumWebSessionDetailsData.sessionOrderInfo = new EUMSessionOrderInfo();
        eumWebSessionDetailsData.geoCarrier = browserRecord.getGeoCarrier();
        // The page view list is an immutable single-element list.
        eumWebSessionDetailsData.pageViews = Collections.singletonList(sessionPageViewData);
        return eumWebSessionDetailsData;
    }

    /**
     * Builds a synthetic page's waterfall. The resource snapshot and the browser record are
     * fetched separately, and a failure of either is only logged; a null snapshot leaves out
     * resources, screenshot and script log elements, and domain data. The session record is then
     * found through the browser record's measurement id, and every element is merged into one
     * TreeSet so WaterfallElement's natural ordering decides the output order.
     */
    @GET
    @Path("getPageViewTimelineForSynthetic/{browserRecordGuid}/{resourceTimingDescriptor}/{applicationId}")
    @Produces("application/json")
    public EUMPageViewDetails getPageViewDetailsForSynthetic(
            @PathParam("browserRecordGuid") String browserRecordGuid,
            @PathParam("resourceTimingDescriptor") String resourceTimingDescriptor,
            @PathParam("applicationId") long applicationId
    ) throws ServerException
    {

        Set<WaterfallElement> sortedWaterfallElements = new TreeSet<>();
        EUMPageViewDetails pageViewDetails = new EUMPageViewDetails();

        SyntheticBrowserRecord record = null;
        EUMCloudEventResTimeSnapshot eumCloudEventResTimeSnapshot = null;

        try
        {
            // A failure leaves the snapshot null, and the rest of the page still builds.
            eumCloudEventResTimeSnapshot = getUIServiceLocator().getEUMManager().getResourceSnapshot(applicationId, resourceTimingDescriptor);
        } catch (Exception e)
        {
            logger.severe("getPageViewDetailsForSynthetic - Error encountered when fetching resource timing for descriptor: " + resourceTimingDescriptor);
            e.printStackTrace();
        }

        EumSessionAnalyticsQueryUtil queryUtil = EumSessionAnalyticsQueryUtil.getSessionQueryUtil();
        try
        {
            GenericSearchQuery analyticsQuery = queryUtil.convertToGenericQuery(applicationId,
                                                                                "SynthBrowserRecord");
            // Only the first record matching the client guid is needed.
            analyticsQuery.setRetSize(1);
            analyticsQuery.addFilterElement(FilterBuilders.termFilterElement("cguid",
                                                                             browserRecordGuid));

            SortType sortType = new SortType("eventIndex",
                                             SortOrderEnum.ASC);
            List<SortType> sortedList = new ArrayList<>();
            sortedList.add(sortType);
            analyticsQuery.setSortTypeList(sortedList);

            record = queryUtil.findRecord(analyticsQuery, SyntheticBrowserRecord.class);
            // Browser metric markers are added as soon as the record is known; a null record adds
            // none.
            addBrowserEventMarkersToWaterfall(sortedWaterfallElements, record);
        } catch (Exception e)
        {
            logger.severe("getPageViewDetailsForSynthetic - Error encountered when fetching browser record. Step 1. Set browser event markers");
            e.printStackTrace();
        }

        SyntheticSessionRecord syntheticSessionRecord;
        try
        {
            GenericSearchQuery analyticsQuery = queryUtil.convertToGenericQuery(applicationId, "SynthSessionRecord");
            // If the browser record lookup failed, record is null and this line throws; the catch
            // below turns that into a UiServiceException.
            analyticsQuery.addFilterElement(
                    FilterBuilders.termFilterElement("synthMeasurementId", record.getSynthMeasurementId()));

            // The hit limit and the start-time range mirror the mobile session query; findRecord
            // then keeps one record.
            analyticsQuery.setRetSize(1000);

            //Just checking the constraint that start time should be greater than a previous time
            analyticsQuery.addFilterElement(FilterBuilders.rangeFilterElement("startTimeMS", new Date(99, 1, 1).getTime(), new Date().getTime()));

            // First matching session record; its script logs feed the page's log elements.
            syntheticSessionRecord = queryUtil.findRecord(analyticsQuery, SyntheticSessionRecord.class);

        } catch (Exception e)
        {
            logger.severe("fetchSessionRecord - Error encountered when calling getSyntheticSessionRecord on AnalyticsSearcher");
            e.printStackTrace();
            throw new UiServiceException(
                    "Error occurred. Could not get session details.",
                    e
            );
        }

        // Screenshot metadata is attached whether or not a snapshot exists, so the page lists
        // screenshots even when its waterfall has no screenshot elements.
        setScreenshotsInPageViewDetails(record, applicationId, pageViewDetails);

        // Collects BTs found on resources; it stays empty when there is no snapshot.
        List<EumBusinessTransaction> bts = new LinkedList<>();
        if (eumCloudEventResTimeSnapshot != null)
        {

            final long[] applicationIds = EUMUIAnalyticsUtil.getVisibleApplicationIds();
            // Resource BTs go into bts, which becomes the child BT list. The range is the one
            // TimeRangeUtil.get30MinsTimeRangeAroundTime builds from the record's timestamp.
            setWaterfallElements(sortedWaterfallElements, eumCloudEventResTimeSnapshot,
                                 TimeRangeUtil.get30MinsTimeRangeAroundTime(record.getTimestamp()),
                                 bts, applicationIds);

            // Script log wall times become offsets from the snapshot's time origin: a log at wall
            // time 5250 with origin 5000 lands at 250.
            long timeOrigin = eumCloudEventResTimeSnapshot.getSummary().getTimeOrigin();
            addScreenshotWaterfallElements(sortedWaterfallElements, pageViewDetails.getScreenshots());
            // Only logs whose event index matches this page are shown.
            addScriptLogsWaterfallElements(
                    sortedWaterfallElements,
                    filterPageLogs(syntheticSessionRecord.getScriptLogs(), record.getEventIndex()),
                    timeOrigin);
        }
        pageViewDetails.setChildBts(bts);

        // Flattens the sorted set into an array in set order and collects the distinct element
        // types.
        WaterfallElement[] waterfallElementsArray = new WaterfallElement[sortedWaterfallElements.size()];
        int counter = 0;
        Set<String> waterfallElementTypes = new HashSet<>();
        Iterator<WaterfallElement> elementsIterator = sortedWaterfallElements.iterator();
        while (elementsIterator.hasNext())
        {
            WaterfallElement entry = elementsIterator.next();
            waterfallElementsArray[counter++] = entry;
            waterfallElementTypes.add(entry.type);
        }
        pageViewDetails.setWaterfallElementTypes(new ArrayList(waterfallElementTypes));
        pageViewDetails.setWaterfallElements(waterfallElementsArray);
        // Does nothing when the snapshot is null.
        setDomainAndResourceData(pageViewDetails, eumCloudEventResTimeSnapshot);

        return pageViewDetails;
    }

    /**
     * Serves an event's report text as a downloadable .txt attachment named after the event id.
     * Any failure, including a non-numeric application id, is logged and rethrown as an
     * InternalServerException.
     */
    @GET
    @Path("/download/{applicationIdAsString}/{eventId}")
    @Produces("text/plain")
    @TSCodeGen(exclude=true)
    public Response download(
            @PathParam("applicationIdAsString") String applicationIdAsString,
            @PathParam("eventId") String eventId
    ) throws ServerException
    {

        try
        {
            // A NumberFormatException for a non-numeric id is caught by the catch below.
            final long applicationId = Long.parseLong(applicationIdAsString);

            EUMEventDetails eventDetails = getUIServiceLocator().getEUMManager().getEventDetails(applicationId, eventId);
            String results = eventDetails.eventReportText;

            // keep the file name from breaking out of the header value
            String safeFileName = eventId.replaceAll("[\\r\\n\"\\\\]", "_");
            // Carriage returns, line feeds, quotes and backslashes are all replaced by
            // underscores, so an id like ab"c becomes ab_c and the header reads attachment;
            // filename="ab_c.txt".
            String attachmentString = "attachment; filename=\""+ safeFileName+".txt\"";
            Response.ResponseBuilder response = Response.ok(results);
            // Content-Disposition with attachment asks the browser to save the text rather than
            // display it.
            response.header("Content-Disposition",attachmentString);
            return response.build();
        } catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error downloading EUM event details", e);
            throw new InternalServerException(e);
        }
    }

    /**
     * Keeps only the logs whose event index equals the page's, and null input gives an empty list.
     * Logs at indexes 0, 1 and 1 filtered for 1 leave two entries, in their original order.
     */
    List<SyntheticScriptLog> filterPageLogs(List<SyntheticScriptLog> logs, long eventIndex)
    {
        LinkedList<SyntheticScriptLog> ret = new LinkedList();
        if(logs == null)
        {
            return ret;
        }
        for(SyntheticScriptLog log: logs)
        {
            if(log.getEventIndex() == eventIndex)
            {
                ret.add(log);
            }
        }
        return ret;
    }

    /**
     * Converts the browser record's screenshot metadata into UI DTOs with image and thumbnail URLs
     * on this service, then sorts them by timestamp. A null list leaves pageViewDetails'
     * screenshots untouched and null entries are skipped; the record itself must be non-null.
     */
    @VisibleForTesting
    void setScreenshotsInPageViewDetails(
            SyntheticBrowserRecord record,
            long applicationId,
            EUMPageViewDetails pageViewDetails
    )
    {
        final List<SyntheticScreenshotMetadata> sScreenshots = record.getScreenshots();
        if(sScreenshots != null)
        {
            LinkedList<EUMSyntheticScreenshotMetadata> screenshots = new LinkedList();
            for (SyntheticScreenshotMetadata sScreenshot : sScreenshots)
            {
                if(sScreenshot != null)
                {
                    final EUMSyntheticScreenshotMetadata screenshot = new EUMSyntheticScreenshotMetadata()
                            .withMimeType(sScreenshot.getMimeType())
                            .withLabel(sScreenshot.getLabel())
                            .withTimestamp(sScreenshot.getTimestamp())
                            .withType(sScreenshot.getType().name())
                            .withUrl("/controller/restui/eumSessionsUiService/getSyntheticScreenshot/" + applicationId + "/" + sScreenshot.getHash())
                            .withThumbnailUrl("/controller/restui/eumSessionsUiService/getSyntheticScreenshotThumbnail/" + applicationId + "/" + sScreenshot.getHash() + "?width=200");

                    screenshots.add(screenshot);
                }
            }
            // Sorted ascending by timestamp; equal objects compare as 0.
            Collections.sort(screenshots, new Comparator<EUMSyntheticScreenshotMetadata>()
            {
                @Override
                public int compare(EUMSyntheticScreenshotMetadata o1, EUMSyntheticScreenshotMetadata o2)
                {
                    if(o1.equals(o2))
                    {
                        return 0;
                    }
                    return o1.getTimestamp() > o2.getTimestamp() ? 1 : -1;
                }
            });

            // Replaces any screenshots already on the page details.
            pageViewDetails.setScreenshots(screenshots);
        }
    }

    /**
     * Builds the waterfall for one real-user page view. Resources come from the resource snapshot
     * when it can be fetched, otherwise from a single base-page resource built from metrics.
     * Browser metric markers, related AJAX and iframe records, and script errors are then added.
     * Direct BTs of the page are attached last and linked to the first element when that element
     * is the page's own resource.
     */
    @GET
    @Path("getPageViewTimeline/{applicationId}/{browserRecordGuid}")
    @Produces("application/json")
    public EUMPageViewDetails getPageViewDetails(
            @PathParam("applicationId") long applicationId,
            @PathParam("browserRecordGuid") String browserRecordGuid
    ) throws ServerException
    {
        EumSessionAnalyticsQueryUtil queryUtil = EumSessionAnalyticsQueryUtil.getSessionQueryUtil();
        // Looked up by client guid within the application; an absent record fails the request.
        Optional<BrowserRecord> recordOptional = queryUtil.getBrowserRecordByClientGuid(browserRecordGuid, applicationId);

        if(!recordOptional.isPresent())
        {
            logger.severe("getPageViewTimeline - Error encountered when fetching record with guid " + browserRecordGuid);
            throw new UiServiceException(
                    "Error occurred. Could not get browser record.",
                    true
            );
        }
        BrowserRecord record = recordOptional.get();

        TreeSet<WaterfallElement> sortedWaterfallElements = new TreeSet<>();

        EUMCloudEventResTimeSnapshot eumCloudEventResTimeSnapshot = null;

        try
        {
            // A failed snapshot fetch is logged and leaves the snapshot null, and the page falls
            // back to the base resource built from metrics.
            eumCloudEventResTimeSnapshot = getUIServiceLocator().getEUMManager().getResourceSnapshot(applicationId, record.getResourceTimingGuid());
        } catch (Exception e)
        {
            logger.severe("getSessionPageViewTimeline - Error encountered when getting browser snapshot ");
            e.printStackTrace();
        }

        final long[] applicationIds = EUMUIAnalyticsUtil.getVisibleApplicationIds();
        // Resource and marker start times share the page's own timeline, and the TreeSet merges
        // them by natural ordering.
        addResourceWaterfallElements(record, sortedWaterfallElements, eumCloudEventResTimeSnapshot, applicationIds);

        addBrowserEventMarkersToWaterfall(sortedWaterfallElements, record);

        List<BrowserRecord> relatedEvents = null;
        try
        {
            GenericSearchQuery analyticsQuery = queryUtil.convertToGenericQuery(applicationId,
                                                                                "BrowserRecord");
            analyticsQuery.setRetSize(60);
            // Related records are the non-virtual pages whose parent guid is this record's guid,
            // at most 60 of them.
            analyticsQuery.addFilterElement(FilterBuilders.notFilterElement(
                    FilterBuilders.termFilterElement("pagetype",
                                                     "VIRTUAL_PAGE")));
            analyticsQuery.addFilterElement(FilterBuilders.termFilterElement("ppguid", record.getGuid()));

            relatedEvents = queryUtil
                    .findRecords(analyticsQuery,
                                 BrowserRecord.class);


        } catch (Exception e)
        {
            logger.severe("getSessionPageViewTimeline - Error encountered when calling getEventsOfPage on EUMUIAnalyticsUtil");
            e.printStackTrace();
        }

        List<EumBusinessTransaction> returnChildBTData = new LinkedList<>();

        // A failed related-record search leaves relatedEvents null, and those elements are simply
        // omitted.
        if(relatedEvents != null)
        {
            setWaterfallElementsFromRelatedRecords(sortedWaterfallElements, relatedEvents, returnChildBTData, record, applicationIds);
        }

        // Script errors without a timestamp are skipped inside.
        addScriptErrorsToWaterfall(record, sortedWaterfallElements);

        EUMPageViewDetails pageViewDetails = new EUMPageViewDetails();
        // Flattens the sorted set into an array in order and collects the distinct types.
        WaterfallElement[] waterfallElementsArray = new WaterfallElement[sortedWaterfallElements.size()];
        int counter = 0;
        Set<String> waterfallElementTypes = new HashSet<>();
        Iterator<WaterfallElement> iteratorLocations = sortedWaterfallElements.iterator();
        while (iteratorLocations.hasNext())
        {
            WaterfallElement entry = iteratorLocations.next();
            waterfallElementsArray[counter++] = entry;
            waterfallElementTypes.add(entry.type);
        }
        pageViewDetails.setWaterfallElementTypes(new ArrayList(waterfallElementTypes));
        pageViewDetails.setWaterfallElements(waterfallElementsArray);
        setDomainAndResourceData(pageViewDetails, eumCloudEventResTimeSnapshot);

        // Direct BTs of the page itself, kept apart from the child BTs gathered from related
        // records.
        final List<EUMBTDataRecord> directBts = record.getBts();
        Map<Long, EumBusinessTransaction> btDataMap = new HashMap<>();
        List<EumBusinessTransaction> btDataList = new LinkedList<>();


        WaterfallElement basePageWaterfallElement = null;

        // The base-page BT is tied to the first element only for base pages and iframes whose
        // first sorted element is a resource; otherwise the BT lookup gets no element.
        if((record.getPageType().equals("BASE_PAGE") || record.getPageType().equals("IFRAME")) && waterfallElementsArray.length > 0
            && waterfallElementsArray[0].type.equals("RESOURCE"))
        {
            // first() of the TreeSet is the same object as waterfallElementsArray[0].
            basePageWaterfallElement = sortedWaterfallElements.first();
        }

        // Direct BTs are tagged BASE_PAGE and given no element at the aggregate step; the element
        // is passed only to the snapshot step.
        EumBusinessTransactionUtil.lookupAggregateBTs(directBts, btDataMap, null, "BASE_PAGE", getUIServiceLocator().getBtService());
        EumBusinessTransactionUtil.lookupSnapshotsAndUpdateBTTimes(
                browserRecordGuid,
                btDataMap,
                btDataList,
                applicationIds,
                TimeRangeUtil.get30MinsTimeRangeAroundTime(record.getTimestamp()),
                basePageWaterfallElement,
                getUIServiceLocator().getRequestSegmentManager(),
                getUIServiceLocator().getBtService()
        );

        pageViewDetails.setDirectBts(btDataList);
        pageViewDetails.setChildBts(returnChildBTData);
        pageViewDetails.setPageUrl(record.getPageUrl());

        return pageViewDetails;
    }

    /**
     * Fills domains, resource type options and response time components from the snapshot; a null
     * snapshot leaves them unset.
     */
    private void setDomainAndResourceData(EUMPageViewDetails pageViewDetails, EUMCloudEventResTimeSnapshot eumCloudEventResTimeSnapshot)
    {
        if (eumCloudEventResTimeSnapshot != null)
        {
            // ResourceTimingData derives the domain and resource type lists from the snapshot.
            ResourceTimingData resourceTimingData = new ResourceTimingData(eumCloudEventResTimeSnapshot);
            pageViewDetails.setDomains(resourceTimingData.getDomains());
            pageViewDetails.setResourceTypes(resourceTimingData.getResourceTypeOptionsList());
            ResponseTimeComponents responseTimeComponents = ResponseTimeComponentsFactory.from(eumCloudEventResTimeSnapshot.getTimingComponent());
            pageViewDetails.setResponseTimeComponents(responseTimeComponents);
        }
    }

    /**
     * Adds one element per snapshot resource, or the base resource built from metrics when there
     * is no snapshot.
     */
    @VisibleForTesting
    void addResourceWaterfallElements(BrowserRecord record
            , SortedSet<WaterfallElement> sortedWaterfallElements
            , EUMCloudEventResTimeSnapshot eumCloudEventResTimeSnapshot, long[] applicationIds)
    {
        if (eumCloudEventResTimeSnapshot != null)
        {
            setWaterfallElements(sortedWaterfallElements, eumCloudEventResTimeSnapshot,
                                 TimeRangeUtil.get30MinsTimeRangeAroundTime(record.getTimestamp()),
                                 null, applicationIds);
        }
        else
        {
            addBaseResourceToWaterfallIfNeeded(record, sortedWaterfallElements);
        }
    }

    /**
     * Builds the page's own resource when no snapshot exists, and only for BASE_PAGE and IFRAME
     * pages. It starts at 0 and lasts first-byte time plus HTML download time, each 0 when
     * missing: 120 and 80 give a 200 ms bar labelled with the page URL.
     */
    private void addBaseResourceToWaterfallIfNeeded(BrowserRecord record, SortedSet<WaterfallElement> sortedWaterfallElements)
    {
        String pageType = record.getPageType();
        if(!"BASE_PAGE".equals(pageType) && !"IFRAME".equals(pageType)) {
            return;
        }
        long firstByteTime = (Long) record.getMetricValue("First Byte Time (ms)").or(0L);
        long htmlDownloadTime = (Long) record.getMetricValue("HTML Download Time (ms)").or(0L);

        ResourceWaterfallElement element = new ResourceWaterfallElement();
        // Starts at offset 0, as the first thing on the page's timeline.
        element.startTime = 0L;
        element.duration = firstByteTime + htmlDownloadTime;
        element.fullUrl = record.getPageUrl();
        element.label = record.getPageUrl();
        element.hasTooltip = false;
        sortedWaterfallElements.add(element);
    }

    /**
     * Adds a SCRIPT_ERROR point for each script error that has a timestamp, offset from the
     * record's timestamp and labelled "message - origin:line". An error at 10350 on a page timed
     * at 10000 lands at 350.
     */
    private void addScriptErrorsToWaterfall(BrowserRecord record, Set<WaterfallElement> sortedWaterfallElements)
    {
        if(record.getScriptErrors()!=null && !record.getScriptErrors().isEmpty())
        {
            for(EUMBrowserScriptErrorData errorData: record.getScriptErrors())
            {
                if(errorData.getTimestamp()==null)
                {
                    continue;
                }
                WaterfallElement waterfallElement = new WaterfallElement();
                waterfallElement.type = "SCRIPT_ERROR";
                waterfallElement.label = errorData.getMessage() +" - " + errorData.getOrigin() + ":"+errorData.getLineNumber();
                waterfallElement.startTime = errorData.getTimestamp() - record.getTimestamp();
                waterfallElement.hasTooltip = true;
                sortedWaterfallElements.add(waterfallElement);
            }
        }
    }

    /**
     * Adds one element per related browser record, typed AJAX, IFRAME or UNKNOWN by page type and
     * timed relative to the parent. A child at 10450 under a parent at 10000 starts at 450 and
     * lasts its end user response time. Each record's BTs are looked up by its own guid and
     * appended to returnChildBTData.
     */
    private void setWaterfallElementsFromRelatedRecords(Set<WaterfallElement> sortedWaterfallElements, List<BrowserRecord> relatedBrowserRecords, List<EumBusinessTransaction> returnChildBTData,BrowserRecord parentRecord, long[] applicationIds)
    {
        for (int i = 0; i < relatedBrowserRecords.size(); i++)
        {
            RelatedRecordWaterfallElement waterfallElement = new RelatedRecordWaterfallElement();
            BrowserRecord relatedRecord = relatedBrowserRecords.get(i);
            // Any page type other than AJAX or IFRAME is typed UNKNOWN.
            String waterfallDataType = "UNKNOWN";
            if (relatedRecord.getPageType().equals("AJAX"))
            {
                waterfallDataType = "AJAX";
                // AJAX elements get a two-entry tooltip of download time and callback time, and
                // either value may be null.
                NameValuePair[] nameValuePairs = new NameValuePair[2];
                nameValuePairs[0] = new NameValuePair("AJAX Response Download Time (ms)", relatedRecord.getMetricValue("AJAX Response Download Time (ms)").orNull());
                nameValuePairs[1] = new NameValuePair("AJAX Callback Execution Time (ms)", relatedRecord.getMetricValue("AJAX Callback Execution Time (ms)").orNull());
                waterfallElement.tooltipData = nameValuePairs;
            } else if (relatedRecord.getPageType().equals("IFRAME"))
            {
                waterfallDataType = "IFRAME";
            }
            waterfallElement.type = waterfallDataType;
            waterfallElement.guid = relatedRecord.getClientGuid();
            waterfallElement.label = relatedRecord.getPageName();
            // Metric values are cast to Long; a missing metric gives null.
            waterfallElement.duration = (Long) relatedRecord.getMetricValue("End User Response Time (ms)").orNull();
            waterfallElement.startTime = relatedRecord.getTimestamp() - parentRecord.getTimestamp();
            waterfallElement.contentSizeBytes = (Long) relatedRecord.getMetricValue("Data Downloaded Before Fully Loaded (bytes)").orNull();
            waterfallElement.fullUrl = relatedRecord.getPageUrl();
            waterfallElement.hasTooltip = true;

            // Each related record gets its own BT map; only the resulting list is shared across
            // records.
            final List<EUMBTDataRecord> directBts = relatedRecord.getBts();
            Map<Long, EumBusinessTransaction> btDataMap = new HashMap<>();

            EumBusinessTransactionUtil.lookupAggregateBTs(directBts, btDataMap, waterfallElement,
                                                          relatedRecord.getPageType(), getUIServiceLocator().getBtService());
            // Snapshots are searched by the related record's guid, within a range built from its
            // own timestamp.
            EumBusinessTransactionUtil.lookupSnapshotsAndUpdateBTTimes(relatedRecord.getGuid(), btDataMap, returnChildBTData,
                                                                       applicationIds,
                                                                       TimeRangeUtil.get30MinsTimeRangeAroundTime(relatedRecord.getTimestamp()),
                                                                       waterfallElement, getUIServiceLocator().getRequestSegmentManager(),
                                                                       getUIServiceLocator().getBtService());

            sortedWaterfallElements.add(waterfallElement);
        }
    }

    /**
     * Adds up to six marker elements from the record's metrics, skipping any metric that is
     * absent. A null record or a null metrics map adds none.
     */
    @VisibleForTesting
    void addBrowserEventMarkersToWaterfall(Set<WaterfallElement> sortedWaterfallElements, BrowserRecordBase record)
    {
        if (record == null || record.getMetrics() == null)
        {
            return;
        }
        addBrowserEventMarkerAsWaterfallElement(sortedWaterfallElements, "First Byte", record.getMetrics().get("First Byte Time (ms)"));
        addBrowserEventMarkerAsWaterfallElement(sortedWaterfallElements, "DOM Ready", record.getMetrics().get("DOM Ready Time (ms)"));
        addBrowserEventMarkerAsWaterfallElement(sortedWaterfallElements, "Start Render", record.getMetrics().get("Start Render Time (ms)"));
        // The Load Event marker is placed at the end user response time metric.
        addBrowserEventMarkerAsWaterfallElement(sortedWaterfallElements, "Load Event", record.getMetrics().get("End User Response Time (ms)"));
        addBrowserEventMarkerAsWaterfallElement(sortedWaterfallElements, "Visually Complete", record.getMetrics().get("Visually Complete Time (ms)"));
        addBrowserEventMarkerAsWaterfallElement(sortedWaterfallElements, "Page Complete", record.getMetrics().get("Page Complete Time (ms)"));
    }

    /**
     * Builds one BROWSER_EVENT marker. A null value means the metric is absent, and a negative
     * value is drawn at 0, so -5 becomes 0.
     */
    private void addBrowserEventMarkerAsWaterfallElement(
            Set<WaterfallElement> sortedWaterfallElements,
            String name,
            Long value
    )
    {
        if (value == null)
        {
            return;
        }
        long startTime = Math.max(0, value);
        WaterfallElement marker = new WaterfallElement();
        marker.type = "BROWSER_EVENT";
        marker.marker = true;
        marker.hasTooltip = false;
        marker.label = name;
        marker.startTime = startTime;
        sortedWaterfallElements.add(marker);
    }

    /**
     * Turns every resource in the snapshot into a ResourceWaterfallElement, resolves its BT ids,
     * links BT snapshots by the resource's client guid, and computes the tooltip timing breakdown.
     */
    private void setWaterfallElements(Set<WaterfallElement> sortedWaterfallElements,
                                      EUMCloudEventResTimeSnapshot snapshot,
                                      TimeRangeSpecifier specifier,
                                      List<EumBusinessTransaction> btDataList,
                                      long[] applicationIds
    )
    {
        for (EUMCloudEventResTimeResource resource : snapshot.getResources())
        {
            // offsetBase becomes the element's start, so resources line up on the snapshot's
            // timeline.
            long startTime = resource.getOffsetBase();
            ResourceWaterfallElement waterfallElement = new ResourceWaterfallElement();
            waterfallElement.domain = resource.getDomain();
            waterfallElement.label = resource.getName();
            waterfallElement.startTime = startTime;
            waterfallElement.duration = resource.getDuration();
            waterfallElement.fullUrl = resource.getUrl();
            waterfallElement.httpStatus = resource.getHttpStatus();
            waterfallElement.domainGroup = resource.getDomainGroup();
            waterfallElement.serverIp = resource.getServerIp();
            waterfallElement.requestHeaders = readHeaders(resource.getRequestHeaders());
            waterfallElement.responseHeaders = readHeaders(resource.getResponseHeaders());
            waterfallElement.contentSizeBytes = resource.getContentSizeBytes();
            waterfallElement.triggeredStatus = resource.getTriggeredStatus();
            waterfallElement.ignoreTriggeredStatus = resource.isIgnoreTriggerStatus();

            EUMCloudEventBTData[] btDataArray = resource.getEumCloudEventBTDataArray();
            Map<Long, EumBusinessTransaction> btDataMap = new HashMap<>();
            if (btDataArray != null)
            {
                // Ids arrive as strings; one that does not parse is logged and skipped without
                // affecting the others.
                for (EUMCloudEventBTData cloudEventBTData : btDataArray)
                {
                    Long btId;
                    try
                    {
                        btId = Long.parseLong(cloudEventBTData.getBtId());
                    } catch (Exception nFE)
                    {
                        nFE.printStackTrace();
                        logger.severe("EumSessionsUiService.setWaterfallElements error casting String bt id to long");
                        continue;
                    }
                    ABusinessTransactionObject businessTransactionObject = null;
                    try
                    {
                        businessTransactionObject = getUIServiceLocator().getBtService().getBusinessTransactionObject(btId);
                        // Only BTs that exist and are not excluded are kept, and lookup errors are
                        // logged and skipped. The cast assumes the returned object is a
                        // BusinessTransaction.
                        if (businessTransactionObject != null && !((BusinessTransaction) businessTransactionObject).isExcluded())
                        {
                            // Each kept BT is tagged BASE_PAGE and carries the application id of
                            // the BT itself.
                            EumBusinessTransaction uiBtData = new EumBusinessTransaction(businessTransactionObject.getName(), "BASE_PAGE", btId, -1L, businessTransactionObject.getApplicationId());
                            btDataMap.put(btId, uiBtData);
                        }
                    }
                    catch (ServerException e)
                    {
                        e.printStackTrace();
                        logger.severe("EumSessionsUiService.setWaterfallElements error looking up business transaction object");
                    }
                }
            }

            // Runs even when no BT was kept, with an empty map, so every resource still goes
            // through the snapshot lookup.
            EumBusinessTransactionUtil.lookupSnapshotsAndUpdateBTTimes(
                    resource.getClientGUID(), btDataMap, btDataList, applicationIds,
                    specifier, waterfallElement, getUIServiceLocator().getRequestSegmentManager(),
                    getUIServiceLocator().getBtService()
            );

            setResourceTimingBreakdown(waterfallElement, resource, true);
            sortedWaterfallElements.add(waterfallElement);
        }
    }

    /**
     * Adds one element per script log, except logs from the ad.rwdclient logger. The label is the
     * severity plus the message's first line, and the full text stays in fullLogMessage: severity
     * WARN with "Timeout\nat step 3" gives the label "[WARN] Timeout". The start is wall time
     * minus timeOrigin.
     */
    @VisibleForTesting
    void addScriptLogsWaterfallElements(
            Set<WaterfallElement> sortedWaterfallElements,
            List<SyntheticScriptLog> scriptLogs,
            long timeOrigin)
    {
        if(scriptLogs != null)
        {
            for (SyntheticScriptLog log : scriptLogs)
            {
                if(log.getLogger().equals("ad.rwdclient"))
                {
                    continue;
                }
                long startTime = log.getWallTime() - timeOrigin;
                ScriptLogWaterfallElement waterfallElement = new ScriptLogWaterfallElement();
                waterfallElement.label = "[" + log.getSeverity() + "] " + log.getMessage().split("\n")[0];
                waterfallElement.fullLogMessage = "[" + log.getSeverity() + "] " + log.getMessage();
                waterfallElement.startTime = startTime;
                waterfallElement.logSeverity = log.getSeverity();
                waterfallElement.loggerName = log.getLogger();
                sortedWaterfallElements.add(waterfallElement);
            }
        }
    }

    /**
     * Adds one screenshot element per metadata entry, with negative timestamps clamped to 0.
     */
    @VisibleForTesting
    void addScreenshotWaterfallElements(
            Set<WaterfallElement> sortedWaterfallElements,
            List<EUMSyntheticScreenshotMetadata> screenshots)
    {
        if (screenshots != null)
        {
            for (EUMSyntheticScreenshotMetadata screenshot : screenshots)
            {
                long startTime = Math.max(0L, screenshot.getTimestamp());
                ScreenshotWaterfallElement waterfallElement = new ScreenshotWaterfallElement();
                waterfallElement.label = screenshot.getLabel();
                waterfallElement.startTime = startTime;
                waterfallElement.fullUrl = screenshot.getUrl();
                waterfallElement.thumbnailUrl = screenshot.getThumbnailUrl();
                waterfallElement.screenshotType = screenshot.getType();
                sortedWaterfallElements.add(waterfallElement);
            }
        }
    }

    /**
     * Converts headers to name-value pairs in the same order. Null stays null, and an empty array
     * gives an empty array.
     */
    private NameValuePair[] readHeaders(EUMCloudEventResTimeHeader[] eumHeaders)
    {
        if (eumHeaders == null)
        {
            return null;
        }

        NameValuePair[] result = new NameValuePair[eumHeaders.length];
        for (int i = 0; i < eumHeaders.length; i++)
        {
            EUMCloudEventResTimeHeader eumHeader = eumHeaders[i];
            result[i] = new NameValuePair(eumHeader.getName(), eumHeader.getValue());
        }
        return result;
    }

    /**
     * Splits a resource's timing into tooltip phases. A value of -1 means a phase was not measured
     * and makes that phase 0. Take fetch 0, DNS 10 to 30, connect 30 to 90 with SSL from 50,
     * request 95 and response 180 to 240. That gives Browser Wait 10, DNS Lookup 20, Initial
     * Connection 20, SSL Handshake 40, Browser Wait 5, Request and Wait 85 and Response 60, which
     * sum to 240.
     */
    private void setResourceTimingBreakdown(ResourceWaterfallElement waterfallElement,
                                            EUMCloudEventResTimeResource resource, boolean isSynthetic)
    {
        List<NameValuePair> tooltipBreakdownList = new LinkedList<>();
        long domainLookupEnd = resource.getDomainLookupEnd();
        long domainLookupStart = resource.getDomainLookupStart();
        long fetchStart = resource.getFetchStart();
        long connectStart = resource.getConnectStart();
        long connectEnd = resource.getConnectEnd();
        long requestStart = resource.getRequestStart();
        long sslStart = resource.getSslStart();
        long responseStart = resource.getResponseStart();
        long responseEnd = resource.getResponseEnd();
        long redirectEnd = resource.getRedirectEnd();
        long redirectStart = resource.getRedirectStart();

        // Any positive SSL start splits the connection phase into initial connection and SSL
        // handshake.
        boolean hasSslTiming = sslStart > 0L;
        // A negative DNS start on non-synthetic data marks the resource as cross-origin, and its
        // phases get an empty breakdown.
        boolean isCrossOrigin = domainLookupStart < 0L && !isSynthetic;

        waterfallElement.crossOrigin = isCrossOrigin;

        if (isCrossOrigin)
        {
            waterfallElement.tooltipBreakdownData = tooltipBreakdownList.toArray(new NameValuePair[tooltipBreakdownList.size()]);
            return;
        }

        // Redirect phases appear only for non-synthetic data with both redirect times measured.
        if (!isSynthetic && redirectEnd > -1 && redirectStart > -1)
        {
            tooltipBreakdownList.add(new NameValuePair("Redirect", redirectEnd - redirectStart));
            long waitTimeAfterRedirect = redirectEnd > -1 ? fetchStart - redirectEnd : 0;
            tooltipBreakdownList.add(new NameValuePair("Browser Wait", waitTimeAfterRedirect));
        }
        // Gaps between phases appear as Browser Wait entries only when they are positive.
        long waitTimeBeforeDNS = fetchStart > -1 ? domainLookupStart - fetchStart : 0;
        if (waitTimeBeforeDNS > 0L)
        {
            tooltipBreakdownList.add(new NameValuePair("Browser Wait", waitTimeBeforeDNS));
        }
        long dnsLookupTime = ((domainLookupEnd > -1) && (domainLookupStart > -1)) ? domainLookupEnd - domainLookupStart : 0;
        // A DNS time of zero or less is shown as Cached instead of a number.
        tooltipBreakdownList.add(new NameValuePair("DNS Lookup", dnsLookupTime <= 0 ? "Cached" : dnsLookupTime));
        long waitTimeBeforeConnection = (domainLookupEnd > -1) ? connectStart - domainLookupEnd : 0;
        if (waitTimeBeforeConnection > 0)
        {
            tooltipBreakdownList.add(new NameValuePair("Browser Wait", waitTimeBeforeConnection));
        }
        // With SSL, the TCP part ends where SSL starts, so connect 30 to 90 with SSL at 50 gives a
        // 20 ms initial connection.
        long initialConnectionEnd = hasSslTiming ? sslStart : connectEnd;
        long tcpConnectionTime = ((connectEnd > -1) && (connectStart > -1)) ? initialConnectionEnd - connectStart : 0;

        if (tcpConnectionTime > 0)
        {
            tooltipBreakdownList.add(new NameValuePair(hasSslTiming ? "Initial Connection" : "TCP Connection", tcpConnectionTime));
        }

        // The handshake runs from SSL start to connect end: 50 to 90 gives 40.
        long sslTime = ((sslStart > 0) && (connectStart > -1)) ? connectEnd - sslStart : 0;
        if (sslTime > 0)
        {
            tooltipBreakdownList.add(new NameValuePair("SSL Handshake", sslTime));
        }

        // The gap from connect end to request start, for example 90 to 95, shows as a 5 ms Browser
        // Wait.
        long waitTimeBeforeRequest = connectEnd > -1 ? requestStart - connectEnd : 0;
        if (waitTimeBeforeRequest > 0)
        {
            tooltipBreakdownList.add(new NameValuePair("Browser Wait", waitTimeBeforeRequest));
        }
        long requestAndWaitTime = (responseStart > -1 && requestStart > -1) ? responseStart - requestStart : 0;
        // As with DNS, a request time of zero or less is labelled Cached.
        tooltipBreakdownList.add(new NameValuePair("Request and Wait", requestAndWaitTime <= 0 ? "Cached" : requestAndWaitTime));

        // Response runs from the first to the last response byte: 180 to 240 gives 60.
        long responseTime = ((responseEnd > -1) && (responseStart > -1)) ? responseEnd - responseStart : 0;
        tooltipBreakdownList.add(new NameValuePair("Response", responseTime));
        waterfallElement.tooltipBreakdownData = tooltipBreakdownList.toArray(new NameValuePair[tooltipBreakdownList.size()]);
    }

    /**
     * Maps a web session record into details: common fields, referrer, carrier, duration from the
     * durationMS metric or from start and end, order info, one page view per distinct browser
     * record in sorted order, and merged user data. Null input returns null. A session without
     * browser records returns early, so it gets neither user data nor a page view list.
     */
    private EUMWebSessionDetailsData setWebSessionDetailsData(
            EUMWebSessionDetailsData sessionDetails,
            WebSessionRecord sessionRecord,
            long applicationId,
            EUMSessionOrderInfo sessionOrderInfo
    )
    {
        if (sessionRecord == null || sessionDetails == null)
        {
            return null;
        }

        setWebSessionCommonProperties(sessionDetails, sessionRecord);
        sessionDetails.referrer = sessionRecord.getReferrer();
        sessionDetails.geoCarrier = sessionRecord.getGeoCarrier();
        setWebSessionDuration(sessionDetails, sessionRecord, "durationMS");
        sessionDetails.sessionOrderInfo = sessionOrderInfo;
        List<EUMSessionPageViewData> pageViews = new LinkedList<>();

        // Records sharing a client guid are merged first, then sorted by BrowserRecord's natural
        // ordering.
        SortedSet<BrowserRecord> sortedBrowserRecords = sortAndRemoveDuplicateBrowserRecords(sessionRecord.getBrowserRecords());

        if (sortedBrowserRecords == null || sortedBrowserRecords.size() == 0)
        {
            return sessionDetails;
        }
        for (BrowserRecord record : sortedBrowserRecords)
        {
            if (record == null)
            {
                continue;
            }
            // Null records are skipped; each remaining record becomes one page view DTO.
            EUMSessionPageViewData pageViewData = mapToBrowserRumSessionPageViewDto(record, applicationId);
            pageViews.add(pageViewData);
        }

        List<EUMSessionDetailsUserDataTuple> allUserData = EumSessionAnalyticsQueryUtil
                .convertUserDataToNameValueTuple(
                        new List[] {
                                new ArrayList<>(sessionRecord.getUserData()),
                                new ArrayList<>(sessionRecord.getUserDataLong()),
                                new ArrayList<>(sessionRecord.getUserDataBoolean()),
                                new ArrayList<>(sessionRecord.getUserDataDouble()),
                                new ArrayList<>(sessionRecord.getUserDataDate())
                        }
                );

        // As in the mobile path, an empty user data list leaves the DTO's field untouched.
        if (!allUserData.isEmpty())
        {
            sessionDetails.userData = allUserData;
        }
        sessionDetails.pageViews = pageViews;

        return sessionDetails;
    }

    /**
     * Three records where two share a client guid come back as two, sorted. Records that compare
     * equal under the natural ordering also collapse into one.
     */
    private SortedSet<BrowserRecord> sortAndRemoveDuplicateBrowserRecords(List<BrowserRecord> originalList)
    {
        List<BrowserRecord> originalListWithoutDuplicateClientGuids = combineBrowserRecordsWithSameClientGuid(originalList);
        SortedSet<BrowserRecord> sortedSet = new TreeSet<>();

        for (BrowserRecord record : originalListWithoutDuplicateClientGuids)
        {
            sortedSet.add(record);
        }
        return sortedSet;
    }

    /*
        We need to avoid adding browser records to the session details page page view list that have both (a) the same clientguid and
        (b) one of them has error type non-null and the other has error type null
        For every clientguid, we combine all of them into a single browser record. If the error type is non-null in one of them,
            we keep the error type and reject the rest of the data (from those with null error type).
    */
    @VisibleForTesting
    List<BrowserRecord> combineBrowserRecordsWithSameClientGuid(List<BrowserRecord> browserRecords)
    {
        // Groups by client guid. Collectors.groupingBy rejects a null key, so a record without a
        // client guid makes this throw. The groups come out in map order, which is not defined,
        // and the caller sorts the result afterwards.
        Map<String, List<BrowserRecord>> browserRecordsByClientGuid = browserRecords.stream().collect(Collectors.groupingBy(BrowserRecordBase::getClientGuid));
        List<BrowserRecord> recordsWithUniqueClientGuids = new ArrayList<>();

        for (List<BrowserRecord> recordsWithSameClientGuid : browserRecordsByClientGuid.values())
        {
            copyPropertiesToFirstBrowserRecord(recordsWithSameClientGuid);
            // Only the first record of each group is kept, carrying whatever error type was copied
            // into it.
            recordsWithUniqueClientGuids.add(recordsWithSameClientGuid.get(0));
        }
        return recordsWithUniqueClientGuids;
    }

    /**
     * Gives the first record of a group the first non-empty error type found among the other
     * records; nothing else is merged. For error types [null, JS, AJAX], the first record gets JS.
     * If none of the others has one, the first record keeps its own.
     */
    private void copyPropertiesToFirstBrowserRecord(List<BrowserRecord> recordsWithSameClientGuid)
    {
        if (recordsWithSameClientGuid.size() == 1)
        {
            return;
        }

        // preserve only one non-null error type, if any error type exists
        BrowserRecord firstRecord = recordsWithSameClientGuid.get(0);

        // Scans from the second record onward; the first non-empty error type wins and the loop
        // stops.
        for(int i=1;i<recordsWithSameClientGuid.size();i++)
        {
            String errorType = recordsWithSameClientGuid.get(i).getErrorType();
            if(errorType == null || errorType.isEmpty())
            {
                continue;
            }
            firstRecord.setErrorType(errorType);
            break;
        }
    }

    /**
     * Fills synthetic session details: common fields, device model, duration from the "Session
     * Duration (ms)" metric or from start and end, visual time, error, status, script exception,
     * logs, result screenshot and page views. A null record or target returns at once.
     */
    @VisibleForTesting
     void setSyntheticSessionDetailsData(
            EUMSyntheticSessionDetailsData sessionDetails,
            List<SyntheticBrowserRecord> browserRecords,
            SyntheticSessionRecord sessionRecord,
            long applicationId
    )
    {
        if (sessionRecord == null || sessionDetails == null)
        {
            return;
        }

        setWebSessionCommonProperties(sessionDetails, sessionRecord);

        sessionDetails.deviceModel = sessionRecord.getDeviceModel();
        setWebSessionDuration(sessionDetails, sessionRecord, "Session Duration (ms)");
        setSessionVisualTime(sessionDetails, sessionRecord);

        // A non-empty failure type wins over the session error: an empty failure type and a
        // session error of "Timeout" give "Timeout" for both failureType and sessionError.
        String errorDesc = !Strings.isNullOrEmpty(sessionRecord.getFailureType()) ? sessionRecord.getFailureType() : sessionRecord.getSessionError();
        sessionDetails.type = sessionRecord.getType();
        sessionDetails.failureType = errorDesc;
        sessionDetails.sessionError = errorDesc;
        sessionDetails.sessionErrorCode = sessionRecord.getSessionErrorCode();
        sessionDetails.scriptExitCode = sessionRecord.getScriptExitCode();
        sessionDetails.jobName = sessionRecord.getSynthJobName();
        sessionDetails.usingDeviceEmulation = sessionRecord.getUsingDeviceEmulation();

        // The script exception is converted only when present; otherwise the field keeps its
        // default.
        if(sessionRecord.getScriptException() != null)
        {
            final SyntheticScriptException ex = sessionRecord.getScriptException();
            EUMSyntheticScriptException scriptException = EUMSyntheticScriptException.fromSyntheticScriptException(ex);

            sessionDetails.scriptException = scriptException;
        }
        List<SyntheticScriptLog> logs = sessionRecord.getScriptLogs();
        List<EUMSyntheticScriptLog> EumSyntheticScriptLogs = new ArrayList<>();
        // Null logs give an empty list, not null.
        if(logs != null)
        {
            for (SyntheticScriptLog log : logs)
            {
                EumSyntheticScriptLogs.add(EUMSyntheticScriptLog.fromSyntheticScriptLog(log));
            }
        }
        sessionDetails.scriptLogs = EumSyntheticScriptLogs;

        // Records without a status fall back to the success flag: true gives OK, false gives
        // FAILED.
        if(sessionRecord.getStatus() == null)
        {
            sessionDetails.status = sessionRecord.isSuccess() ? SyntheticSessionStatus.OK : SyntheticSessionStatus.FAILED;
        } else
        {
            sessionDetails.status = sessionRecord.getStatus();
        }
        // Result screenshot URLs use the same endpoints and the same 200 width as page
        // screenshots.
        final SyntheticScreenshotMetadata sScreenshot = sessionRecord.getSessionResultScreenshot();
        if(sScreenshot != null)
        {
            EUMSyntheticScreenshotMetadata screenshot = new EUMSyntheticScreenshotMetadata()
                    .withMimeType(sScreenshot.getMimeType())
                    .withLabel(sScreenshot.getLabel())
                    .withTimestamp(sScreenshot.getTimestamp())
                    .withType(sScreenshot.getType().name())
                    .withUrl("/controller/restui/eumSessionsUiService/getSyntheticScreenshot/" + applicationId + "/" + sScreenshot.getHash())
                    .withThumbnailUrl("/controller/restui/eumSessionsUiService/getSyntheticScreenshotThumbnail/" + applicationId + "/" + sScreenshot.getHash() + "?width=200");

            sessionDetails.sessionResultScreenshot = screenshot;
        }

        List<EUMSessionPageViewData> pageViews = new LinkedList<>();
        // Without browser records, pageViews is left unset rather than empty.
        if (browserRecords == null || browserRecords.size() == 0)
        {
            return;
        }

        for (SyntheticBrowserRecord record : browserRecords)
        {
            // Records without a page URL are not shown as page views.
            if (record == null || record.getPageUrl() == null)
            {
                continue;
            }
            EUMSessionPageViewData pageViewData = new EUMSessionPageViewData();
            // Common fields come first, including the diagnostic-data id, then the page-specific
            // fields.
            setWebPageViewCommonProperties(pageViewData, record, applicationId);

            pageViewData.pageUrl = record.getPageUrl();
            pageViewData.pageError = record.getPageError();
            pageViewData.pageErrorCode = record.getPageErrorCode();
            pageViewData.pageErrorDetail = record.getPageErrorDetail();
            //Metrics
            pageViewData.vctTime = (Long) record.getMetricValue("Visually Complete Time (ms)").orNull();
            // Both metrics are cast to Long, and missing ones become null; a null error count
            // blocks the warning below.
            pageViewData.numResourceErrors = (Long) record.getMetricValue("Resource Errors per Pageview").orNull();

            // A warning needs the session to treat resource errors as warnings and at least one
            // resource error on the page.
            pageViewData.warningOccurred =
                    sessionRecord.isResourceErrorAsWarning()
                    && pageViewData.numResourceErrors != null
                    && pageViewData.numResourceErrors > 0;

            // A warning on an otherwise successful page is rewritten as RESOURCE_ERROR: 3 errors
            // give "3 resource errors" and 1 gives "1 resource error".
            if(pageViewData.warningOccurred && "NO_FAILURE".equals(pageViewData.pageErrorCode))
            {
                pageViewData.pageError = "Failed to load some resources";
                pageViewData.pageErrorCode = "RESOURCE_ERROR";
                pageViewData.pageErrorDetail =  pageViewData.numResourceErrors
                        + " resource error"+ ((pageViewData.numResourceErrors > 1) ? "s" : "");
            }
            pageViews.add(pageViewData);
        }
        sessionDetails.pageViews = pageViews;
    }

    /**
     * Overridable source of the visible application ids used by the timeline's BT lookups.
     */
    @VisibleForTesting
    long[] getVisibleApplicationIds()
    {
        return EUMUIAnalyticsUtil.getVisibleApplicationIds();
    }

    /**
     * pageType and pageName must be set before setPageViewAddId, which reads both from
     * pageViewData. startTimestamp requires a non-null start time on the record.
     */
    private void setWebPageViewCommonProperties(EUMSessionPageViewData pageViewData, BrowserRecordBase record, Long applicationId)
    {
        pageViewData.guid = record.getGuid();
        pageViewData.pageName = record.getPageName();
        pageViewData.pageType = record.getPageType();
        pageViewData.resourceTimingDescriptor = record.getResourceTimingGuid();
        setPageViewAddId(pageViewData, applicationId);
        pageViewData.startTimestamp = record.getStartTime().getTime();
    }

    /**
     * Real-user page view: the common fields plus experience, error type, resource snapshot flag
     * and end user response time, which is null when the metric is missing.
     */
    private EUMSessionPageViewData mapToBrowserRumSessionPageViewDto(BrowserRecord record, long applicationId)
    {
        EUMSessionPageViewData pageViewData = new EUMSessionPageViewData();
        setWebPageViewCommonProperties(pageViewData, record, applicationId);
        pageViewData.userExperience = record.getPageExperience();
        pageViewData.errorType = record.getErrorType();
        pageViewData.hasResourceSnapshot = record.isHasResourceSnapshot();
        pageViewData.eurTime = (Long) record.getMetricValue("End User Response Time (ms)").orNull();

        return pageViewData;
    }

    /**
     * Reads the session visual time metric. A null metrics map or a non-Long value raises an
     * exception, which is caught and turned into null.
     */
    private void setSessionVisualTime(EUMSyntheticSessionDetailsData sessionDetails, WebSessionRecordBase sessionRecord)
    {
        try
        {
            sessionDetails.sessionVisualTime = (Long) sessionRecord.getMetrics().get("Session Visual Time (ms)");
        } catch (Exception e)
        {
            sessionDetails.sessionVisualTime = null;
        }
    }

    /**
     * Prefers the named metric, and otherwise uses end minus start: a start of 1000 and an end of
     * 61000 give 60000. If either time is missing, the duration is null.
     */
    private void setWebSessionDuration(EUMWebSessionDetailsData sessionDetails, WebSessionRecordBase sessionRecord, String durationPropertyName)
    {
        Long duration = null;

        if (sessionRecord.getMetrics() != null && sessionRecord.getMetrics().get(durationPropertyName) != null)
        {
            duration = (Long) sessionRecord.getMetrics().get(durationPropertyName);
        } else if (sessionRecord.getStartTimeMS() != null && sessionRecord.getEndTimeMS() != null)
        {
            duration = (sessionRecord.getEndTimeMS() - sessionRecord.getStartTimeMS());
        }
        sessionDetails.sessionDuration = duration;
    }

    /**
     * Copies browser, device, location, IP and start time; shared by web and synthetic details.
     */
    private void setWebSessionCommonProperties(EUMWebSessionDetailsData sessionDetails, WebSessionRecordBase sessionRecord)
    {
        sessionDetails.browser = sessionRecord.getBrowser();
        sessionDetails.browserVersion = sessionRecord.getBrowserVersion();
        sessionDetails.device = sessionRecord.getDevice();
        sessionDetails.deviceOS = sessionRecord.getDeviceOs();
        sessionDetails.geoCity = sessionRecord.getGeoCity();
        sessionDetails.geoRegion = sessionRecord.getGeoRegion();
        sessionDetails.geoCountry = sessionRecord.getGeoCountry();
        sessionDetails.ip = sessionRecord.getIp();
        sessionDetails.startTime = sessionRecord.getStartTimeMS();
    }

    /**
     * Resolves the page's cached diagnostic-data id by page type: BASE_PAGE, IFRAME and
     * VIRTUAL_PAGE each query their own diagnostic type. A missing type or name, a negative
     * application id, any other type such as AJAX, or no cached entry all give -1.
     */
    private void setPageViewAddId(EUMSessionPageViewData pageView, long applicationId)
    {
        if(pageView == null)
        {
            return;
        }
        String pageType = pageView.pageType;
        String pageName = pageView.pageName;

        // Missing inputs return -1 without any lookup.
        if(pageType == null || pageName == null || applicationId < 0){
            pageView.pageAddId = -1L;
            return;
        }

        ApplicationDiagnosticData add = null;
        if("BASE_PAGE".equals(pageType))
        {
            add = getUIServiceLocator().getApplicationDiagnosticDataManager().getCachedADD(EntityType.APPLICATION,
                    applicationId,
                    ApplicationDiagnosticDataType.BASE_PAGE,
                    pageName);
        }
        else if("IFRAME".equals(pageType))
        {
            add = getUIServiceLocator().getApplicationDiagnosticDataManager().getCachedADD(EntityType.APPLICATION,
                    applicationId,
                    ApplicationDiagnosticDataType.IFRAME,
                    pageName);
        }
        else if("VIRTUAL_PAGE".equals(pageType))
        {
            add = getUIServiceLocator().getApplicationDiagnosticDataManager().getCachedADD(EntityType.APPLICATION,
                    applicationId,
                    ApplicationDiagnosticDataType.VIRTUAL_PAGE,
                    pageName);
        }

        if(add!= null)
        {
            pageView.pageAddId = add.getId();
        }
        else
        {
            // -1 marks a page view without diagnostic data.
            pageView.pageAddId = -1L;
        }
    }

    /**
     * Replaces the reserved default transaction name with the "All Other Traffic" label. Any other
     * name is returned unchanged, and a null name throws.
     */
    private String getBTName(String btName)
    {
        return btName.equals("_APPDYNAMICS_DEFAULT_TX_") ? "All Other Traffic" : btName;
    }

    /**
     * Sorts a view's screenshot details by timeStamp, ascending; a null list is left alone.
     */
    private void sortMobileScreenshotDetailsList(EUMMobileScreenViewDetailsData mobileSessionScreenView)
    {
        if (null != mobileSessionScreenView.mobileScreenshotDetailsList)
        {
            Collections.sort(mobileSessionScreenView.mobileScreenshotDetailsList, new Comparator<MobileScreenshotDetails>()
            {
                @Override
                public int compare(MobileScreenshotDetails o1, MobileScreenshotDetails o2)
                {
                    return (int) (o1.timeStamp - o2.timeStamp);
                }
            });
        }
    }
}
