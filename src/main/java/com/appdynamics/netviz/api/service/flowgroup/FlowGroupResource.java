/*
 * JAX-RS contract under flowgroups for reading flow groups as JSON, resolving one flow group
 * against a call chain, and fetching a troubleshoot URL as plain text. Flow groups are looked up
 * either by query filters or by the {id} path segment.
 */
package com.appdynamics.netviz.api.service.flowgroup;

import com.appdynamics.netviz.api.dto.metadata.CallChain;
import com.appdynamics.netviz.api.dto.ui.FlowGroupUiDto;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

// ui code gen annotation
@UiCodeGen
// jaxrs annotations
@Path("flowgroups")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface FlowGroupResource {


    @GET
    List<FlowGroupUiDto> getFlowGroups(@QueryParam("apmEntityId") final Long apmEntityId,
                                       @QueryParam("apmEntityType") final String apmEntityType,
                                       @QueryParam("timeRange") final String timeRange, @DefaultValue("")
                                       @QueryParam("ids") final String ids,
                                       @DefaultValue(value = "UNMAPPED") @QueryParam("flowgroupType") String flowgroupType) throws ServerException;

    @GET
    @Path("/{id}")
    FlowGroupUiDto getFlowGroup(@PathParam("id") Long id) throws ServerException;

    /**
     * Binds id to a primitive long, unlike the Long ids elsewhere, and reads the CallChain from
     * the JSON body. The boolean result is returned as JSON true or false.
     */
    @POST
    @Path("/{id}/resolve")
    boolean resolve(@PathParam("id") long id, CallChain chain) throws ServerException;

    /**
     * Overrides the class-level JSON type, so the String goes back as raw text. The /{id} template
     * matches only one segment and so cannot capture this two-segment path.
     */
    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path("/apic/troubleshooturl")
    String getApicTroubleshootUrl(@QueryParam("srcIp") String srcIp, @QueryParam("destIp") String destIp) throws ServerException;
}
