/*
 * JAX-RS contract for agent registration: a PUT to /v1/agent/agents/byName/{name} with a JSON
 * agent body returns the agent as JSON.
 */
package com.appdynamics.ua.controller.rest.agents;

import com.appdynamics.ua.controller.rest.UaRestPaths;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path(UaRestPaths.ROOT + UaRestPaths.AGENT + UaRestPaths.AGENTS)
public interface UaAgentsAgentService {

  public static final String PATH = UaRestPaths.ROOT + UaRestPaths.AGENT + UaRestPaths.AGENTS;

  @PUT
  @Path("/byName/{name}")
  @Consumes({MediaType.APPLICATION_JSON})
  @Produces({MediaType.APPLICATION_JSON})
  public UaAgentFullDto registerAgent(@PathParam("name") String name, UaAgentFullDto agent);

}
