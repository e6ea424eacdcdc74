/*
 * JAX-RS contract for the componentunmappedflowgroupsummary path, where every operation is keyed
 * by the {id} path segment, converted to a Long. Grouping criteria are read with GET and written
 * with POST on the same sub-path. Unmapped flow group groupings are listed with GET, and the
 * mapping actions are posted as JSON bodies.
 */
package com.appdynamics.netviz.api.service.flowgroup;

import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.GroupingCriteria;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.UnmappedFlowGroupGrouping;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.UnmappedFlowGroupResolutionRequest;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("componentunmappedflowgroupsummary")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@UiCodeGen
public interface ComponentUnmappedFlowGroupSummaryResource {

    @GET
    @Path("/{id}/groupingcriteria")
    GroupingCriteria getGroupingCriteria(@PathParam("id") Long id) throws ServerException;


    /**
     * Shares its path with the GET above, and the HTTP verb alone tells them apart. As a void
     * method it answers with an empty 204 reply.
     */
    @POST
    @Path("/{id}/groupingcriteria")
    void saveGroupingCriteria(@PathParam("id") Long id, GroupingCriteria groupingCriteria) throws ServerException;

    @GET
    @Path("/{id}/unmappedflowgroups")
    List<UnmappedFlowGroupGrouping> getUnmappedFlowGroups(@PathParam("id") Long id) throws ServerException;

    @POST
    @Path("/{id}/map")
    void mapFlowGroup(@PathParam("id") Long id, UnmappedFlowGroupResolutionRequest unmappedFlowGroupResolutionRequest) throws ServerException;


    /**
     * The body is a bare JSON array of flow group ids, such as [12, 15], not a wrapper object.
     */
    @POST
    @Path("/{id}/unmap")
    void unmapFlowGroup(@PathParam("id") Long id, List<Long> flowGroupIds) throws ServerException;

}
