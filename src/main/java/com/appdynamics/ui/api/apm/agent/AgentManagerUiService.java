/*
 * Declares the JAX-RS endpoints under agentManager that enable or disable agents by application
 * and that read, update, copy and delete agent configurations. It also lists application
 * components and their nodes. Configuration reads take a HierarchicalConfigData body, and updates
 * take and return AgentConfiguration objects. Copy and child removal work on HierarchicalConfigKey
 * values. Every method declares ServerException.
 */
package com.appdynamics.ui.api.apm.agent;

import com.appdynamics.ui.api.apm.dto.AgentConfigTree;
import com.appdynamics.ui.api.apm.dto.HierarchicalConfigData;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("agentManager")
public interface AgentManagerUiService {

    /**
     * Takes a JSON array of application ids and returns nothing; disableAgentByApplicationId uses
     * the same body shape.
     */
    @POST
    @Path("enableAgentByApplicationId")
    @Consumes(MediaType.APPLICATION_JSON)
    void enableAgentByApplicationId(long[] applicationIds) throws ServerException;

    @POST
    @Path("disableAgentByApplicationId")
    @Consumes(MediaType.APPLICATION_JSON)
    void disableAgentByApplicationId(long[] applicationIds) throws ServerException;

    /**
     * The lookup key arrives in the JSON body as a HierarchicalConfigData, so this read is a POST
     * rather than a GET.
     */
    @POST
    @Path("getAgentConfiguration")
    @Consumes(MediaType.APPLICATION_JSON)
    AgentConfiguration getAgentConfiguration(HierarchicalConfigData payload) throws ServerException;

    /**
     * Returns an AgentConfiguration after the update.
     */
    @POST
    @Path("updateAgentConfiguration")
    @Consumes(MediaType.APPLICATION_JSON)
    AgentConfiguration updateAgentConfiguration(AgentConfiguration agentConfiguration) throws ServerException;

    /**
     * Returns every component of the application named by the id in the path, as a flat array.
     */
    @GET
    @Path("getAllApplicationComponents/{applicationId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    ApplicationComponent[] getAllApplicationComponents(@PathParam("applicationId") long applicationId) throws ServerException;

    /**
     * The varargs ids arrive as a JSON array in the body. A Java call with no arguments passes an
     * empty array, not null.
     */
    @POST
    @Path("getApplicationComponentNodesById")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    ApplicationComponentNode[] getApplicationComponentNodesByIds(long... ids) throws ServerException;

    /**
     * Returns the application's components together with their nodes as a list of AgentConfigTree
     * entries, not as the flat array that getAllApplicationComponents returns.
     */
    @GET
    @Path("getAllApplicationComponentsWithNodes/{applicationId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    List<AgentConfigTree> getAllApplicationComponentsWithNodes(@PathParam("applicationId") long applicationId)
            throws ServerException;

    /**
     * Takes an array of HierarchicalConfigKey values in the body and returns nothing.
     */
    @POST
    @Path("copyAgentConfiguration")
    @Consumes(MediaType.APPLICATION_JSON)
    void copyAgentConfiguration(HierarchicalConfigKey[] payload) throws ServerException;

    @POST
    @Path("deleteCustomAgentConfiguration")
    @Consumes(MediaType.APPLICATION_JSON)
    void deleteCustomAgentConfiguration(AgentConfiguration agentConfiguration) throws ServerException;

    /**
     * Takes a single HierarchicalConfigKey rather than a full configuration and returns nothing.
     */
    @POST
    @Path("removeChildrenCustomAgentConfiguration")
    @Consumes(MediaType.APPLICATION_JSON)
    void removeChildrenCustomAgentConfiguration(HierarchicalConfigKey payload) throws ServerException;

    /**
     * Combines an update with a possible change to the agent enable status and returns an
     * AgentConfiguration.
     */
    @POST
    @Path("updateAgentConfigurationAndToggleAgentEnableStatusIfNeeded")
    @Consumes(MediaType.APPLICATION_JSON)
    AgentConfiguration updateAgentConfigurationAndToggleAgentEnableStatusIfNeeded(AgentConfiguration payload)
            throws ServerException;

    /**
     * Returns summary configurations under one application, whose id is taken from the path.
     */
    @GET
    @Path("getAllSummaryAgentConfigurationsUnderApplication/{applicationId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    AgentConfiguration[] getAllSummaryAgentConfigurationsUnderApplication(@PathParam("applicationId") long applicationId)
            throws ServerException;
}
