/*
 * Declares the JAX-RS endpoints under /entity/search, all producing JSON. There is a GET search
 * driven by query parameters, a POST search that reads an EntitySearchQuery from a JSON body, and
 * two GET endpoints for feature status and a deprecated migration flag. Both search methods take a
 * suspended AsyncResponse, so an implementation can complete the request through it instead of by
 * return value.
 */
package com.appdynamics.ui.api.platform.entitysearch;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.Suspended;
import javax.ws.rs.core.MediaType;

@Path("/entity/search")
@UiCodeGen
public interface EntitySearchUiService {
    /**
     * Offset defaults to 0 and page size to 10 when the query parameters are absent; the page size
     * parameter is spelled pagesize in lowercase.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    EntitySearchResponse search(@QueryParam(value = "searchText") String searchText,
                                @QueryParam(value = "offset") @DefaultValue(value = "0") Integer offset,
                                @QueryParam(value = "pagesize") @DefaultValue(value = "10") Integer pageSize,
                                @Suspended final AsyncResponse response) throws Exception;

    /**
     * Entity Search API that takes in a query body.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    EntitySearchResponse advancedSearch(EntitySearchQuery searchQuery, @Suspended final AsyncResponse response) throws Exception;

    /**
     * Served at /entity/search/status.
     */
    @GET
    @Path("status")
    @Produces(MediaType.APPLICATION_JSON)
    EntitySearchStatus getEntitySearchStatus();

    /**
     * Served at /entity/search/migrationstatus and returns a plain boolean, while the status
     * endpoint can also report MIGRATION_IN_PROGRESS among its other states.
     */
    @Deprecated
    @GET
    @Path("migrationstatus")
    @Produces(MediaType.APPLICATION_JSON)
    boolean getMigrationStatus();
}
