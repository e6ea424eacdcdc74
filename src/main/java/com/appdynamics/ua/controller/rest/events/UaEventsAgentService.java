/*
 * Declares the JAX-RS endpoint where agents POST events as JSON EventDataPoint bodies.
 */
package com.appdynamics.ua.controller.rest.events;

import com.appdynamics.eventsvc.dto.EventDataPoint;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path(UaEventsAgentService.PATH)
public interface UaEventsAgentService 
{
	public static final String PATH = "/v1/agent/events";

	/**
	 * POST to /v1/agent/events returns a long as the JSON response body.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public long registerEvent(final EventDataPoint eventDataPoint);
}
