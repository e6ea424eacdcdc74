package com.appdynamics.controller.mds.auth;

import com.appdynamics.controller.mds.base.MdsBridgeServiceImpl;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.services.auth.ApiClientResource;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Passes the controller's API client requests to the auth service. Clients are looked up in the
 * account given by its MDS id; their roles are the controller's (see IdentityAccountRoles), and their
 * permissions need the RBAC service of MDS.
 */
@Singleton
public class ApiClientResourcePassThroughImpl extends MdsBridgeServiceImpl implements ApiClientResourcePassThrough {

    private static final String NO_RBAC_SERVICE =
            "The role store of the MDS RBAC service is not part of this controller; role permissions of API clients are not available";

    private final ApiClientResource apiClientResource;
    private final IdentityAccountRoles identityAccountRoles;
    private final RequestContextLoginService requestContextLoginService;

    @Inject
    public ApiClientResourcePassThroughImpl(RequestContextSessionService requestContextSessionService,
                                            MdsMappingRowManager mdsMappingRowManager,
                                            ApiClientResource apiClientResource,
                                            IdentityAccountRoles identityAccountRoles,
                                            RequestContextLoginService requestContextLoginService) {
        super(requestContextSessionService, mdsMappingRowManager);
        this.apiClientResource = apiClientResource;
        this.identityAccountRoles = identityAccountRoles;
        this.requestContextLoginService = requestContextLoginService;
    }

    /**
     * The client of this id, whatever its account: it is read to log its bearer in and to make the context
     * of its bearer's request, before the request has a context of its own or while it runs as the client
     * (read as the client, the metadata service asks the context of the request again). So with no one
     * logged in to the metadata service it is read as root, and by anyone but root and system with the
     * rights of a super user.
     */
    @Override
    public Model.ApiClient getById(String apiClientId) {
        return readInAnyAccount(requestContextLoginService, () -> apiClientResource.getById(apiClientId));
    }

    @Override
    public Collection<Model.ApiClient> getAllForAccount(String mdsAccountId) {
        Collection<Model.ApiClient> all = impersonateIfNecessary(apiClientResource::getAllForCurrentAccount, null);
        List<Model.ApiClient> result = new ArrayList<>();
        for (Model.ApiClient apiClient : all) {
            if (mdsAccountId.equals(apiClient.getObjectReference().getAccountId())) {
                result.add(apiClient);
            }
        }
        return result;
    }

    @Override
    public Model.ApiClient update(String mdsAccountId, Model.ApiClient apiClient) {
        if (mdsAccountId != null && !mdsAccountId.equals(apiClient.getObjectReference().getAccountId())) {
            throw new IllegalArgumentException("Api client " + apiClient.getObjectReference().getId()
                    + " does not belong to account " + mdsAccountId);
        }
        return impersonateIfNecessary(() -> apiClientResource.update(apiClient), null);
    }

    /**
     * @param mdsAccountId    the MDS id of the account
     * @param apiClientId     the id of the new client
     * @param name            its name
     * @param description     its description
     * @param defaultTokenTtl the lifetime of its tokens, in seconds
     * @param secret          its secret; a random one is made when empty
     */
    @Override
    public Model.ApiClient create(String mdsAccountId, String apiClientId, String name, String description, long defaultTokenTtl, String secret) {
        Model.ApiClient.Builder builder = Model.ApiClient.newBuilder()
                .setObjectReference(reference(mdsAccountId, apiClientId))
                .setName(name)
                .setDisplayName(name)
                .setDefaultTokenTtl(defaultTokenTtl)
                .setActive(true)
                .setSecurityProviderType(Model.SecurityProviderType.INTERNAL);
        if (description != null) {
            builder.setDescription(description);
        }
        if (secret != null) {
            builder.setSecret(secret);
        }
        Model.ApiClient apiClient = builder.build();
        return impersonateIfNecessary(() -> apiClientResource.create(apiClient), null);
    }

    /**
     * @param temporaryTokenExpiration how long the token is valid, in milliseconds
     */
    @Override
    public String generateTemporaryToken(String mdsAccountId, String apiClientId, long temporaryTokenExpiration) {
        requireInAccount(mdsAccountId, apiClientId);
        return impersonateIfNecessary(
                () -> apiClientResource.generateTemporaryToken(apiClientId, temporaryTokenExpiration), null);
    }

    @Override
    public void revokeTemporaryToken(String mdsAccountId, String apiClientId) {
        requireInAccount(mdsAccountId, apiClientId);
        impersonateIfNecessary(() -> {
            apiClientResource.revokeTemporaryToken(apiClientId);
            return null;
        }, null);
    }

    @Override
    public Model.ApiClient getByIdAndAccountId(String mdsAccountId, String apiClientId) {
        return impersonateIfNecessary(
                () -> apiClientResource.getByObjectReference(reference(mdsAccountId, apiClientId)), null);
    }

    @Override
    public void delete(String mdsAccountId, String apiClientId) {
        impersonateIfNecessary(() -> {
            apiClientResource.delete(reference(mdsAccountId, apiClientId));
            return null;
        }, null);
    }

    @Override
    public void addToRolesById(String mdsAccountId, String apiClientId, String[] mdsRoleIds) {
        identityAccountRoles.addById(mdsAccountId, apiClientId, mdsRoleIds);
    }

    @Override
    public void addToRolesByName(String mdsAccountId, String apiClientId, String[] roleNames) {
        identityAccountRoles.addByName(mdsAccountId, apiClientId, roleNames);
    }

    @Override
    public void removeFromRoles(String mdsAccountId, String apiClientId, String[] mdsRoleIds) {
        identityAccountRoles.remove(mdsAccountId, apiClientId, mdsRoleIds);
    }

    @Override
    public AccessManagement.Roles getRoles(String mdsAccountId, String apiClientId) {
        return identityAccountRoles.getRoles(mdsAccountId, apiClientId);
    }

    @Override
    public AccessManagement.Roles getRolesInternal(String mdsAccountId, String apiClientId) {
        return identityAccountRoles.getRoles(mdsAccountId, apiClientId);
    }

    @Override
    public AccessManagement.RolePermissions getPermissions(String mdsAccountId, String apiClientId) {
        throw new IllegalStateException(NO_RBAC_SERVICE);
    }

    private void requireInAccount(String mdsAccountId, String apiClientId) {
        if (getByIdAndAccountId(mdsAccountId, apiClientId) == null) {
            throw new IllegalArgumentException("Api client " + apiClientId + " not found in account " + mdsAccountId);
        }
    }

    private static CommonModel.ObjectReference reference(String mdsAccountId, String apiClientId) {
        return CommonModel.ObjectReference.newBuilder()
                .setId(apiClientId)
                .setType(AuthMetadata.API_CLIENT_ENTITY_TYPE_ID.getIdString())
                .setAccountId(mdsAccountId)
                .build();
    }
}
