package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.DBSchema;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/dbschema")
public interface DBSchemaStore {

    /**
     * Create a DBSchema
     *
     * @param dbSchema
     *            schema to create
     */
    @POST
    public long create(DBSchema dbSchema );

    /**
     * Get DBSchema by ID
     *
     * @return DBSchema with {@code id}
     */
    @GET
    @Path("{id}")
    public DBSchema getById( @PathParam("id") long id );


    /**
     * Bulk schema lookup. The IDs go in the POST body, and the resulting map is keyed by ID so
     * callers can match results to the IDs they asked for.
     */
    @POST
    @Path("/ids")
    public Map<Long, DBSchema> getByIds(List<Long> ids);


}
