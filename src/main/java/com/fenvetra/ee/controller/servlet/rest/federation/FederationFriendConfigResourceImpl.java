/*
 * Exposes federation friendship setup as REST endpoints under /federation: listing and looking up
 * friend configs, creating an API key for federation, and establishing or deleting one-way and
 * mutual friendships. Each public endpoint first runs one of two permission gates, then calls a
 * package-private Internal twin that delegates to the federation config manager and turns its
 * results and checked exceptions into HTTP statuses. The user-based gate checks the account-level
 * federation config permission. The API-key gate requires an API key identity holding the
 * federation admin role in the current account. Callers in the system role pass both gates with no
 * further check.
 */
package com.fenvetra.ee.controller.servlet.rest.federation;

import com.appdynamics.apm.federation.api.CreateApiKeyRequest;
import com.appdynamics.apm.federation.api.FederatedFriendConfig;
import com.appdynamics.apm.federation.api.FederationFriendConfigResource;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.apm.federation.api.MutualFriendshipConfig;
import com.appdynamics.apm.federation.api.MutualFriendshipRequest;
import com.appdynamics.apm.federation.api.OneWayFriendshipRequest;
import com.appdynamics.apm.federation.api.OneWayFriendshipResponse;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.mds.ApiKeyMapper;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.rbac.DefaultAccountRole;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.appdynamics.rest.api.RestAPI;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Identity;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IControllerApiKeyManager;
import com.fenvetra.ee.controller.servlet.rest.APermissionCheckResource;
import com.fenvetra.ee.util.StringUtil;
import com.sun.jersey.api.ConflictException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.ServerErrorException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * REST API for managing federation friendship configurations
 */

@Stateless
@LocalBean
@Interceptors(GuiceInterceptor.class)
@Path("/federation")
public class FederationFriendConfigResourceImpl extends APermissionCheckResource implements FederationFriendConfigResource
{
    /**
     * Every friendship, lookup and API key operation is delegated to this manager.
     */
    @Inject
    private IFederationConfigManagerInternal federationConfigManager;
    /**
     * Supplies the current account's name, id and controller URL, used as fallbacks and for role
     * lookup.
     */
    @EJB
    private IAccountManagerInternal accountManager;
    /**
     * Source of the caller's identity for the API-key gate.
     */
    @EJB
    private IUserManager userManager;
    /**
     * Resolves the roles granted to an API key within an account.
     */
    @Inject
    private IControllerApiKeyManager apiKeyManager;
    /**
     * Runs the role lookup with elevated rights so the check does not depend on the caller's own
     * access.
     */
    @Inject
    private RequestContextSessionService requestContextSessionService;

    /**
     * Replaces collaborators for tests; permissionsManager is a field inherited from the base
     * class, and federationConfigManager is not among these, so it keeps whatever injection set.
     */
    @VisibleForTesting
    void setTestServices(IUserManager userManager, IControllerApiKeyManager apiKeyManager, IPermissionsManagerInternal permissionsManager, IAccountManagerInternal accountManager, RequestContextSessionService requestContextSessionService) {
        this.userManager = userManager;
        this.apiKeyManager = apiKeyManager;
        this.permissionsManager = permissionsManager;
        this.accountManager = accountManager;
        this.requestContextSessionService = requestContextSessionService;
    }

    @Override
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/showFriends/account/{accountGuid}")
    public Response exportFederationFriendsInfo(@PathParam("accountGuid") String accountGuid)
    {
        // Must run before the Internal call, which performs no permission check of its own.
        checkUserBasedPermission();

        return exportFederationFriendsInfoInternal(accountGuid);
    }

    /**
     * Package-private so tests can reach the logic without the permission gate; the list from the
     * manager is returned as the 200 body.
     */
    Response exportFederationFriendsInfoInternal(@PathParam("accountGuid") String accountGuid)
    {
        List<FederatedFriendConfig> allFederatedFriendConfigs = federationConfigManager.getAllFederatedFriendConfigsForAccount(accountGuid);
        return Response.ok(allFederatedFriendConfigs).build();
    }

    @Override
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/lookup/configKey/{configKey}")
    public Response findFederatedFriendsConfigRecord(@PathParam("configKey") String configKey) {
        checkUserBasedPermission();

        return findFederatedFriendsConfigRecordInternal(configKey);
    }

    /**
     * A null result from the manager becomes 404 with a plain message naming the key; otherwise
     * the config is the 200 body.
     */
    Response findFederatedFriendsConfigRecordInternal(@PathParam("configKey") String configKey) {
        FederatedFriendConfig federatedFriendConfig = federationConfigManager.getFederatedFriendConfigsForConfigurationKey(configKey);
        if(federatedFriendConfig == null) {
            return Response.status(Response.Status.NOT_FOUND).entity("No federation config against configKey: "+ configKey).build();
        }
        return Response.ok(federatedFriendConfig).build();
    }


    @Override
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/apikeyforfederation")
    public Response createApiKeyForFederation(CreateApiKeyRequest request)
    {
        checkUserBasedPermission();

        return createApiKeyForFederationInternal(request);
    }

