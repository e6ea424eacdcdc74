/*
 * JAX-RS contract for reading, saving and deleting backend config rules as JSON under
 * ui/backendConfigRules. Every method takes the account as the accountId query parameter. Rules
 * are looked up by application, tier or scope, written per application, and deleted by id.
 */
package com.appdynamics.platform.services.config.ui.resource;

import com.appdynamics.platform.services.config.ui.model.BackendConfig;

import java.util.Collection;
import java.util.UUID;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Backend config rules of the UI of an account.
 */
@Path("ui/backendConfigRules")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface UiBackendConfigRuleResource {

    @GET
    @Path("application/{applicationId}")
    Collection<BackendConfig> getByApplicationId(@PathParam("applicationId") UUID applicationId,
                                                 @QueryParam("accountId") UUID accountId);

    @GET
    @Path("tier/{tierId}")
    Collection<BackendConfig> getByTierId(@PathParam("tierId") UUID tierId, @QueryParam("accountId") UUID accountId);

    @POST
    @Path("application/{applicationId}")
    void createOrUpdateMany(Collection<BackendConfig> dtos, @PathParam("applicationId") UUID applicationId,
                            @QueryParam("accountId") UUID accountId);

    /**
     * The rule id and the application id come from the path and the rule itself from the body, as
     * in PUT ui/backendConfigRules/application/{applicationId}/{backendConfigId}?accountId=...
     */
    @PUT
    @Path("application/{applicationId}/{backendConfigId}")
    void createOrUpdateOne(BackendConfig dto, @PathParam("backendConfigId") UUID backendConfigId,
                           @PathParam("applicationId") UUID applicationId, @QueryParam("accountId") UUID accountId);

    /**
     * This is a POST even though it only reads, because the scope ids travel in the JSON request
     * body.
     */
    @POST
    @Path("scopes")
    Collection<BackendConfig> getByScopes(Collection<UUID> scopeIds,
                                          @QueryParam("accountId") UUID accountId);

    @GET
    @Path("scope/{scopeId}")
    Collection<BackendConfig> getByScope(@PathParam("scopeId") UUID scopeId, @QueryParam("accountId") UUID accountId);

    /**
     * There is no sub-path: the ids to delete arrive as a JSON array in the body of a DELETE on
     * the base path.
     */
    @DELETE
    void deleteMany(Collection<UUID> ids, @QueryParam("accountId") UUID accountId);

    @DELETE
    @Path("{id}")
    void deleteOne(@PathParam("id") UUID id, @QueryParam("accountId") UUID accountId);
}
