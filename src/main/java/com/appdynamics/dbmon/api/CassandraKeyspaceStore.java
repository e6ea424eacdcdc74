package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.CassandraKeyspace;

import java.util.List;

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
 * JSON REST contract for Cassandra keyspaces. create takes a batch and returns their IDs; the list
 * must be non-null with valid entries, and getById needs an ID of at least 1.
 */
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/cassandra/keyspace")
public interface CassandraKeyspaceStore {

    /**
     * Creates a list of new CassandraKeyspace.
     *
     * @param newEntities  The entities to persist.
     * @return IDs of the created entities.
     */
    @POST
    List<Long> create(@NotNull @Valid List<CassandraKeyspace> newEntities);

    /**
     * Returns the requested entity.
     *
     * @param id  ID of the entity
     * @return entity
     */
    @GET
    @Path("{id}")
    CassandraKeyspace getById(@Min(1) @PathParam("id") long id);
}
