/*
 * Implements the UI event service on top of managers fetched from the inherited UI service
 * locator. Stream queries go through queryEvents, which turns the event summaries and request
 * segment data (snapshots) of the event stream into EventStreamUiItems, while correlation,
 * diagnostic-session and listing methods build an EventQueryScope and call the event manager
 * directly. Shared war rooms and dashboards are opened by security token and refused with
 * PermissionException when the token does not match. Time ranges arriving as URL strings are
 * turned into TimeRangeSpecifiers by getTimeRangeFromUrlParam before each manager call, and
 * comments are stamped with the current user and time.
 */
package com.appdynamics.ui.common.impl.events;

import com.appdynamics.ui.common.api.diagnosticSession.DiagnosticSessionTreeEntry;
import com.appdynamics.ui.common.api.diagnosticSession.DiagnosticSessionTreeEntryType;
import com.appdynamics.ui.common.api.events.CorrelatedEventsUiRequestItem;
import com.appdynamics.ui.common.api.events.EventFilterViewData;
import com.appdynamics.ui.common.api.events.EventFiltersMetaData;
import com.appdynamics.ui.common.api.events.EventSimulationData;
import com.appdynamics.ui.common.api.events.EventStreamItemVO;
import com.appdynamics.ui.common.api.events.EventStreamUiItem;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQuery;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQueryById;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQueryResult;
import com.appdynamics.ui.common.api.events.EventStreamUiItemType;
import com.appdynamics.ui.common.api.events.EventsUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCounts;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.EventStreamItem;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryCursor;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryResult;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.EventListWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoom;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The event stream of the UI: events and transaction snapshots of applications, of shared
 * dashboards and war rooms, their correlations, counts and comments, and diagnostic sessions.
 */
public class EventsUiServiceImpl extends AUiService implements EventsUiService {

    /**
     * Fixed text for the comment archiveEvents attaches; every archive call uses this same text.
     */
    private static final String ARCHIVE_COMMENT = "Archived";
    /**
     * Row cap for both correlation lookups; getCorrelatedEventsForEvent can return 99 when the
     * source event is among the 100 rows and is dropped.
     */
    private static final int MAX_CORRELATED_EVENTS = 100;
    /**
     * Row cap for getAllEvents, so the event manager is asked for at most 600 summaries.
     */
    private static final int MAX_ALL_EVENTS = 600;

    @Override
    public EventFilterViewData getDefaultEventFilterViewData() throws ServerException {
        Account account = getCurrentAccount();
        boolean syntheticEnabled = getUIServiceLocator().getEUMCloudManager().isSyntheticSupported(false);
        // A missing account counts as not licensed for EUM instead of raising a
        // NullPointerException.
        boolean mobileEnabled = account != null && account.isLicensedForEum();
        // The network-visibility flag is the result of checking NETVIZ_AGENT_CONFIGURATION on the
        // account entity for the current user.
        boolean npmEnabled = getUIServiceLocator().getPermissionsManager().checkPermission(
                new EntityDefinition(EntityType.ACCOUNT), PermissionAction.NETVIZ_AGENT_CONFIGURATION, false);
        return new EventFilterViewData(syntheticEnabled, mobileEnabled, npmEnabled);
    }

    @Override
    public EventStreamUiItemQueryResult getEvents(EventStreamUiItemQuery query) throws ServerException {
        // Passes the client's filter and cursor on unchanged; all conversion happens in
        // queryEvents.
        return queryEvents(query.getEventStreamItemFilter(), query.getQueryCursor());
    }

    private EventStreamUiItemQueryResult queryEvents(EventStreamItemFilter filter, EventStreamQueryCursor cursor) throws ServerException {
        EventStreamQueryResult result = getUIServiceLocator().getUIManager().getEventStreamItems(filter, cursor);
        EventStreamUiItemQueryResult uiResult = new EventStreamUiItemQueryResult();
        List<EventStreamUiItem> items = new ArrayList<EventStreamUiItem>();
        // A null result or null item list yields an empty array rather than null.
        if (result != null && result.getItems() != null) {
            for (EventStreamItem item : result.getItems()) {
                // A summary wins when an item carries both kinds of data, and items with neither
                // are dropped, so the output can be shorter than the input.
                if (item.getEventSummary() != null) {
                    items.add(new EventStreamUiItem(item.getEventSummary()));
                } else if (item.getRequestSegmentData() != null) {
                    items.add(new EventStreamUiItem(item.getRequestSegmentData()));
                }
            }
        }
        uiResult.setEventStreamUiItems(items.toArray(new EventStreamUiItem[items.size()]));
        // The next-page cursor is copied from the manager's result, or null when no result came
        // back.
        uiResult.setQueryCursor(result == null ? null : result.getCursor());
        return uiResult;
    }

