/*
 * JAX-RS interface under "tiers" for single-tier reads and edits and for contextual logging
 * sessions. Callers can fetch a tier or all component types, rename a tier or change its
 * description, start a logging session on a node, and list sessions for an application. Writes
 * return nothing and report failure only through ServerException.
 */
package com.appdynamics.ui.api.apm.infrastructure;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingSession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("tiers")
@UiCodeGen
public interface TierUiService {

	@GET
	@Path("tier/{tierId}")
	@Produces(MediaType.APPLICATION_JSON)
	ApplicationComponent getApplicationComponentByComponentId(@PathParam("tierId") long tierId) throws ServerException;

	@GET
	@Path("allComponentTypes")
	@Produces(MediaType.APPLICATION_JSON)
	ComponentType[] getAllComponentTypes() throws ServerException;

	/**
	 * Name and description both come from the query string; if one is absent, JAX-RS binds it to
	 * null.
	 */
	@POST
	@Path("editProperties/{tierId}")
	@Produces(MediaType.APPLICATION_JSON)
	void editTierProperties(@PathParam("tierId") long tierId, @QueryParam("newName") String newName, @QueryParam("description") String description) throws ServerException;

	/**
	 * Node id and duration are query parameters and the filter strings form the JSON array body; a
	 * missing nodeId or duration binds to 0.
	 */
	@POST
	@Path("startLoggingSession")
	@Consumes(MediaType.APPLICATION_JSON)
	void startContextualLoggingSession(@QueryParam("nodeId") long nodeId, String[] loggingFilters, @QueryParam("duration") long duration) throws  ServerException;

	/**
	 * Sessions are listed per application id, not per node, even though each session is started
	 * with a node id.
	 */
	@GET
	@Path("getContextualLoggingSessions")
	@Produces(MediaType.APPLICATION_JSON)
	ContextualLoggingSession[] getContextualLoggingSessions(@QueryParam("applicationId") long applicationId) throws ServerException;
}
