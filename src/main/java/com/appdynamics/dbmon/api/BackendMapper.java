package com.appdynamics.dbmon.api;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * JSON REST contract for backend-to-DB-server mappings. The server ID travels as a query parameter
 * and backend ID lists travel in the request body, while unmapping takes a single backend ID in
 * the path.
 */
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/backendmapping")
public interface BackendMapper {

    /**
     * Maps list of backends to instances of one DB Server
     * @param dbServerId  Id of DB Server
     * @param backendIds List of Backend IDs to map.
     * @return Number of mapped instances
     */
    @Path("/updateBackEndIds")
    @POST
    public int mapMultipleBackendsToDBServer(@QueryParam("serverId")long dbServerId, List<Long> backendIds);

    /**
     * Remove the mapping of a Backend.
     * @param backendId ID of the backend for which you want to invalidate the mapping
     */
    @Path("/{backendId}")
    @DELETE
    public void unmapBackend(@PathParam("backendId") long backendId);

    /**
     * Maps the backends to matching DB Server instances
     * @param backendIds list of backendIDs
     * @return   number of mapped instances
     */
    @Path("/mapToMatchingDBServers")
    @POST
    public int mapBackendsToMatchingDBServers(List<Long> backendIds);
}
