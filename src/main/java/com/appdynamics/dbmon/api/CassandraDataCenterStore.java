package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.CassandraDataCenter;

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
 * JSON REST contract for Cassandra data centers. Unlike the keyspace and column-family stores,
 * create takes one entity and returns one ID; input must be non-null and valid, and IDs start at
 * 1.
 */
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/cassandra-data-center")
public interface CassandraDataCenterStore {

    /**
     * Creates a new {@link CassandraDataCenter}.
     *
     * @param newEntity  The entity to persist.
     * @return ID of the created entity.
     */
    @POST
    long create(@NotNull @Valid CassandraDataCenter newEntity);

    /**
     * Returns the requested entity.
     *
     * @param id  ID of the entity
     * @return entity
     */
    @GET
    @Path("{id}")
    CassandraDataCenter getById(@Min(1) @PathParam("id") long id);
}
