/*
 * Serves the v4 event endpoints for a mobile application under
 * mobileApp/v4/applications/{applicationId}/event. Each public endpoint delegates to a private V3
 * method that does the work. The details path looks up the event summary first and, only if it
 * exists, adds child events correlated by parent id, the event details, the incident for policy
 * events and diagnostic data for matching affected entities. The stream path converts the V3
 * filter and cursor to controller types, queries the UI manager and wraps the result.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.newer;

import com.appdynamics.mobileapp.dto.v1.ApplicationDiagnosticDataV1;
import com.appdynamics.mobileapp.dto.v1.EventDetailsV1;
import com.appdynamics.mobileapp.dto.v1.EventStreamItemV1;
import com.appdynamics.mobileapp.dto.v1.EventStreamQueryResultV1;
import com.appdynamics.mobileapp.dto.v1.EventSummaryV1;
import com.appdynamics.mobileapp.dto.v1.EventTypeV1;
import com.appdynamics.mobileapp.dto.v1.IncidentV1;
import com.appdynamics.mobileapp.dto.v3.EventDetailsResponseV3;
import com.appdynamics.mobileapp.dto.v3.EventStreamFilterCursorV3;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCorrelationKey;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventStreamItem;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryCursor;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryResult;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.apache.http.util.TextUtils;

@Path("mobileApp/v4/applications/{applicationId}/event")
@TSCodeGen(exclude = true)
public class EventMobileUiServiceV4 extends AUiService {

    /**
     * Because this method is private, JAX-RS does not bind its parameter annotations; the values
     * come from getEventDetailsV4. It returns null when no summary exists for the id.
     */
    private EventDetailsResponseV3 getEventDetailsV3(
            @QueryParam("time-range") String timeRangeString,
            @QueryParam("event-id") long eventSummaryId
    ) throws ServerException {
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);
        EventSummary summary = getUIServiceLocator().getEventManager().getEventSummaryById(eventSummaryId, timeRange);
        // Stays null when the summary is missing, which the public endpoint returns unchanged.
        EventDetailsResponseV3 response = null;
        if (summary != null) {
            response = new EventDetailsResponseV3();

            EventStreamItem eventStreamItem = new EventStreamItem(summary);
            response.setEventStreamItem(new EventStreamItemV1(eventStreamItem));

            //get events triggered by this event.
            EventQueryScope scope = new EventQueryScope();
            scope.setArchived(false);

            //at most 600 related events are returned, without pagination.
            scope.setMaxRows(600);

            // The key matches events whose parent event id equals this event's id. The id is
            // written as a decimal string; for example, 42 becomes "42".
            EventCorrelationKey key = new EventCorrelationKey();
            key.setCorrelationType(EventCorrelationType.PARENT_EVENT_ID);
            key.setCorrelationValue(Long.toString(eventSummaryId));

            EventCorrelationKey[] keys = {key};
            scope.setCorrelationKeys(keys);
            // When the time range is null, the scope keeps its own default time range.
            if (timeRange != null) {
                scope.setTimeRange(timeRange);
            }

            EventSummary[] summaries = getUIServiceLocator().getEventManager().getEventSummaries(scope);

            response.setEventSummaries(EventSummaryV1.convert(summaries));

            //get event details; the incident is added only for policy events.
            EventDetails eventDetails = getUIServiceLocator().getEventManager().getEventDetails(eventSummaryId, timeRange);

            if (eventDetails != null) {
                response.setEventDetails(new EventDetailsV1(eventDetails));
            }

            // eventDetails must be non-null here because the incident id is read from it.
            if (eventDetails != null && EventTypeV1.isPolicyEventType(summary.getEventType())) {
                final Incident incident = getUIServiceLocator().getIncidentQueryService().getIncidentById(
                        EventDetailsV1.getIncidentId(eventDetails));
                //fetch the incident with eval states from the incident's start time.
                if (incident != null) {
                    // The first lookup only supplies the start time. The incident that is returned
                    // comes from this second lookup, so its evaluation states begin at the
                    // incident's start.
                    final Incident incidentWithEvalStates = getUIServiceLocator().getIncidentQueryService()
                            .getIncidentByIdAndEvalStateStartTime(
                                    EventDetailsV1.getIncidentId(eventDetails),
                                    incident.getStartTime().getTime()
                            );
                    response.setIncident(new IncidentV1(incidentWithEvalStates));
                }
            }

            //now add the diagnostic data if exists.
            if (eventStreamItem.getEventSummary().getAffectedEntities() != null
                    && !TextUtils.isEmpty(eventStreamItem.getEventSummary().getSubType())) {

                //get diagnostic data for affected entities whose type matches the sub type.
                for (EntityDefinition definition : eventStreamItem.getEventSummary().getAffectedEntities()) {
                    //if I have the right affected entities, lets load diagnostic
                    if (definition.getEntityType().name().equals(eventStreamItem.getEventSummary().getSubType())) {
                        // Each matching entity triggers a lookup, and every non-null result
                        // overwrites the previous one. With several matches, the last entity with
                        // data wins.
                        ApplicationDiagnosticData data =
                                getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDataById(definition.getEntityId());
                        if (data != null) {
                            response.setApplicationDiagnosticData(new ApplicationDiagnosticDataV1(data));
                        }
                    }
                }
            }
        }

        // Holds null, or a response whose optional parts are set only where their lookups
        // succeeded.
        return response;
    }

    /**
     * filterCursor must be non-null because it is dereferenced directly. Its filter and cursor
     * parts may each be null.
     */
    private EventStreamQueryResultV1 getEventStreamItemsV3(
            @PathParam("applicationId") long applicationId,
            EventStreamFilterCursorV3 filterCursor,
            @QueryParam("time-range") String timeRangeString) throws ServerException {
        //parse the time range
        getTimeRangeFromUrlParam(timeRangeString);
        // A missing filter or cursor is passed to getEventStreamItems as null rather than
        // converted.
        EventStreamItemFilter eventStreamItemFilter = (filterCursor.getEventStreamItemFilter() == null) ? null :
                filterCursor.getEventStreamItemFilter().convert();
        EventStreamQueryCursor eventStreamQueryCursor = (filterCursor.getEventStreamQueryCursor() == null) ? null :
                filterCursor.getEventStreamQueryCursor().convert();

        EventStreamQueryResult eventStreamQueryResult =
                getUIServiceLocator().getUIManager().getEventStreamItems(eventStreamItemFilter, eventStreamQueryCursor);
        return new EventStreamQueryResultV1(eventStreamQueryResult);
    }

    /**
     * Takes the time-range and event-id query parameters and returns the V3 response as the v4
     * vendor JSON type.
     */
    @GET
    @Path("eventDetailResponse")
    @Produces("application/vnd.appdynamics-mobile-v4+json")
    public EventDetailsResponseV3 getEventDetailsV4(
            @QueryParam("time-range") String timeRangeString,
            @QueryParam("event-id") long eventSummaryId
    ) throws ServerException {
        return getEventDetailsV3(timeRangeString, eventSummaryId);
    }

    /**
     * The POST body is read into the V3 filter cursor; the time-range query parameter and the path
     * id are passed through.
     */
    @POST
    @Path("eventStreamQueryResult")
    @Produces("application/vnd.appdynamics-mobile-v4+json")
    public EventStreamQueryResultV1 getEventStreamItemsV4(
            @PathParam("applicationId") long applicationId,
            EventStreamFilterCursorV3 filterCursor,
            @QueryParam("time-range") String timeRangeString) throws ServerException {
        return getEventStreamItemsV3(applicationId, filterCursor, timeRangeString);
    }
}
