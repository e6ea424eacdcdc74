/*
 * Declares the JAX-RS contract for reading a target's events. The base path itself carries a
 * targetId template, so both operations bind targetId from it. One lists events using count and
 * time range query parameters, and the other returns one event's details under the eventId
 * segment.
 */
package com.appdynamics.sim.controller.rest.sam.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path(SamEventsUserService.PATH)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface SamEventsUserService {
    String PATH = "/v2/user/sam/target/{targetId}/events";
    /**
     * DEFAULT_MAX_EVENTS+"" is a compile-time constant expression, "600", which is why it can
     * serve as an annotation value below.
     */
    int DEFAULT_MAX_EVENTS = 600;

    /**
     * Returns up to maxCount events of the given target within the time range.
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    List<SamEventDto> getTargetEvents(@PathParam("targetId") long targetId, @QueryParam("maxCount") @DefaultValue(DEFAULT_MAX_EVENTS+"") int maxCount,
                                                  @QueryParam("timerange") @DefaultValue("last_5_minutes.BEFORE_NOW.-1.-1.5")String timerange);

    @GET
    @Path("/{eventId}/details")
    @Produces({MediaType.APPLICATION_JSON})
    SamEventDetailsDto getTargetEventDetails(@PathParam("targetId") long targetId, @PathParam("eventId") long eventId);
}
