/*
 * Manages API keys for one account over REST: creating a key under a UUID from the path, listing
 * and fetching keys, updating, deleting, regenerating the secret, assigning a role, and reading a
 * key's roles and permissions. The account is fixed at construction, and its id scopes every
 * manager call. The key manager and the mapper between REST and model messages are injected per
 * request through @Context. List and get clear the key field from each model before converting it,
 * while create, update and regeneration convert the manager's result unchanged. Most handlers turn
 * an IllegalAccessException into 403 and a missing key into 404, and several check that the key
 * exists before acting on it.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.platform.mds.ApiKeyMapper;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.exception.EntityNotFoundException;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.appdynamics.rest.api.RestAPI;
import com.google.common.base.Preconditions;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IControllerApiKeyManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

public class ControllerApiKeyResource extends Resource {

    private static final Logger logger = Logger.getLogger(ControllerApiKeyResource.class.getName());
    /**
     * Set once; each handler passes this account's id to the manager, so keys of other accounts
     * are not reached through this resource.
     */
    private final AccountSummary account;

    public ControllerApiKeyResource(AccountSummary account) throws ServerException {
        this.account = account;
    }

    @SuppressWarnings("CdiInjectionPointsInspection")
    @POST
    @Path("{id}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    @Consumes({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response create(RestAPI.ApiKey apiKey,
                           @PathParam("id") UUID id,
                           @Context UriInfo uri,
                           @Context SecurityContext ctx,
                           @Context IControllerApiKeyManager apiKeyManager,
                           @Context ApiKeyMapper apiKeyMapper,
                           @Context Request req) throws ServerException {
        // The request is classified before any manager call, so bad input is rejected without
        // touching storage.
        Input inputState = validateInput(apiKey);

        long currentAccountId = account.getId();
        Model.ApiKey createdApiKey = null;

        try {
            // The switch covers all four Input values, so createdApiKey is always set when
            // execution reaches the conversion; the two validation failures return 400 with a
            // plain-text message instead.
            switch(inputState) {
                case CAN_EXPIRE:
                    // The UUID from the path is passed as the new key's id, along with the name,
                    // the description and the expiry date.
                    createdApiKey = apiKeyManager.createWithExpiryDate(id, apiKey.getName(), apiKey.getDescription(), apiKey.getExpiryDate(), currentAccountId);
                    break;
                case CANNOT_EXPIRE:
                    createdApiKey = apiKeyManager.createWithNoExpiryDate(id, apiKey.getName(), apiKey.getDescription(), currentAccountId);
                    break;
                case MISSING_NAME:
                    return Response.status(Response.Status.BAD_REQUEST).entity("Missing Required Name").build();
                case INVALID_EXPIRY:
                    return Response.status(Response.Status.BAD_REQUEST).entity("Conflicting expiry states given").build();
            }
        } catch(IllegalAccessException exc) {
            return Response.status(403).build();
        }

        RestAPI.ApiKey convertedApiKey = apiKeyMapper.convert(createdApiKey);
        return Response.ok(convertedApiKey).build();
    }

    @SuppressWarnings("CdiInjectionPointsInspection")
    @GET
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getAll(@Context UriInfo uri,
                           @Context SecurityContext ctx,
                           @Context IControllerApiKeyManager apiKeyManager,
                           @Context ApiKeyMapper apiKeyMapper) {
        long currentAccountId = account.getId();
        final Collection<Model.ApiKey> mdsApiKeys;
        try {
             mdsApiKeys = apiKeyManager.getAllForAccount(currentAccountId);
        } catch(IllegalAccessException e) {
            return Response.status(403).build();
        }
        // Pre-sized to the source collection because each stored key maps to exactly one output
        // entry.
        final Collection<Model.ApiKey> removedKeyApiKeys = new ArrayList<>(mdsApiKeys.size());
        for(Model.ApiKey mdsApiKey : mdsApiKeys) {
            // Builds a copy with the key field cleared, so the list carries key metadata without
            // the key value.
            Model.ApiKey apiKeyWithKeyRemoved = Model.ApiKey.newBuilder(mdsApiKey).clearKey().build();
            removedKeyApiKeys.add(apiKeyWithKeyRemoved);
        }
        RestAPI.ApiKeys apiKeys = apiKeyMapper.convert(removedKeyApiKeys);

        return Response.ok().entity(apiKeys).build();
    }

    @SuppressWarnings("CdiInjectionPointsInspection")
    @GET
    @Path("{id}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response get(@PathParam("id") UUID id,
                        @Context UriInfo uri,
                        @Context SecurityContext ctx,
                        @Context IControllerApiKeyManager apiKeyManager,
                        @Context ApiKeyMapper apiKeyMapper) throws ServerException {
        // A null id throws NullPointerException with this message before any lookup.
        Preconditions.checkNotNull(id, "Need to pass in actual Id");

        long currentAccountId = account.getId();

        Model.ApiKey apiKey = null;
        try {
            apiKey = apiKeyManager.getByAccountIdAndApiKeyId(id, currentAccountId);
        } catch(IllegalAccessException exc) {
            return Response.status(403).build();
        }
        // Null means no key with this id exists in the current account.
        if(apiKey == null) {
            return Response.status(404).build();
        }
        // The key field is cleared before conversion, as in getAll.
        apiKey = Model.ApiKey.newBuilder(apiKey).clearKey().build();

        return Response.ok(apiKeyMapper.convert(apiKey)).build();
    }

    @SuppressWarnings("CdiInjectionPointsInspection")
    @DELETE
    @Path("{id}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response delete(@PathParam("id") UUID id,
                           @Context UriInfo uri,
                           @Context SecurityContext ctx,
                           @Context IControllerApiKeyManager apiKeyManager) throws ServerException {
        Preconditions.checkNotNull(id);

        long currentAccountId = account.getId();

        try {
            apiKeyManager.delete(id, currentAccountId);
        } catch(EntityNotFoundException exc) {
            return Response.status(404).build();
        } catch(Exception exc) {
            final String uniqueErrorId = UUID.randomUUID().toString();
            logger.warning("ErrorId|" + uniqueErrorId + "|" + exc.getMessage());
            return Response.status(500).entity("Internal Error\nSee server.log with ErrorId: " + uniqueErrorId).build();
        }

        // A successful delete answers 204 with no body.
        return Response.status(204).build();
    }

    @SuppressWarnings("CdiInjectionPointsInspection")
    @PUT
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    @Consumes({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response update(RestAPI.ApiKey apiKey,
                           @Context UriInfo uri,
                           @Context SecurityContext ctx,
                           @Context IControllerApiKeyManager apiKeyManager,
                           @Context ApiKeyMapper apiKeyMapper) throws ServerException {
        // The body is converted first because the key's id is read from its object reference, not
        // from the path.
        Model.ApiKey mdsApiKey = apiKeyMapper.convert(apiKey);

        // Without an object reference there is no id to look up, so the request is rejected with
        // 400.
        if(!mdsApiKey.hasObjectReference()) {
            return Response.status(Response.Status.BAD_REQUEST).entity("Cannot lookup Object").build();
        }

        long currentAccountId = account.getId();
        Model.ApiKey updatedApiKey;
        try {
            Model.ApiKey existingApiKey = apiKeyManager.getByAccountIdAndApiKeyId(
                    UUID.fromString(mdsApiKey.getObjectReference().getId()), currentAccountId);
            // The key must exist within this account before update is called; otherwise the answer
            // is 404.
            if(existingApiKey == null) {
                return Response.status(404).build();
            }
            // The manager's result, not the request, is converted and returned.
            updatedApiKey = apiKeyManager.update(mdsApiKey, currentAccountId);
        } catch(IllegalAccessException exc) {
            return Response.status(403).build();
        }
        return Response.ok(apiKeyMapper.convert(updatedApiKey)).build();
    }

    @SuppressWarnings("CdiInjectionPointsInspection")
    @POST
    @Path("{id}/secret-regeneration")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response regenerateApiKey(@PathParam("id") UUID id,
                                     @Context UriInfo uri,
                                     @Context SecurityContext ctx,
                                     @Context IControllerApiKeyManager apiKeyManager,
                                     @Context ApiKeyMapper apiKeyMapper) throws ServerException {

        Preconditions.checkNotNull(id, "Need an Id to regenerate api Key");

        long currentAccountId = account.getId();
        Model.ApiKey apiKey;
        try {
            // The response carries the manager's result converted as is, with no key clearing,
            // unlike get and getAll.
            apiKey = apiKeyManager.regenerateSecret(id, currentAccountId);
        } catch(EntityNotFoundException exc) {
            return Response.status(404).build();
        } catch(IllegalAccessException exc) {
             return Response.status(403).build();
        }
        return Response.ok().entity(apiKeyMapper.convert(apiKey)).build();
    }

    @SuppressWarnings("CdiInjectionPointsInspection")
    @PUT
    @Path("{id}/roles")
    @Consumes({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response assignRole(@PathParam("id") UUID id,
                               @QueryParam("role-name") String roleName,
                               @Context UriInfo uri,
                               @Context SecurityContext ctx,
                               @Context IControllerApiKeyManager apiKeyManager) throws ServerException {
        Preconditions.checkNotNull(id, "Need to pass in actual Id");
        // The path id and the role-name query parameter are both required; a missing role-name
        // throws NullPointerException before any lookup.
        Preconditions.checkNotNull(roleName, "Need to pass in role name");

        long currentAccountId = account.getId();
        try {
            // Existence is checked first, so an unknown id gives 404 instead of reaching
            // addToRoles.
            Model.ApiKey apiKey = apiKeyManager.getByAccountIdAndApiKeyId(id, currentAccountId);
            if(apiKey == null) {
               return Response.status(404).build();
            }

            // The single role is wrapped in an array for the manager; success returns 200 with no
            // body.
            apiKeyManager.addToRoles(id, new String[] { roleName }, currentAccountId);
        } catch(IllegalAccessException exc) {
            return Response.status(403).build();
        }
        return Response.ok().build();
    }

    @SuppressWarnings("CdiInjectionPointsInspection")
    @GET
    @Path("{id}/roles")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getRoles(@PathParam("id") UUID id,
                             @Context UriInfo uri,
                             @Context SecurityContext ctx,
                             @Context IControllerApiKeyManager apiKeyManager) throws ServerException {
        Preconditions.checkNotNull(id, "Need to pass in actual Id");

        long currentAccountId = account.getId();
        try {
            Model.ApiKey apiKey = apiKeyManager.getByAccountIdAndApiKeyId(id, currentAccountId);
            if(apiKey == null) {
                return Response.status(404).build();
            }

            // Roles are returned as the manager gives them, only after the key is confirmed to
            // exist in this account.
            AccessManagement.Roles apiKeyRoles = apiKeyManager.getRoles(id, currentAccountId);
            return Response.ok(apiKeyRoles).build();
        } catch(IllegalAccessException exc) {
            return Response.status(403).build();
        }
    }

    @SuppressWarnings("CdiInjectionPointsInspection")
    @GET
    @Path("{id}/permissions")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getPermissions(@PathParam("id") UUID id,
                             @Context UriInfo uri,
                             @Context SecurityContext ctx,
                             @Context IControllerApiKeyManager apiKeyManager) throws ServerException {
        Preconditions.checkNotNull(id, "Need to pass in actual Id");

        long currentAccountId = account.getId();
        try {
            Model.ApiKey apiKey = apiKeyManager.getByAccountIdAndApiKeyId(id, currentAccountId);
            if(apiKey == null) {
                return Response.status(404).build();
            }

            // The same existence check as getRoles comes first; the permissions object is returned
            // unchanged.
            AccessManagement.RolePermissions apiKeyPermissionss = apiKeyManager.getPermissions(id, currentAccountId);
            return Response.ok(apiKeyPermissionss).build();
        } catch(IllegalAccessException exc) {
            return Response.status(403).build();
        }
    }

    /**
     * Outcomes of validateInput. create answers the first two with 400 and maps the last two to
     * the manager's two creation calls.
     */
    private enum Input {
        MISSING_NAME,
        INVALID_EXPIRY,
        CAN_EXPIRE,
        CANNOT_EXPIRE,
    }

    /**
     * A name is checked first. With a name, an expiry date combined with canExpire explicitly
     * false gives INVALID_EXPIRY, any other request with an expiry date gives CAN_EXPIRE, and one
     * without an expiry date gives CANNOT_EXPIRE. For example, {name, canExpire=true, no
     * expiryDate} gives CANNOT_EXPIRE, and {name, expiryDate, canExpire unset} gives CAN_EXPIRE.
     */
    private Input validateInput(RestAPI.ApiKey apiKey) {
        boolean canExpire = false;
        final boolean hasName = apiKey.hasName();

        if(!hasName) {
            return Input.MISSING_NAME;
        }

        final boolean hasExpiryDate = apiKey.hasExpiryDate();
        final boolean hasCanExpire = apiKey.hasCanExpire();
        if(hasCanExpire && hasExpiryDate && !apiKey.getCanExpire()) {
            return Input.INVALID_EXPIRY;
        } else {
            if(hasExpiryDate) {
                return Input.CAN_EXPIRE;
            } else {
                return Input.CANNOT_EXPIRE;
            }
        }
    }
}