    /**
     * The events of a war room shared by token; the token must be the war room's.
     */
    @Override
    public EventStreamUiItemQueryResult getEventsForSharedWarRoom(TimeRangeSpecifier timeRangeSpec, String warRoomKey, String token)
            throws ServerException {
        // The war room is found by token first and then its key is compared, so a valid token for
        // a different war room is refused the same way as an unknown token.
        WarRoom warRoom = getUIServiceLocator().getWarRoomManager().getWarRoomBySecurityToken(token);
        if (warRoom == null || !warRoomKey.equals(warRoom.getWarRoomKey())) {
            throw new PermissionException("The token does not open war room " + warRoomKey);
        }
        EventStreamItemFilter filter = new EventStreamItemFilter();
        // Scopes the query to the war room's single application and its key as guid, and passes a
        // null cursor.
        filter.setApplicationIds(new long[] {warRoom.getApplicationId()});
        filter.setGuid(warRoomKey);
        filter.setTimeRange(timeRangeSpec);
        return queryEvents(filter, null);
    }

    /**
     * The events of an event list widget of a dashboard shared by token.
     */
    @Override
    public EventStreamUiItemQueryResult getEventsForSharedDashboard(TimeRangeSpecifier timeRangeSpec, String widgetGuid, String token)
            throws ServerException {
        // The widgets of the dashboard found by the token are scanned for an EventListWidget with
        // the requested guid; a widget of another type with the same guid does not count.
        CustomDashboardV2 dashboard = getUIServiceLocator().getCustomDashboardService().getDashboardByToken2(token);
        if (dashboard != null && dashboard.getWidgets() != null) {
            for (Widget widget : dashboard.getWidgets()) {
                if (widget instanceof EventListWidget && widgetGuid.equals(widget.getGuid())) {
                    EventStreamItemFilter filter = ((EventListWidget) widget).getEventFilter();
                    // Sets the caller's time range on the filter object returned by the widget
                    // itself, not on a copy made here.
                    filter.setTimeRange(timeRangeSpec);
                    return queryEvents(filter, null);
                }
            }
        }
        // Reached when the token finds no dashboard, the dashboard has no widgets or no event list
        // widget matches, all reported with the same exception.
        throw new PermissionException("The shared dashboard has no event list widget " + widgetGuid);
    }

    @Override
    public EventStreamUiItemQuery getEventsQuery(EventStreamItemFilter eventStreamItemFilter, TimeRangeSpecifier tr) {
        // Mutates the caller's filter, so the query returned holds that same object with its time
        // range replaced.
        eventStreamItemFilter.setTimeRange(tr);
        EventStreamUiItemQuery query = new EventStreamUiItemQuery();
        query.setEventStreamItemFilter(eventStreamItemFilter);
        return query;
    }

    @Override
    public EventSimulationData simulateEvent(long eventId, String timeRange) throws ServerException {
        // The time range arrives as a URL-parameter string and is converted before the manager
        // call, as in the two lookups below.
        return new EventSimulationData(getUIServiceLocator().getEventManager().simulateEvent(eventId,
                getTimeRangeFromUrlParam(timeRange)));
    }

    @Override
    public EventSummary getEventSummaryById(long eventId, String timeRange) throws ServerException {
        return getUIServiceLocator().getEventManager().getEventSummaryById(eventId, getTimeRangeFromUrlParam(timeRange));
    }

    @Override
    public EventDetails getEventDetailsById(long eventId, String timeRange) throws ServerException {
        return getUIServiceLocator().getEventManager().getEventDetails(eventId, getTimeRangeFromUrlParam(timeRange));
    }

    /**
     * What the event filters of an application offer: its errors, health rules, business
     * transactions, tiers and nodes.
     */
    @Override
    public EventFiltersMetaData getEventFiltersMetaData(long appId) throws ServerException {
        // The manager returns untyped objects; only BusinessTransaction instances are kept and the
        // rest are skipped.
        List<BusinessTransaction> bts = new ArrayList<BusinessTransaction>();
        for (Object bto : getUIServiceLocator().getBusinessTransactionManager().getBusinessTransactionObjects(appId)) {
            if (bto instanceof BusinessTransaction) {
                bts.add((BusinessTransaction) bto);
            }
        }
        ApplicationComponent[] components = getUIServiceLocator().getApplicationComponentManager().getAllApplicationComponents(appId);
        ApplicationComponentNode[] nodes = getUIServiceLocator().getApplicationComponentManager()
                .getApplicationComponentNodesByApplicationId(appId);
        // Only ERROR-type diagnostic data of the application is offered, and nodes are passed
        // before components to match the EventFiltersMetaData constructor.
        return new EventFiltersMetaData(
                getUIServiceLocator().getApplicationDiagnosticDataManager().getADDsForApplication(appId, ApplicationDiagnosticDataType.ERROR),
                getUIServiceLocator().getPolicyManager().getAllPoliciesForApplication(appId),
                bts.toArray(new BusinessTransaction[bts.size()]), nodes, components);
    }

