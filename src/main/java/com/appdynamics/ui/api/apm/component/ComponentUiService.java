/*
 * Declares the JAX-RS resource under components that reads, creates and deletes application
 * components, reads their nodes and component types, and returns performance summaries and view
 * data. The calls share no state on this side: each one is keyed by an application, component or
 * node id given in the path or query.
 */
package com.appdynamics.ui.api.apm.component;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@UiCodeGen
@Path("components")
public interface ComponentUiService {

    /**
     * The id is a boxed Long, unlike the primitive long ids elsewhere in this interface; a full
     * list of nodes comes back as an array.
     */
    @GET
    @Path("application/{id}/nodes")
    @Produces(APPLICATION_JSON)
    ApplicationComponentNode[] getApplicationComponentNodesByApplicationId(@PathParam("id") Long id) throws ServerException;

    @GET
    @Path("application/{id}/components")
    @Produces(APPLICATION_JSON)
    ApplicationComponent[] getAllApplicationComponents(@PathParam("id") Long id) throws ServerException;

    @GET
    @Path("getComponent/{componentId}")
    @Produces(APPLICATION_JSON)
    ApplicationComponent getComponent(@PathParam("componentId") long componentId) throws ServerException;

    @DELETE
    @Path("deleteComponent/{componentId}")
    void deleteComponent(@PathParam("componentId") long componentId) throws ServerException;

    /**
     * The component arrives as the request body, and the created component is returned as JSON.
     */
    @POST
    @Path("createComponent")
    @Produces(APPLICATION_JSON)
    ApplicationComponent createComponent(ApplicationComponent component) throws ServerException;

    /**
     * Joined with the class path, this becomes components/components?nodeId=...; under JAX-RS an
     * absent nodeId binds as 0.
     */
    @GET
    @Path("components")
    @Produces(APPLICATION_JSON)
    ApplicationComponent getApplicationComponentByNodeId(@QueryParam("nodeId") long nodeId) throws ServerException;

    /**
     * The time range is passed on as a raw String, and nothing here defines or checks its format.
     */
    @GET
    @Path("componentPerformanceState/{componentId}")
    @Produces(APPLICATION_JSON)
    PerformanceStateSummary getComponentPerformanceState(@PathParam("componentId") long componentId, @QueryParam("time-range") String timeRange) throws ServerException;

    @GET
    @Path("allComponentTypes")
    @Produces(APPLICATION_JSON)
    ComponentType[] getAllComponentTypes() throws ServerException;

    /**
     * Needs both the application id and the component id; the result shares its type with
     * getNodeViewData.
     */
    @GET
    @Path("getComponentViewData/{applicationId}/{componentId}")
    @Produces(APPLICATION_JSON)
    ComponentNodeViewData getComponentViewData(@PathParam("applicationId") long applicationId, @PathParam("componentId") long componentId) throws ServerException;

    /**
     * Same route shape as getComponentViewData, but the second segment is a node id.
     */
    @GET
    @Path("getNodeViewData/{applicationId}/{nodeId}")
    @Produces(APPLICATION_JSON)
    ComponentNodeViewData getNodeViewData(@PathParam("applicationId") long applicationId, @PathParam("nodeId") long nodeId) throws ServerException;

}
