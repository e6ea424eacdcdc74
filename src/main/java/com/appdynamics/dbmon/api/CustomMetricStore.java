package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.CustomMetric;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * JSON REST contract for custom metrics. getByConfigs and deleteByIds are POSTs so that their ID
 * lists travel in the request body rather than in the URL.
 */
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/custommetric")
public interface CustomMetricStore {

    /**
     * Create a CustomMetric
     */
    @POST
    public long create(CustomMetric cmetric);

    /**
     * Find all Custom Metrics for a DB Monitor Config
     */
    @GET
    @Path("forconfig/{id}")
    public List<CustomMetric> getByConfig(@PathParam("id")long configId);

    /**
     * Find all Custom Metrics for list of DB Monitor Configs.
     */
    @POST
    @Path("forConfigs")
    public Map<Long, Collection<CustomMetric>> getByConfigs(List<Long> configIds);

    /**
     * Returns every custom metric across all configs. The literal 'all' path is GET-only, so it
     * never clashes with '{id}', which is bound only for PUT and DELETE.
     */
    @GET
    @Path("all")
    public List<CustomMetric> getAll();

    /**
     * Update a CustomMetric
     */
    @PUT
    @Path("{id}")
    public boolean update(@PathParam("id")long id, CustomMetric cmetric);

    /**
     * Delete a CustomMetric with given ID
     */
    @DELETE
    @Path("{id}")
    public boolean delete(@PathParam("id")long id);

    /**
     * Delete all custom metrics of the id set.
     * @param customMetricIds Set of custom metric IDs to delete
     * @return Number of deleted items
     */
    @POST
    @Path("deleteForIds")
    public int deleteByIds(List<Long> customMetricIds);


}
