/*
 * Declares the JAX-RS endpoints that agents call under /v1/agent/rulebooks, exchanging rule books
 * as JSON UaBookDto bodies.
 */
package com.appdynamics.ua.controller.rest.books;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

@Path(UaBooksAgentService.PATH)
public interface UaBooksAgentService 
{
	public static final String PATH = "/v1/agent/rulebooks";

	/**
	 * PUT /byName/{name} takes the book name from the path and the book from the JSON body, and
	 * answers with a UaBookDto.
	 */
	@Path("/byName/{name}")
	@PUT
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public UaBookDto registerBook(
			@PathParam("name") final String name,
			final UaBookDto bookDto);

	/**
	 * The injected UriInfo gives the implementation the request URI and query parameters alongside
	 * the agent name.
	 */
	@Path("/current/{agentName}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public List<UaBookDto> getCurrentBooks(
			@PathParam("agentName") final String agentName,
			@Context UriInfo uriInfo);
}
