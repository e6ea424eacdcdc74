/*
 * Serves analytics agent data over REST under analytics/agents. getAllAgents turns each agent
 * object from the agent manager into a detail DTO, and the status endpoint reuses that list,
 * marking stale agents as not responding. Single-agent lookup, per-agent log source configs and
 * agent deletion each make one call on the agent manager. A ServerException from the manager
 * becomes a 500.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentDetailDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("analytics/agents")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@UiCodeGen

public class AnalyticsAgentUiService extends AAnalyticsUiService {

    private static final String AGENT_NOT_RESPONDING = "Not Responding";

    @GET
    @Path("/")
    public List<AnalyticsAgentDetailDTO> getAllAgents() throws ServerException{
        List<AnalyticsAgentDetailDTO> agentInfos = new ArrayList<AnalyticsAgentDetailDTO>();
        try{
            List<AAppDynamicsAgent> agents = getUIServiceLocator().getAnalyticsAgentManager().getAllAnalyticsAgents();
            // A null list from the manager gives an empty result, not an error.
            if (agents != null) {
                for(AAppDynamicsAgent agent : agents){
                    agentInfos.add(AnalyticsAgentDetailDTO.getFromAppdynamicsAgent(agent));
                }
            }
            return agentInfos;
        }
        catch (ServerException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }
    }

    @GET
    @Path("agentsStatus")
    public List<AnalyticsAgentDetailDTO> getAllAnalyticsAgentsStatus() throws ServerException{
        // Builds the same list as the plain listing, so any failure there surfaces here as the
        // same 500.
        List<AnalyticsAgentDetailDTO> agents = getAllAgents();
        long currentTime = System.currentTimeMillis();
        for (AnalyticsAgentDetailDTO agent : agents) {
            // The limit is 5 * 60 * 1000 = 300000 ms, five minutes. An agent last seen 360000 ms
            // ago is marked; one seen exactly 300000 ms ago is not, because the test is strict.
            if (currentTime - agent.getLastConnectionTimestamp() > 5 * 60 * 1000) {
                // Only these two health fields are overwritten; agents seen within the limit keep
                // the values the DTO conversion gave them.
                agent.setBizTxnsHealthy(AGENT_NOT_RESPONDING);
                agent.setLogsHealthy(AGENT_NOT_RESPONDING);
            }
        }
        return agents;
    }
    @GET
    @Path("{agentId}/detail")
    public AnalyticsAgentDetailDTO getAgent(@PathParam("agentId") long agentId){
        AAppDynamicsAgent agent;
        try {
            agent = getUIServiceLocator().getAnalyticsAgentManager().getAnalyticsAgentById(agentId);
            if (agent == null) {
                // WebApplicationException is unchecked in JAX-RS and is not a ServerException, so
                // this 404 passes the catch below unchanged.
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).build());
            }
        }
        catch (ServerException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }
        return AnalyticsAgentDetailDTO.getFromAppdynamicsAgent(agent);
    }

    @GET
    @Path("{agentId}/config")
    public AnalyticsLogSourceConfigDTO[] getAllLogSourceConfigsByAgent(@PathParam("agentId") long agentId){
		List<AnalyticsLogSourceConfigDTO> logSourceConfigDTOs;
		try {
			logSourceConfigDTOs =
					getUIServiceLocator().getAnalyticsAgentManager().getLscForAgent(agentId)
							.getAnalyticsLogSourceConfigDTOs();
		}
		catch (ServerException e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
		// Passing a zero-length array lets toArray allocate a result of exactly the list's size.
		return logSourceConfigDTOs.toArray(new AnalyticsLogSourceConfigDTO[0]);
    }

    @DELETE
    @Path("{agentId}")
    public void deleteAgent(@PathParam("agentId") long agentId){
        try {
            getUIServiceLocator().getAnalyticsAgentManager().delete(agentId);
        }
        catch (ServerException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }
    }
}
