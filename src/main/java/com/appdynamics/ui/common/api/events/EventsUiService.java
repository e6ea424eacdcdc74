/*
 * Declares the JAX-RS resource under "events" for querying the event stream, reading single events
 * and their correlated events, counts and filter metadata, and for deleting, archiving, commenting
 * on and creating events. Every declared method throws ServerException. On each HTTP method, a
 * parameter without an annotation is read from the request body, while @PathParam and @QueryParam
 * parameters come from the URL. A query parameter missing from the request arrives as null for a
 * String and as 0 for a primitive long.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.diagnosticSession.DiagnosticSessionTreeEntry;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EventCounts;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("events")
public interface EventsUiService {
    /**
     * Takes no input and returns the default filter view as JSON.
     */
    @GET
    @Path("getDefaultEventFilterView")
    @Produces(MediaType.APPLICATION_JSON)
    public EventFilterViewData getDefaultEventFilterViewData() throws ServerException;

    /**
     * The JSON body is bound to an EventStreamUiItemQuery.
     */
    @Consumes("application/json")
    @Produces("application/json")
    @POST
    @Path("query")
    public EventStreamUiItemQueryResult getEvents(EventStreamUiItemQuery query) throws ServerException;

    @POST
    @Path("getEventsForSharedWarRoom/query/{widgetGuid}/{token}")
    @Produces("application/json")
    public EventStreamUiItemQueryResult getEventsForSharedWarRoom(TimeRangeSpecifier timeRangeSpec, @PathParam("widgetGuid") String warRoomKey, @PathParam("token") String token) throws ServerException;


    /**
     * Same path shape as the war room call, but under sharedDashboard, with widgetGuid bound
     * directly.
     */
    @POST
    @Path("sharedDashboard/query/{widgetGuid}/{token}")
    @Produces("application/json")
    public EventStreamUiItemQueryResult getEventsForSharedDashboard(TimeRangeSpecifier timeRangeSpec, @PathParam("widgetGuid") String widgetGuid, @PathParam("token") String token) throws ServerException;

    @TSCodeGen(exclude = true)
    public EventStreamUiItemQuery getEventsQuery(EventStreamItemFilter eventStreamItemFilter, TimeRangeSpecifier tr);


    /**
     * The time range comes from the timeRangeString query parameter, as in the other single-event
     * lookups below.
     */
    @GET
    @Path("eventSimulate/{eventId}")
    @Produces("application/json")
    EventSimulationData simulateEvent(@PathParam("eventId") long eventId, @QueryParam("timeRangeString") String timeRange) throws ServerException;

    @GET
    @Path("eventSummary/{eventId}")
    @Produces("application/json")
    EventSummary getEventSummaryById(@PathParam("eventId") long eventId, @QueryParam("timeRangeString") String timeRange) throws ServerException;

    @GET
    @Path("eventDetails/{eventId}")
    @Produces("application/json")
    public EventDetails getEventDetailsById(@PathParam("eventId") long eventId, @QueryParam("timeRangeString") String timeRange) throws ServerException;

    @GET
    @Path("eventFiltersMetaData/{appId}")
    @Produces("application/json")
    EventFiltersMetaData getEventFiltersMetaData(@PathParam("appId") long appId) throws ServerException;

    /**
     * The body is an array of request items, and the reply is a list of item arrays.
     */
    @POST
    @Path("correlatedEvents")
    @Produces("application/json")
    List<EventStreamUiItem[]> getCorrelatedEventsForEventStreamUiItems(CorrelatedEventsUiRequestItem[] correlatedEventsUiRequestItems, @QueryParam("timeRangeString") String timeRange) throws ServerException;

    /**
     * Looks up correlated events by event id in the path.
     */
    @GET
    @Path("correlatedEvents/event/{eventId}")
    @Produces("application/json")
    EventStreamUiItem[] getCorrelatedEventsForEvent(@PathParam("eventId") long eventId, @QueryParam("timeRangeString") String timeRange) throws ServerException;

    /**
     * Same as the event variant, but keyed by request segment id.
     */
    @GET
    @Path("correlatedEvents/rsd/{rsdId}")
    @Produces("application/json")
    EventStreamUiItem[] getCorrelatedEventsForRSD(@PathParam("rsdId") long rsdId, @QueryParam("timeRangeString") String timeRange) throws ServerException;

    /**
     * The scope comes from the body and the application id from the path.
     */
    @POST
    @Path("diagnosticSessionEvents/{appId}")
    @Produces("application/json")
    public DiagnosticSessionTreeEntry[] getDiagnosticSessionEvents(EventQueryScope eventQueryScope, @PathParam("appId") long appId) throws ServerException;

    /**
     * The body is a JSON array of reactor ids.
     */
    @POST
    @Path("getEventReactorById")
    @Produces("application/json")
    EventReactor[] getEventReactorById(long[] eventReactorIds) throws ServerException;

    @POST
    @Path("delete")
    void deleteEvents(EventStreamUiItemQueryById events) throws ServerException;

    /**
     * Takes the same id body as delete, plus a time range in the query string.
     */
    @POST
    @Path("archive")
    void archiveEvents(EventStreamUiItemQueryById events, @QueryParam("timeRangeString") String timeRange) throws ServerException;

    /**
     * The event id travels in the body as a bare number, while the comment text travels in the
     * query string.
     */
    @POST
    @Path("addEventComment")
    @Produces("application/json")
    public UserComment addUserCommentForEvent(long eventId, @QueryParam("commentText") String comment) throws ServerException;

    /**
     * All four inputs are query parameters. entityType binds through the enum's valueOf, and a
     * missing applicationId or entityId arrives as 0.
     */
    @GET
    @Path("eventCounts")
    @Produces("application/json")
    EventCounts getEventCounts(@QueryParam("applicationId") long applicationId,
                               @QueryParam("entityType") EntityType entityType,
                               @QueryParam("entityId") long entityId,
                               @QueryParam("timeRangeString") String timeRangeString) throws ServerException;

    /**
     * Get all events
     * @return array of events
     */
    @GET
    @Path("all")
    @Produces("application/json")
    public EventStreamItemVO[] getAllEvents() throws ServerException;

    /**
     * The node id comes from the query string and the time range from the JSON body.
     */
    @POST
    @Path("agentDiagnosticEvents")
    @Consumes("application/json")
    @Produces("application/json")
    EventSummary[] getAgentDiagnosticEvents(@QueryParam("nodeId") long nodeId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    /**
     * The body is an EventSummary, and the call returns a long.
     */
    @POST
    @Path("createEvent")
    @Produces("application/json")
    public long createEvent(EventSummary eventSummary) throws ServerException;

    /**
     * Takes the application id from the path and returns a String.
     */
    @GET
    @Path("generateTestEvents/{applicationId}")
    @Produces("application/json")
    public String generateTestEvents(@PathParam("applicationId") long applicationId) throws ServerException;
}
