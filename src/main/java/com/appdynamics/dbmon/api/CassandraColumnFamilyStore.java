package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.CassandraColumnFamily;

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
 * JSON REST contract for Cassandra column families. The constraints require a non-null list of
 * valid entries for create, and getById only accepts IDs of 1 or more.
 */
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/cassandra/column-family")
public interface CassandraColumnFamilyStore {

    /**
     * Creates a list of new CassandraColumnFamily.
     *
     * @param newEntities  The entities to persist.
     * @return IDs of the created entities.
     */
    @POST
    List<Long> create(@NotNull @Valid List<CassandraColumnFamily> newEntities);


    /**
     * Returns the requested entity.
     *
     * @param id  ID of the entity
     * @return entity
     */
    @GET
    @Path("{id}")
    CassandraColumnFamily getById(@Min(1) @PathParam("id") long id);
}
