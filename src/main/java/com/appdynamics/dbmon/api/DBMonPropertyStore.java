/*
 * Declares a JAX-RS resource under /dbmon/dbmonproperty to read all properties as a name-to-value
 * map, set one property, or invalidate the properties cache.
 */
package com.appdynamics.dbmon.api;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/dbmonproperty")
public interface DBMonPropertyStore {
    /**
     * Get all  properties as a map
     */
    @GET
    @Path("all")
    Map<String, String> getAll();

    /**
     * Name and value each come from a single path segment, so neither can contain '/' and each
     * must be URL-encoded.
     */
    @PUT
    @Path("{propertyname}/{propertyvalue}")
    boolean updateAccountProperty(@PathParam("propertyname") String propertyName
            , @PathParam("propertyvalue") String propertyValue);

    /**
     * Invalidate the properties cache
     */
    @GET
    @Path("invalidate")
    boolean invalidate();
}
