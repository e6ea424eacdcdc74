package com.appdynamics.controller.mds.auth;

import com.appdynamics.controller.mds.base.MdsBridgeServiceImpl;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.services.auth.ApiKeyResource;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.dto.Model.ApiKey;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermissions;
import com.appdynamics.platform.services.rbac.dto.AccessManagement.Roles;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Passes the controller's API key requests to the auth service. Keys are looked up in the account
 * given by its MDS id; their roles are the controller's (see IdentityAccountRoles), and their
 * permissions need the RBAC service of MDS.
 */
@Singleton
public class ApiKeyResourcePassThroughImpl extends MdsBridgeServiceImpl implements ApiKeyResourcePassThrough {

    static final String NO_RBAC_SERVICE =
            "The role store of the MDS RBAC service is not part of this controller; role permissions of %s are not available";

    private final ApiKeyResource apiKeyResource;
    private final SystemTime systemTime;
    private final IdentityAccountRoles identityAccountRoles;
    private final RequestContextLoginService requestContextLoginService;

    @Inject
    public ApiKeyResourcePassThroughImpl(RequestContextSessionService requestContextSessionService,
                                         MdsMappingRowManager mdsMappingRowManager,
                                         ApiKeyResource apiKeyResource, SystemTime systemTime,
                                         IdentityAccountRoles identityAccountRoles,
                                         RequestContextLoginService requestContextLoginService) {
        super(requestContextSessionService, mdsMappingRowManager);
        this.apiKeyResource = apiKeyResource;
        this.systemTime = systemTime;
        this.identityAccountRoles = identityAccountRoles;
        this.requestContextLoginService = requestContextLoginService;
    }

    /**
     * The key of this id, whatever its account: it is read to log its holder in, to make the context of
     * its holder's request and to audit it, before the request has a context of its own or while it runs
     * as the key (read as the key, the metadata service would check the key's permissions, for which it
     * asks the context of the request again). So with no one logged in to the metadata service it is
     * read as root, and by anyone but root and system with the rights of a super user.
     */
    @Override
    public Model.ApiKey getById(UUID apiKeyUuid) {
        return readInAnyAccount(requestContextLoginService, () -> apiKeyResource.getById(apiKeyUuid));
    }

    /**
     * @param mdsAccountId the MDS id of the account of the key
     */
    @Override
    public ApiKey update(String mdsAccountId, ApiKey apiKey) {
        checkAccount(mdsAccountId, apiKey);
        return impersonateIfNecessary(() -> apiKeyResource.update(apiKey), null);
    }

    /**
     * @param expiryDate the time the key expires, in milliseconds since the epoch
     */
    @Override
    public ApiKey createWithExpiryDate(String mdsAccountId, UUID id, String name, String description, long expiryDate) {
        long validityPeriod = expiryDate - systemTime.getSystemTime();
        return impersonateIfNecessary(
                () -> apiKeyResource.createWithExpiryDate(id, name, description, validityPeriod, mdsAccountId), null);
    }

    @Override
    public ApiKey createWithNoExpiryDate(String mdsAccountId, UUID id, String name, String description) {
        return impersonateIfNecessary(() -> apiKeyResource.createWithNoExpiryDate(id, name, description, mdsAccountId),
                null);
    }

    @Override
    public ApiKey getByIdAndAccountId(String mdsAccountId, UUID apiKeyId) {
        return impersonateIfNecessary(() -> apiKeyResource.getByObjectReference(reference(mdsAccountId, apiKeyId)), null);
    }

    @Override
    public Collection<ApiKey> getAllForAccount(String mdsAccountId) {
        Collection<ApiKey> all = impersonateIfNecessary(apiKeyResource::getAllForCurrentAccount, null);
        List<ApiKey> result = new ArrayList<>();
        for (ApiKey apiKey : all) {
            if (mdsAccountId.equals(apiKey.getObjectReference().getAccountId())) {
                result.add(apiKey);
            }
        }
        return result;
    }

    @Override
    public void delete(String mdsAccountId, UUID apiKeyId) {
        impersonateIfNecessary(() -> {
            apiKeyResource.delete(reference(mdsAccountId, apiKeyId));
            return null;
        }, null);
    }

    @Override
    public void addToRoles(String mdsAccountId, UUID apiKeyId, UUID[] mdsRoleIds) {
        identityAccountRoles.addById(mdsAccountId, apiKeyId.toString(), toStrings(mdsRoleIds));
    }

    @Override
    public void addToRoles(String mdsAccountId, UUID apiKeyId, String[] roleNames) {
        identityAccountRoles.addByName(mdsAccountId, apiKeyId.toString(), roleNames);
    }

    @Override
    public void removeFromRoles(String mdsAccountId, UUID apiKeyId, UUID[] mdsRoleIds) {
        identityAccountRoles.remove(mdsAccountId, apiKeyId.toString(), toStrings(mdsRoleIds));
    }

    @Override
    public Roles getRoles(String mdsAccountId, UUID apiKeyId) {
        return identityAccountRoles.getRoles(mdsAccountId, apiKeyId.toString());
    }

    @Override
    public RolePermissions getPermissions(String mdsAccountId, UUID apiKeyId) {
        throw new IllegalStateException(String.format(NO_RBAC_SERVICE, "API keys"));
    }

    @Override
    public ApiKey regenerateSecret(String mdsAccountId, UUID id) {
        return impersonateIfNecessary(() -> apiKeyResource.regenerateSecret(reference(mdsAccountId, id)), null);
    }

    private static String[] toStrings(UUID[] ids) {
        return Arrays.stream(ids).map(UUID::toString).toArray(String[]::new);
    }

    private static CommonModel.ObjectReference reference(String mdsAccountId, UUID apiKeyId) {
        return CommonModel.ObjectReference.newBuilder()
                .setId(apiKeyId.toString())
                .setType(AuthMetadata.API_KEY_ENTITY_TYPE_ID.getIdString())
                .setAccountId(mdsAccountId)
                .build();
    }

    private static void checkAccount(String mdsAccountId, ApiKey apiKey) {
        if (mdsAccountId != null && !mdsAccountId.equals(apiKey.getObjectReference().getAccountId())) {
            throw new IllegalArgumentException("Api key " + apiKey.getObjectReference().getId()
                    + " does not belong to account " + mdsAccountId);
        }
    }
}
