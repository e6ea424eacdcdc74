/*
 * Declares a JAX-RS resource under /v2/user/heatmaps that exchanges heatmap data as JSON. A client
 * posts a request to /handle to get a handle. It then puts the handle id in the path to read
 * clustered anchor data with GET /{handleId}/anchor, and clustered metric data for one entity type
 * with POST /{handleId}/metrics/{entityType}. It removes the handle with DELETE
 * /handle/{handleId}. GET /types returns the set of known entity type names.
 */
package com.appdynamics.sim.controller.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Each method path below is appended to this class-level PATH, so every full URL begins with
 * /v2/user/heatmaps.
 */
@Path(SimHeatmapService.PATH)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface SimHeatmapService {

    String PATH = "/v2/user/heatmaps";
    String HANDLE_PATH = "/handle";
    String HANDLE_ID_PARAM = "handleId";
    String HANDLE_ID_PARAM_PATH = "/{"+HANDLE_ID_PARAM+"}";
    String ANCHOR_PATH = "/anchor";
    /**
     * Closing a handle puts the id after /handle, but the anchor and metric reads put the id
     * first, as in /{handleId}/metrics.
     */
    String METRICS_PATH = "/metrics";
    String ENTITY_TYPE_PATH = "/types";
    String ENTITY_TYPE_PARAM = "entityType";
    /**
     * Builds /{entityType} the same way. It is the last segment of the metrics path, giving
     * /{handleId}/metrics/{entityType}.
     */
    String ENTITY_TYPE_PARAM_PATH = "/{"+ENTITY_TYPE_PARAM+"}";

    /**
     * Create and get a handle for getting anchor and metric data.
     * @param heatmapHandleRequest Heatmap data
     * @return The created handle
     */
    @Path(HANDLE_PATH)
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    HeatmapHandleDto createHeatmapHandle(HeatmapHandleRequestDto heatmapHandleRequest );

    /**
     * Close an existing heatmap handle.
     * @param handle Handle to close
     */
    @Path(HANDLE_PATH + HANDLE_ID_PARAM_PATH)
    @DELETE
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    void closeHeatmapHandle(
            @PathParam(HANDLE_ID_PARAM) String handle);

    /** Get anchor metric clustered data */
    @Path(HANDLE_ID_PARAM_PATH + ANCHOR_PATH)
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    SimClusteredMetricDataDto getClusteredAnchorMetricData(
            @PathParam(HANDLE_ID_PARAM) String handleId);

    /**
     * Get a list of known entity types
     */
    @Path(ENTITY_TYPE_PATH)
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    Set<String> getKnownEntityTypes();

    /** Get clustered metric data */
    @Path(HANDLE_ID_PARAM_PATH + METRICS_PATH + ENTITY_TYPE_PARAM_PATH)
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    SimClusteredMetricDataDto getClusteredMetricData(@PathParam(HANDLE_ID_PARAM) String handleId,
                                                     @PathParam(ENTITY_TYPE_PARAM) String entityType,
                                                     HeatmapClusterQueryDto heatmapClusterQueryDto);

}
