/*
 * JAX-RS interface under "nodes/list" that serves paged node lists for four stat views: health,
 * hardware, JVM memory and CLR memory. Each view has two POST endpoints that consume and produce
 * JSON and return a PaginatedResult of AllAppInfraNodeItem. One selects nodes by criteria through
 * a RequestFilter of AllNodesRequestParam, and the "/ids" variant takes an explicit list of node
 * ids. The stats field type in each request names the columns for that view, so a request type
 * belongs only to its own path; for example, JVM fields go only with memory/jvm.
 */
package com.appdynamics.ui.api.apm.infrastructure;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesCLRMemoryStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesHardwareStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesHealthStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesJVMMemoryStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Handles requests to populate server-side lists
 */
@Path("nodes/list")
@UiCodeGen
@TSCodeGen(exclude = true)
public interface NodeListUiService
{
    /**
     * Criteria-based health list. The health fields type appears twice, as RequestFilter's second
     * type argument and as PaginatedRequest's second type argument, and both must be the same type
     * for the request to deserialize into this signature.
     */
    @POST
    @Path("health")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<AllAppInfraNodeItem> getHealthList(PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesHealthStatsFields>, AllNodesHealthStatsFields> request) throws ServerException;

    /**
     * Returns all nodes and stats for given node IDs (instead of a filter/criteria)
     */
    @POST
    @Path("health/ids")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<AllAppInfraNodeItem> getHealthListForIds(PaginatedRequest<List<Long>, AllNodesHealthStatsFields> request) throws ServerException;



    /**
     * Hardware counterpart of getHealthList, differing only in stats field type and path segment.
     * Each view follows this pattern: a criteria endpoint and an "/ids" endpoint, both with the
     * same field type.
     */
    @POST
    @Path("hardware")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<AllAppInfraNodeItem> getHardwareList(PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesHardwareStatsFields>, AllNodesHardwareStatsFields> request) throws ServerException;

    /**
     * Returns all nodes and stats for given node IDs (instead of a filter/criteria)
     */
    @POST
    @Path("hardware/ids")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<AllAppInfraNodeItem> getHardwareListForIds(PaginatedRequest<List<Long>, AllNodesHardwareStatsFields> request) throws ServerException;



    /**
     * Nested under "memory" beside the CLR view, giving the paths nodes/list/memory/jvm and
     * nodes/list/memory/jvm/ids.
     */
    @POST
    @Path("memory/jvm")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<AllAppInfraNodeItem> getJvmMemoryList(PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesJVMMemoryStatsFields>, AllNodesJVMMemoryStatsFields> request) throws ServerException;

    /**
     * Returns all nodes and stats for given node IDs (instead of a filter/criteria)
     */
    @POST
    @Path("memory/jvm/ids")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<AllAppInfraNodeItem> getJvmMemoryListForIds(PaginatedRequest<List<Long>, AllNodesJVMMemoryStatsFields> request) throws ServerException;



    /**
     * Same request shape as the JVM view but with AllNodesCLRMemoryStatsFields, so the two memory
     * views cannot share a request object.
     */
    @POST
    @Path("memory/clr")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<AllAppInfraNodeItem> getClrMemoryList(PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesCLRMemoryStatsFields>, AllNodesCLRMemoryStatsFields> request) throws ServerException;

    /**
     * Returns all nodes and stats for given node IDs (instead of a filter/criteria)
     */
    @POST
    @Path("memory/clr/ids")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<AllAppInfraNodeItem> getClrMemoryListForIds(PaginatedRequest<List<Long>, AllNodesCLRMemoryStatsFields> request) throws ServerException;
}
