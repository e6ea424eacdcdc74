/*
 * Declares the JSON REST contract for SQL groups under /dbmon/sqlgroup: creating, looking up by
 * config or all, updating and deleting by path id, and deleting in bulk.
 */
package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.SQLGroup;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/sqlgroup")
public interface SQLGroupStore {

    @POST
    long create(SQLGroup sqlGroup);

    @GET
    @Path("forconfig/{id}")
    List<SQLGroup> getByConfig(@PathParam("id") long id);

    @GET
    @Path("all")
    List<SQLGroup> getAll();

    @PUT
    @Path("{id}")
    boolean update(@PathParam("id") long id, SQLGroup sqlGroup);

    @DELETE
    @Path("{id}")
    boolean delete(@PathParam("id") long id);

    /**
     * The id list travels as a POST body, and the result is an int where the single delete returns
     * a boolean.
     */
    @POST
    @Path("deleteForIds")
    int deleteByIds(List<Long> sqlGroupIds);
}
