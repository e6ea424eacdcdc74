package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.DBCluster;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * JSON REST contract for DB clusters. create requires a non-null, valid cluster and returns its
 * new ID; getById accepts IDs of 1 or more.
 */
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/cluster")
public interface DBClusterStore {

    /**
     * Creates a new {@link DBCluster}.
     *
     * @param cluster  The entity to persist.
     * @return ID of the created entity.
     */
    @POST
    long create(@NotNull @Valid DBCluster cluster);

    /**
     * Returns the requested entity.
     *
     * @param id  ID of the entity
     * @return entity
     */
    @GET
    @Path("{id}")
    DBCluster getById(@Min(1) @PathParam("id") long id);
}