    @Override
    public List<EventStreamUiItem[]> getCorrelatedEventsForEventStreamUiItems(CorrelatedEventsUiRequestItem[] items, String timeRange)
            throws ServerException {
        List<EventStreamUiItem[]> result = new ArrayList<EventStreamUiItem[]>();
        // One array per request item, in the same order, so results match requests by position;
        // any item not typed EVENT is looked up as a snapshot id.
        for (CorrelatedEventsUiRequestItem item : items) {
            result.add(item.getType() == EventStreamUiItemType.EVENT ? getCorrelatedEventsForEvent(item.getId(), timeRange)
                    : getCorrelatedEventsForRSD(item.getId(), timeRange));
        }
        return result;
    }

    /**
     * The other events that share a correlation key with the event.
     */
    @Override
    public EventStreamUiItem[] getCorrelatedEventsForEvent(long eventId, String timeRange) throws ServerException {
        // Parsed once and used both to load the event and to bound the correlation query.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRange);
        EventSummary event = getUIServiceLocator().getEventManager().getEventSummaryById(eventId, timeRangeSpecifier);
        // An unknown event or one without correlation keys yields an empty array, not null, and
        // skips the second query.
        if (event == null || event.getCorrelationKeys() == null || event.getCorrelationKeys().length == 0) {
            return new EventStreamUiItem[0];
        }
        EventQueryScope scope = new EventQueryScope();
        scope.setCorrelationKeys(event.getCorrelationKeys());
        scope.setTimeRange(timeRangeSpecifier);
        scope.setMaxRows(MAX_CORRELATED_EVENTS);
        List<EventStreamUiItem> correlated = new ArrayList<EventStreamUiItem>();
        for (EventSummary summary : getUIServiceLocator().getEventManager().getEventSummaries(scope)) {
            // The source event shares its own keys, so it is dropped by id; for example, with keys
            // shared by events 7, 8 and 9, asking for 8 returns 7 and 9.
            if (summary.getId() != eventId) {
                correlated.add(new EventStreamUiItem(summary));
            }
        }
        return correlated.toArray(new EventStreamUiItem[correlated.size()]);
    }

