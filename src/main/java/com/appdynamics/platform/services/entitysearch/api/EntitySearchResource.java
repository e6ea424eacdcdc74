package com.appdynamics.platform.services.entitysearch.api;

import com.appdynamics.analytics.shared.rest.dto.entitysearch.ChangeSet;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * The entity search index that the entity changes are sent to.
 */
@Path("entitysearch")
public interface EntitySearchResource {

    /**
     * Applies the entity changes to the index.
     */
    @POST
    @Path("/sync")
    @Produces("application/json")
    SyncResponse sync(ChangeSet changeSet);

    /**
     * Whether the index is available.
     */
    @GET
    @Path("/active")
    boolean isActive();
}