    /**
     * On success the manager's key model is converted to the REST API shape by a mapper fetched
     * from the global Guice injector on each call.
     */
    Response createApiKeyForFederationInternal(CreateApiKeyRequest request)
    {
        try {
            Model.ApiKey apiKey = federationConfigManager.createApiKeyForFederation(request);
            ApiKeyMapper apiKeyMapper = GuiceEJBInjectorHolder.getInjector().getInstance(ApiKeyMapper.class);
            RestAPI.ApiKey convertedApiKey = apiKeyMapper.convert(apiKey);
            return Response.ok(convertedApiKey).build();
        }
        catch (ServerException e) {
            // ServerException maps to 500 and IllegalAccessException to 403, each carrying the
            // exception message as the body.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
        } catch (IllegalAccessException e) {
            return Response.status(Response.Status.FORBIDDEN).entity(e.getMessage()).build();
        }
    }

    @Override
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/establishonewayfriendship")
    public OneWayFriendshipResponse establishOneWayFriendship(OneWayFriendshipRequest request)
    {
        // This endpoint is meant for a remote controller calling in with an API key, so it uses
        // the API-key gate rather than the user permission check.
        checkAPIKeyBasedPermission();

        return establishOneWayFriendshipInternal(request);
    }

    /**
     * A ServerException is not turned into an error status; the caller instead gets a 200 response
     * object built with null.
     */
    OneWayFriendshipResponse establishOneWayFriendshipInternal(OneWayFriendshipRequest request)
    {
        try
        {
            OneWayFriendshipResponse oneWayFriendshipResponse = federationConfigManager.establishOneWayFriendship(request);
            return oneWayFriendshipResponse;
        } catch (ServerException x) {

            return new OneWayFriendshipResponse(null);
        }

    }


    @Override
    @DELETE
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/onewayfriendship")
    public boolean deleteOneWayFriendship(@QueryParam("accountKey") String accountKey,
                                           @QueryParam("friendAccountKey") String friendAccountKey)
    {
        // Uses the API-key gate, like the one-way establish endpoint.
        checkAPIKeyBasedPermission();

        return deleteOneWayFriendshipInternal(accountKey, friendAccountKey);

    }

    /**
     * Returns the manager's flag as the body; a missing friendship surfaces as a JAX-RS 404, while
     * other runtime exceptions propagate unchanged.
     */
    boolean deleteOneWayFriendshipInternal(@QueryParam("accountKey") String accountKey,
                                          @QueryParam("friendAccountKey") String friendAccountKey)
    {
        try
        {
            boolean markedForDeletion = federationConfigManager.deleteOneWayFriendship(accountKey, friendAccountKey);

            return markedForDeletion;
        }catch(ObjectNotFoundException e) {
            throw new NotFoundException(e.getMessage());
        }
    }


    @Override
    @DELETE
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/mutualfriendship")
    public Response deleteMutualFriendship(@QueryParam("accountKey") String accountKey,
                                           @QueryParam("friendAccountKey") String friendAccountKey)
    {
        checkUserBasedPermission();

        return deleteMutualFriendshipInternal(accountKey, friendAccountKey);
    }

    /**
     * Success is 204 with no body; a false result from the manager is reported as a 500 rather
     * than returned to the caller.
     */
    Response deleteMutualFriendshipInternal(@QueryParam("accountKey") String accountKey,
                                   @QueryParam("friendAccountKey") String friendAccountKey)
    {
        try
        {
            boolean markedForDeletion = federationConfigManager.deleteMutualFriendship(accountKey, friendAccountKey);

            if(!markedForDeletion) {
                // ServerErrorException is a runtime exception, so none of the catch clauses below
                // intercept it.
                throw new ServerErrorException("Failed delete mutual", Status.INTERNAL_SERVER_ERROR);
            }
            return Response.status(Status.NO_CONTENT).build();
        }catch(ObjectNotFoundException e) {
            throw new NotFoundException(e.getMessage());
        }catch(IllegalObjectStateException e) {
            // A friendship in a state that forbids deletion is reported as 409 through Jersey's
            // ConflictException.
            throw new ConflictException(e.getMessage());
        }catch(InternalServerException e) {
            throw new InternalServerErrorException(e.getMessage());
        }
    }


    @Override
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/establishmutualfriendship")
    public Response establishMutualFriendship(MutualFriendshipRequest request)
    {
        checkUserBasedPermission();

        return establishMutualFriendshipInternal(request);
    }