    /**
     * The events raised for the request the snapshot belongs to.
     */
    @Override
    public EventStreamUiItem[] getCorrelatedEventsForRSD(long rsdId, String timeRange) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRange);
        RequestSegmentData rsd = getUIServiceLocator().getRequestSegmentManager().getRequestSegmentDataById(rsdId, timeRangeSpecifier);
        // Without a snapshot or its request guid there is nothing to match, so an empty array
        // comes back.
        if (rsd == null || rsd.getRequestGUID() == null) {
            return new EventStreamUiItem[0];
        }
        EventQueryScope scope = new EventQueryScope();
        // Events are matched on the snapshot's request guid rather than on correlation keys.
        scope.setGuid(rsd.getRequestGUID());
        scope.setTimeRange(timeRangeSpecifier);
        scope.setMaxRows(MAX_CORRELATED_EVENTS);
        EventSummary[] events = getUIServiceLocator().getEventManager().getEventSummaries(scope);
        // A null array from the manager becomes an empty result.
        EventStreamUiItem[] items = new EventStreamUiItem[events == null ? 0 : events.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new EventStreamUiItem(events[i]);
        }
        return items;
    }

    /**
     * The diagnostic sessions the scope finds, each with the snapshots taken in it.
     */
    @Override
    public DiagnosticSessionTreeEntry[] getDiagnosticSessionEvents(EventQueryScope eventQueryScope, long appId) throws ServerException {
        // The caller's scope alone selects the sessions; appId is not added to it and only fills
        // the entries and bounds the snapshot lookup.
        EventSummary[] sessions = getUIServiceLocator().getEventManager().getEventSummaries(eventQueryScope);
        if (sessions == null) {
            return new DiagnosticSessionTreeEntry[0];
        }
        DiagnosticSessionTreeEntry[] entries = new DiagnosticSessionTreeEntry[sessions.length];
        for (int i = 0; i < sessions.length; i++) {
            DiagnosticSessionTreeEntry entry = new DiagnosticSessionTreeEntry(sessions[i]);
            // The entry id is the session's numeric event id as a string.
            entry.setId(String.valueOf(sessions[i].getId()));
            entry.setApplicationId(appId);
            // One snapshot query per session, so n sessions cost up to n + 1 manager calls.
            entry.setChildren(getSnapshotsOfSession(sessions[i].getGuid(), appId, eventQueryScope.getTimeRange()));
            entries[i] = entry;
        }
        return entries;
    }

    private DiagnosticSessionTreeEntry[] getSnapshotsOfSession(String sessionGuid, long appId, TimeRangeSpecifier timeRange)
            throws ServerException {
        // A session without a guid cannot be matched to snapshots, so it gets no children.
        if (sessionGuid == null) {
            return new DiagnosticSessionTreeEntry[0];
        }
        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
        // Snapshots are filtered by this session's guid, the application and the same time range
        // as the session query.
        filter.setDiagnosticSessionGuid(new String[] {sessionGuid});
        filter.setApplicationIds(new long[] {appId});
        filter.setRangeSpecifier(timeRange);
        RequestSegmentData[] snapshots = getUIServiceLocator().getRequestSegmentManager().getRequestSegments(filter);
        DiagnosticSessionTreeEntry[] children = new DiagnosticSessionTreeEntry[snapshots == null ? 0 : snapshots.length];
        for (int i = 0; i < children.length; i++) {
            RequestSegmentData snapshot = snapshots[i];
            // Snapshot entries are built without an event summary, marked REQUEST_SEGMENT_DATA and
            // carry the session guid as their guid.
            DiagnosticSessionTreeEntry child = new DiagnosticSessionTreeEntry(null);
            child.setEntryType(DiagnosticSessionTreeEntryType.REQUEST_SEGMENT_DATA);
            child.setId(String.valueOf(snapshot.getId()));
            child.setGuid(sessionGuid);
            child.setRequestGUID(snapshot.getRequestGUID());
            // The application id comes from the snapshot itself, not from the appId argument.
            child.setApplicationId(snapshot.getApplicationId());
            child.setTimeInMillisec(snapshot.getServerStartTime());
            child.setRsdExecutionTimeMilliSec(snapshot.getTimeTakenInMilliSecs());
            child.setRsdUserExperience(snapshot.getUserExperience());
            children[i] = child;
        }
        return children;
    }

    @Override
    public EventReactor[] getEventReactorById(long[] eventReactorIds) throws ServerException {
        return getUIServiceLocator().getEventReactorManager().getEventReactorById(eventReactorIds);
    }

    @Override
    public void deleteEvents(EventStreamUiItemQueryById events) throws ServerException {
        // Events and snapshots are deleted in separate calls, each made only when its id array is
        // non-empty; the second argument is passed as null in both.
        if (events.getEventIds() != null && events.getEventIds().length > 0) {
            getUIServiceLocator().getEventManager().deleteEvents(events.getEventIds(), null);
        }
        if (events.getRsdIds() != null && events.getRsdIds().length > 0) {
            getUIServiceLocator().getRequestSegmentManager().deleteRequestByIdsTRS(events.getRsdIds(), null);
        }
    }

    /**
     * Archives events and snapshots by commenting them, which keeps them past the purge.
     */
    @Override
    public void archiveEvents(EventStreamUiItemQueryById events, String timeRange) throws ServerException {
        // One comment object is built once and passed for every event and snapshot in the batch.
        UserComment comment = newComment(ARCHIVE_COMMENT);
        if (events.getEventIds() != null && events.getEventIds().length > 0) {
            getUIServiceLocator().getEventManager().addEventComments(events.getEventIds(), comment);
        }
        if (events.getRsdIds() != null && events.getRsdIds().length > 0) {
            // Snapshots need their guids and the parsed time range besides their ids; rsdGuids is
            // passed as given, so it must line up with rsdIds.
            getUIServiceLocator().getRequestSegmentManager().addRequestCommentBatchSingleCommentTRS(events.getRsdIds(),
                    events.getRsdGuids(), comment, getTimeRangeFromUrlParam(timeRange));
        }
    }

    @Override
    public UserComment addUserCommentForEvent(long eventId, String comment) throws ServerException {
        return getUIServiceLocator().getEventManager().addEventComment(eventId, newComment(comment));
    }

    private UserComment newComment(String text) throws ServerException {
        UserComment comment = new UserComment();
        comment.setComment(text);
        // The author is the current user's name and the creation time is the moment the comment is
        // built.
        comment.setCreatedBy(getCurrentUser().getName());
        comment.setCreatedOn(new Date());
        return comment;
    }

    @Override
    public EventCounts getEventCounts(long applicationId, EntityType entityType, long entityId, String timeRangeString)
            throws ServerException {
        // The entity type and id are wrapped into an EntityDefinition and the range string is
        // parsed before the counts are fetched.
        return getUIServiceLocator().getEventManager().getEventCounts(applicationId, new EntityDefinition(entityType, entityId),
                getTimeRangeFromUrlParam(timeRangeString));
    }

    /**
     * The latest events of the account over the default time range.
     */
    @Override
    public EventStreamItemVO[] getAllEvents() throws ServerException {
        EventQueryScope scope = new EventQueryScope();
        // Only the default time range and the 600-row cap narrow this scope; no application or
        // entity is set.
        scope.setTimeRange(TimeRangeUtil.getDefaultTimeRange());
        scope.setMaxRows(MAX_ALL_EVENTS);
        EventSummary[] events = getUIServiceLocator().getEventManager().getEventSummaries(scope);
        EventStreamItemVO[] result = new EventStreamItemVO[events == null ? 0 : events.length];
        for (int i = 0; i < result.length; i++) {
            // Each summary goes through EventStreamUiItem so that item's getters supply the values
            // copied into the flat value object.
            EventStreamUiItem item = new EventStreamUiItem(events[i]);
            EventStreamItemVO vo = new EventStreamItemVO();
            vo.setId(item.getId());
            vo.setEventType(item.getEventType());
            vo.setSeverity(item.getSeverity());
            vo.setSummary(item.getSummary());
            vo.setTime(item.getTime());
            vo.setApplicationId(item.getApplicationId());
            result[i] = vo;
        }
        return result;
    }

    @Override
    public EventSummary[] getAgentDiagnosticEvents(long nodeId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        EventQueryScope scope = new EventQueryScope();
        // Restricted to AGENT_DIAGNOSTICS events affecting the one node, with no row cap set here.
        scope.setAffectedEntities(new EntityDefinition[] {new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId)});
        scope.setEventTypes(new EventType[] {EventType.AGENT_DIAGNOSTICS});
        scope.setTimeRange(timeRangeSpecifier);
        return getUIServiceLocator().getEventManager().getEventSummaries(scope);
    }

    /**
     * Creates the event for the entity that triggered it, or for the account.
     */
    @Override
    public long createEvent(EventSummary eventSummary) throws ServerException {
        // Without a triggered entity the event is owned by the current account, which then must be
        // present.
        EntityDefinition owner = eventSummary.getTriggeredEntity() != null ? eventSummary.getTriggeredEntity()
                : new EntityDefinition(EntityType.ACCOUNT, getCurrentAccount().getId());
        // A missing event time is filled with the current time, changing the caller's summary
        // object in place.
        if (eventSummary.getEventTime() == null) {
            eventSummary.setEventTime(new Date());
        }
        // The details are always a new empty EventDetails, and the id returned is the one the
        // manager assigns.
        return getUIServiceLocator().getEventManager().createEvent(new EventOwner(owner.getEntityType(), owner.getEntityId()),
                eventSummary, new EventDetails());
    }

    /**
     * Creates one custom event of each severity for the application, to try out the event views.
     */
    @Override
    public String generateTestEvents(long applicationId) throws ServerException {
        // Three severities give three events; for example, created ids 41, 42 and 43 produce the
        // message "Created test events 41 42 43".
        NotificationSeverity[] severities = {NotificationSeverity.INFO, NotificationSeverity.WARN, NotificationSeverity.ERROR};
        EntityDefinition application = new EntityDefinition(EntityType.APPLICATION, applicationId);
        StringBuilder created = new StringBuilder("Created test events");
        for (NotificationSeverity severity : severities) {
            EventSummary summary = new EventSummary();
            summary.setEventType(EventType.CUSTOM);
            summary.setSeverity(severity);
            summary.setEventSummary("Test event (" + severity + ")");
            summary.setEventTime(new Date());
            summary.setAffectedEntities(new EntityDefinition[] {application});
            // The application is both the affected and the triggering entity, and also the owner
            // passed to createCustomEvent.
            summary.setTriggeredEntity(application);
            long id = getUIServiceLocator().getEventManager().createCustomEvent(
                    new EventOwner(EntityType.APPLICATION, applicationId), summary, new EventDetails());
            // Appends each created id after a space to build the message returned to the caller.
            created.append(' ').append(id);
        }
        return created.toString();
    }
}
