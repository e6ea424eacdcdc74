/*
 * Declares a JAX-RS resource under /dbmon/dbmodule: POST creates a DBModule and returns a long,
 * GET /{id} reads one, and POST /ids reads several.
 */
package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.DBModule;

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
@Path("/dbmon/dbmodule")
public interface DBModuleStore {

    /**
     * Create a DBModule
     *
     * @param dbModule
     *            module  to create
     */
    @POST
    public long create(DBModule dbModule );

    /**
     * Get a DB Module by ID.
     */
    @GET
    @Path("{id}")
    public DBModule getById( @PathParam("id") long id );

    /**
     * JAX-RS ignores the leading slash, so this routes to /dbmon/dbmodule/ids; the IDs come as a
     * JSON list body.
     */
    @POST
    @Path("/ids")
    public Map<Long, DBModule> getByIds(List<Long> ids);

}
