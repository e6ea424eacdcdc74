/*
 * Declares a JAX-RS resource under /dbmon/dbsession for creating DBSession records and reading
 * them by ID, singly or in bulk.
 */
package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.DBSession;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The class-level JSON media types apply to every method, so request bodies and results are sent
 * as application/json.
 */
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/dbsession")
public interface DBSessionStore {

    /**
     * Create a DBSession
     *
     * @param dbSession
     *            session  to create
     */
    @POST
    public long create(DBSession dbSession );

    /**
     * Get a DB Session by ID.
     */
    @GET
    @Path("{id}")
    public DBSession getById( @PathParam("id") long id );

    @POST
    @Path("/ids")
    public Map<Long, DBSession> getByIds(List<Long> ids);

}
