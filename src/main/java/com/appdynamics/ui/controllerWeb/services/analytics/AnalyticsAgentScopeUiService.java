/*
 * Exposes REST endpoints under analytics/scopes for agent scopes. They list and fetch scopes,
 * preview which agents a posted scope would match, and list the agents, log sources and log source
 * configs of a stored scope. Create, update and delete change scopes; each passes the request
 * straight to the scope manager from the service locator and maps the manager's exceptions to HTTP
 * statuses: a rejected scope condition gives 400, an existing object gives 409, and any other
 * ServerException gives 500. The three write endpoints then refresh the analytics agent manager's
 * cache, but only after the scope call has returned normally.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.ServerExceptionData;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentDetailDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeInfoDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceInfoDTO;
import com.fenvetra.ee.controller.api.exceptions.InvalidScopeConditionException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("analytics/scopes")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@UiCodeGen

public class AnalyticsAgentScopeUiService extends AAnalyticsUiService{

	public static final String INVALID_REGEX_VIOLATION = "Invalid.RegexVioliation";

	@GET
	@Path("/")
	public AnalyticsAgentScopeInfoDTO[] getAllAgentScopeInfos() throws ServerException{
		try{
			AnalyticsAgentScopeInfoDTO[] scopes = getUIServiceLocator().getAnalyticsAgentScopeManager()
					.getAllAgentScopeInfos();
			return scopes;
		}
		catch (ServerException e) {
			// A ServerException from the manager becomes a 500 with an empty body, with the
			// original exception attached as the cause of the WebApplicationException.
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	@GET
	@Path("/{scopeId}")
	public AnalyticsAgentScopeDTO getAgentScope(@PathParam("scopeId") long scopeId) throws ServerException{
		try {
			// JAX-RS parses scopeId from the path as a long, so a non-numeric id is rejected
			// before this method runs.
			AnalyticsAgentScopeDTO scope = getUIServiceLocator().getAnalyticsAgentScopeManager().get(scopeId);
			return scope;
		}
		catch (ServerException se) {
			throw new WebApplicationException(se, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	@POST
	@Path("/preview")
	public AnalyticsAgentDetailDTO[] previewScopedAgents(AnalyticsAgentScopeDTO previewAgentScopeRequest) throws ServerException{
		try {
			// Passes the posted scope to the manager as received and returns the agents its
			// conditions match. Unlike create and update, no cache refresh follows.
			AnalyticsAgentDetailDTO[] agents = getUIServiceLocator().getAnalyticsAgentScopeManager().
					previewAgentsInScope(previewAgentScopeRequest);
			return agents;
		}
		catch(InvalidScopeConditionException e){
			// A bad scope condition gives 400 with the exception message wrapped in a JSON
			// ServerExceptionData body, so the caller gets the reason and not just a status.
			ServerExceptionData serverExceptionData = new ServerExceptionData(e.getMessage());
            throw new WebApplicationException(e, Response.status(Response.Status.BAD_REQUEST).entity(serverExceptionData)
            		.type(MediaType.APPLICATION_JSON).build());
		}
		catch (ServerException se) {
			throw new WebApplicationException(se, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	@GET
	@Path("{scopeId}/agents")
	public AnalyticsAgentDetailDTO[] getAgentDetailsByScope(@PathParam("scopeId") long scopeId){
		try {
			// A stored scope's condition can also be rejected here, and that is reported as 400
			// with a JSON message body, like the preview endpoint.
			AnalyticsAgentDetailDTO[] agents = getUIServiceLocator().getAnalyticsAgentScopeManager()
					.getAgentsInScope(scopeId);
			return agents;
		}
		catch(InvalidScopeConditionException e){
			ServerExceptionData serverExceptionData = new ServerExceptionData(e.getMessage());
            throw new WebApplicationException(e, Response.status(Response.Status.BAD_REQUEST).entity(serverExceptionData)
            		.type(MediaType.APPLICATION_JSON).build());
		}
		catch (ServerException se) {
			throw new WebApplicationException(se, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	@GET
	@Path("{scopeId}/logsources")
	public AnalyticsLogSourceInfoDTO[] getLogSourceInfosByScope(@PathParam("scopeId") long scopeId) {
		try {
			// Returns summary info for the log sources tied to the scope; the sibling config
			// endpoint returns the full log source configs for the same scope.
			AnalyticsLogSourceInfoDTO[] logSources =
					getUIServiceLocator().getAnalyticsAgentScopeManager().getLogSourceInfosByScope(scopeId);
			return logSources;
		}
		catch (ServerException se) {
			throw new WebApplicationException(se, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	@GET
	@Path("{scopeId}/logsources/config")
	public AnalyticsLogSourceConfigDTO[] getLogSourceConfigsByScope(@PathParam("scopeId") long scopeId) {
		try {
			AnalyticsLogSourceConfigDTO[] logSourceConfigDTOs =
					getUIServiceLocator().getAnalyticsAgentScopeManager().getLogSourceConfigsByScope(scopeId);
			return logSourceConfigDTOs;
		}
		catch (ServerException se) {
			throw new WebApplicationException(se, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}
	
	@POST
	@Path("/")
	public AnalyticsAgentScopeDTO createAgentScopeConfiguration(AnalyticsAgentScopeDTO agentScopeConfigDTO){
		 // Stays null unless create returns; every failure path throws, so null is never returned.
		 AnalyticsAgentScopeDTO resultAgentScopeConfigDTO = null;
		try {
			resultAgentScopeConfigDTO = getUIServiceLocator().getAnalyticsAgentScopeManager()
					.create(agentScopeConfigDTO);
			// The refresh runs only after create succeeds. If the refresh itself throws a
			// ServerException, the scope already exists but the client still receives a 500.
			getUIServiceLocator().getAnalyticsAgentManager().refreshCache();
			return resultAgentScopeConfigDTO;
		}
		catch(ObjectAlreadyExistsException e){
			// A duplicate scope gives 409 Conflict with the message in a JSON body.
			ServerExceptionData serverExceptionData = new ServerExceptionData(e.getMessage());
            throw new WebApplicationException(e, Response.status(Response.Status.CONFLICT).entity(serverExceptionData)
            		.type(MediaType.APPLICATION_JSON).build());
		}
		catch(InvalidScopeConditionException e){
			ServerExceptionData serverExceptionData = new ServerExceptionData(e.getMessage());
            throw new WebApplicationException(e, Response.status(Response.Status.BAD_REQUEST).entity(serverExceptionData)
            		.type(MediaType.APPLICATION_JSON).build());
		}
		catch(ServerException se){
			throw new WebApplicationException(se, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	@POST
	@Path("/{scopeId}")
	public AnalyticsAgentScopeDTO updateAgentScopeConfiguration(@PathParam("scopeId") long scopeId,
			AnalyticsAgentScopeDTO agentScopeConfigDTO) {
		AnalyticsAgentScopeDTO resultAgentScopeConfigDTO = null;
		try {
			// Only the body DTO reaches the manager; the scopeId path value is not passed on, so
			// the scope to update is whatever the DTO itself identifies.
			resultAgentScopeConfigDTO = getUIServiceLocator().getAnalyticsAgentScopeManager()
					.update(agentScopeConfigDTO);
			// Same ordering as create: the cache refresh follows a successful update, and a failed
			// refresh after that still gives a 500.
			getUIServiceLocator().getAnalyticsAgentManager().refreshCache();
			return resultAgentScopeConfigDTO;
		}
		catch (ObjectAlreadyExistsException e) {
			ServerExceptionData serverExceptionData = new ServerExceptionData(e.getMessage());
			throw new WebApplicationException(e, Response.status(Response.Status.CONFLICT).entity(serverExceptionData)
					.type(MediaType.APPLICATION_JSON).build());
		}
		catch (InvalidScopeConditionException e) {
			ServerExceptionData serverExceptionData = new ServerExceptionData(e.getMessage());
            throw new WebApplicationException(e, Response.status(Response.Status.BAD_REQUEST).entity(serverExceptionData)
					.type(MediaType.APPLICATION_JSON).build());
		}
		catch (ServerException se) {
			throw new WebApplicationException(se, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	@DELETE
	@Path("/{scopeId}")
	public void deleteAgentScopeConfiguration(@PathParam("scopeId") long scopeId) {
		try {
			// The delete runs first and the cache refresh second; a failure in either gives a 500
			// with no body.
			getUIServiceLocator().getAnalyticsAgentScopeManager().delete(scopeId);
			getUIServiceLocator().getAnalyticsAgentManager().refreshCache();
		}
		catch (ServerException se) {
			throw new WebApplicationException(se, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

}