    /**
     * Builds a MutualFriendshipConfig from the request, with the local side defaulted to the
     * current account, then hands it to the manager; success is an empty 200.
     */
    Response establishMutualFriendshipInternal(MutualFriendshipRequest request) {
        try {

            // A null field throws NullPointerException, which none of the catch clauses below
            // handle, so it propagates out of the method.
            Preconditions.checkNotNull(request.getFriendAccountControllerUrl(), "Friend account controller url cannot be empty");
            Preconditions.checkNotNull(request.getFriendAccountApiKey(), "Friend account api key cannot be empty");
            Preconditions.checkNotNull(request.getFriendAccountName(), "Friend account name cannot be empty");


            // Fall back to the current account when the request gives no account name or controller url
            String accountName = request.getAccountName();
            // StringUtil.isEmpty decides the fallback, so an empty string as well as null takes
            // the current account's name.
            if (StringUtil.isEmpty(accountName)) {
                accountName = accountManager.getCurrentAccountDetails().getName();
            }
            URL controllerUrl;
            if (StringUtil.isEmpty(request.getControllerUrl())) {
                // Same fallback for the local controller URL; a malformed URL, from either source,
                // ends in the 400 branch.
                controllerUrl = new URL(accountManager.getControllerUrlForCurrentAccount());
            } else {
                controllerUrl = new URL(request.getControllerUrl());
            }
            // The URL is split into host, port and protocol below; getPort gives -1 when the URL
            // has no explicit port, and that -1 is passed to the builder as is.
            URL friendControllerUrl = new URL(request.getFriendAccountControllerUrl());

            // build the Federated Friend config
            MutualFriendshipConfig config = new MutualFriendshipConfig.Builder()
                    .setAccountName(accountName)
                    .setControllerHost(controllerUrl.getHost())
                    .setControllerPort(controllerUrl.getPort())
                    .setControllerProtocol(controllerUrl.getProtocol())
                    .setFriendAccountName(request.getFriendAccountName())
                    .setFriendAccountControllerHost(friendControllerUrl.getHost())
                    .setFriendAccountControllerPort(friendControllerUrl.getPort())
                    .setFriendAccountControllerProtocol(friendControllerUrl.getProtocol())
                    .setFriendAccountApiKey(request.getFriendAccountApiKey()).build();

            // Its return value, if any, is not used; only a thrown exception changes the response.
            federationConfigManager.establishMutualFriendship(config);


        } catch (ServerException | IllegalAccessException x) {
            // Manager failures and access errors both map to 500 with the exception message as the
            // body.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(x.getMessage()).build();
        } catch (MalformedURLException e) {
            // Any bad URL, local or friend, is treated as a client error.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }

        return Response.ok().build() ;
    }

    /**
     * The system role bypasses the check; for others, a ServerException from checkPermission on
     * the account entity with CONFIG_FEDERATION becomes 403.
     */
    private void checkUserBasedPermission() {
        if (!UserLoginContext.isSystemRole()) {
            try {
                checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_FEDERATION, true);
            } catch (ServerException e) {
                throw new WebApplicationException(Response.Status.FORBIDDEN);
            }
        }
    }

    /**
     * For callers outside the system role, two conditions must both hold: the identity is an API
     * key, and that key has the federation admin role.
     */
    private void checkAPIKeyBasedPermission() {
        if (!UserLoginContext.isSystemRole()) {
            Identity currentIdentity = checkAndGetCurrentIdentity();

            if (!hasFederationAdminRole(currentIdentity)) {
                throw new WebApplicationException(Response.Status.FORBIDDEN);
            }
        }
    }

    /**
     *
     * @return The current identity, if it is an api key identity
     * @throws javax.ws.rs.WebApplicationException The current identity is not an api key
     */
    private Identity checkAndGetCurrentIdentity() {
        // A ServerException while reading the identity is a 500, whereas a non-API-key identity is
        // a 403, so the two failures are distinguishable to the client.
        try {
            Identity currentIdentity = userManager.getCurrentIdentity();
            // Only api key identities are allowed
            if (currentIdentity.getType() != IdentityType.API_KEY) {
                throw new WebApplicationException(Response.Status.FORBIDDEN);
            }
            return currentIdentity;
        } catch (ServerException e) {
            throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * The role lookup runs in the anonymous Callable under runAsSuper, then the list is scanned
     * for a name equal to the federation admin role's full name, stopping at the first match.
     */
    private boolean hasFederationAdminRole(final Identity currentIdentity) {
        try {
            AccessManagement.Roles roles = requestContextSessionService.runAsSuper(new Callable<AccessManagement.Roles>() {
                @Override
                public AccessManagement.Roles call() throws Exception {
                    return getCurrentAccountRoles(currentIdentity);
                }
            });

            boolean hasFederationAdminRole = false;

            for (AccessManagement.Role role : roles.getRolesList()) {
                if (DefaultAccountRole.FEDERATION_ADMIN.getFullName().equals(role.getName())) {
                    hasFederationAdminRole = true;
                    break;
                }
            }

            return hasFederationAdminRole;
        } catch (Exception e) {
            // Any exception from the lookup or scan, such as a bad UUID or a failed key query, is
            // wrapped as a 500, so a lookup failure never reads as a plain denial.
            throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Roles are scoped to the current account's id, so a key with the role only in another account
     * fails the check.
     */
    private AccessManagement.Roles getCurrentAccountRoles(Identity currentIdentity) throws ServerException, IllegalAccessException {
        long accountId = accountManager.getCurrentAccountDetails().getId();
        // The identity's mapped entity id must be a UUID string; otherwise UUID.fromString throws
        // IllegalArgumentException, which reaches the catch in hasFederationAdminRole.
        return apiKeyManager.getRoles(UUID.fromString(currentIdentity.getMappedEntityId()), accountId);

    }


}
