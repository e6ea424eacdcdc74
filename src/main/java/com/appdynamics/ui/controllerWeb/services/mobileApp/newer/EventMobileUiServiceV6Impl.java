/*
 * Exposes the event details and event stream endpoints for both v6 and v7 through a single class.
 * The path template's regex admits only "v6" or "v7" as the version segment. Each endpoint returns
 * either media type and passes its arguments unchanged to the inherited V5 implementation.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.newer;

import com.appdynamics.mobileapp.dto.v5.EventDetailsResponseV5;
import com.appdynamics.mobileapp.dto.v5.EventStreamFilterCursorV5;
import com.appdynamics.mobileapp.dto.v5.EventStreamQueryResultV5;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.services.mobileApp.v5.EventMobileUiServiceV5;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@Path("mobileApp/{versions:v6|v7}/applications/{applicationId}/event")
@TSCodeGen(exclude = true)
public class EventMobileUiServiceV6Impl extends EventMobileUiServiceV5 {
    /**
     * Adds the request-segment-id query parameter and passes it through to the V5 details method.
     */
    @GET
    @Path("eventDetailResponse")
    @Produces({"application/vnd.appdynamics-mobile-v6+json", "application/vnd.appdynamics-mobile-v7+json"})
    public EventDetailsResponseV5 getEventDetailsV6(
            @QueryParam("time-range") String timeRangeString,
            @QueryParam("event-id") long eventSummaryId,
            @QueryParam("request-segment-id") long requestSegmentId
    ) throws ServerException {
        return super.getEventDetailsV5(timeRangeString, eventSummaryId, requestSegmentId);
    }

    /**
     * Uses the V5 filter cursor and result types, so v6 and v7 clients get the V5 stream format.
     */
    @POST
    @Path("eventStreamQueryResult")
    @Produces({"application/vnd.appdynamics-mobile-v6+json", "application/vnd.appdynamics-mobile-v7+json"})
    public EventStreamQueryResultV5 getEventStreamItemsV6(
            @PathParam("applicationId") long applicationId,
            EventStreamFilterCursorV5 filterCursor,
            @QueryParam("time-range") String timeRangeString) throws ServerException {
        return super.getEventStreamItemsV5(applicationId, filterCursor, timeRangeString);
    }
}
