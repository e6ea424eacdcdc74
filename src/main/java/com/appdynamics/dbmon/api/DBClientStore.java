/*
 * Declares a JAX-RS resource under /dbmon/dbclient that creates a DBClient, returning a long, and
 * reads DB clients back one ID at a time or in bulk.
 */
package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.DBClient;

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
@Path("/dbmon/dbclient")
public interface DBClientStore {

    /**
     * Create a DBClient
     *
     * @param dbClient
     *            client  to create
     */
    @POST
    public long create(DBClient dbClient );

    /**
     * Get an DB Client by ID.
     */
    @GET
    @Path("{id}")
    public DBClient getById( @PathParam("id") long id );

    /**
     * IDs travel as a JSON list in the POST body, and the answer is a map keyed by ID.
     */
    @POST
    @Path("/ids")
    public Map<Long, DBClient> getByIds(List<Long> ids);

}
