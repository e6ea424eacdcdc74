package com.appdynamics.sim.controller.rest.impl.sam.events;

import com.appdynamics.sim.controller.rest.sam.events.SamEventDetailsDto;
import com.appdynamics.sim.controller.rest.sam.events.SamEventDto;
import com.appdynamics.sim.controller.rest.sam.events.SamEventsUserService;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The events of the service availability checks of a target. The controller keeps no such
 * events, so a target has none and no event's details are found.
 */
@Singleton
public class SamEventsUserResource implements SamEventsUserService {

    @Override
    public List<SamEventDto> getTargetEvents(long targetId, int maxCount, String timerange) {
        return new ArrayList<>();
    }

    @Override
    public SamEventDetailsDto getTargetEventDetails(long targetId, long eventId) {
        throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND)
                .entity("No event " + eventId + " of target " + targetId).type(MediaType.TEXT_PLAIN).build());
    }
}
