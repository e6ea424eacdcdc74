/*
 * Manages API keys for controller accounts by turning numeric account and role ids into MDS
 * identifiers and passing each operation to an API key resource. Overloads without an account id
 * read the current session's account and call the overload that takes one. Create, rename and
 * delete also keep a local identity record in step with the remote key. Role changes are followed
 * by clearing two permission caches, so later checks see the new roles. Account ids are resolved
 * either through the account dual-write resource or through the mapping row manager, depending on
 * the method.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.controller.mds.auth.ApiKeyResourcePassThrough;
import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.auth.dto.Model.Account;
import com.appdynamics.platform.services.auth.dto.Model.ApiKey;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference;
import com.appdynamics.platform.services.common.exception.EntityNotFoundException;
import com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermissions;
import com.appdynamics.platform.services.rbac.dto.AccessManagement.Roles;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.entity.IdentityEntity;

import java.util.Collection;
import com.google.common.base.Optional;
import java.util.UUID;
import java.util.logging.Logger;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless
@Local(IControllerApiKeyManager.class)
@Interceptors(GuiceInterceptor.class)
public class ControllerApiKeyManagerBean extends AControllerSessionBean implements IControllerApiKeyManager {
    private final static Logger logger = Logger.getLogger(ControllerApiKeyManagerBean.class.getName());

    /**
     * Prefix for the fine-level log line written after either create path stores its identity
     * entity.
     */
    private static final String CREATED_AN_APIKEY_WITH_IDENTITY_ENTITY = "Created an apikey with IdentityEntity: ";

    /**
     * Holds the local identity records keyed by the API key's id string; used for duplicate
     * checks, renames and soft deletes.
     */
    @Inject
    private IIdentityManager identityManager;

    @Inject
    private ApiKeyResourcePassThrough apiKeyAdmin;

    @Inject
    private MdsIdentityAccessClient accessClient;

    /**
     * Translates between numeric controller ids and MDS GUID strings, in both directions, for
     * accounts and roles.
     */
    @Inject
    private MdsMappingRowManager mdsMappingRowManager;

    @Inject
    private MdsAccountDualWriteResource accountResource;

    @Override
    public ApiKey update(ApiKey apiKey) throws UnauthorizedAccessException, IllegalAccessException {
        long accountId = _getCurrentAccountId();
        String mdsAccountId = getMdsAccountId(accountId);
        // Rebuilds the caller's object reference with the current account's MDS id, so the caller
        // does not need to know or supply it.
        ObjectReference newObjectReference = ObjectReference.newBuilder(apiKey.getObjectReference()).setAccountId(mdsAccountId).build();
        ApiKey newApiKey = ApiKey.newBuilder(apiKey).setObjectReference(newObjectReference).build();
        return update(newApiKey, accountId);
    }

    @Override
    public ApiKey update(ApiKey apiKey, long accountId) throws IllegalAccessException {
        // UUID.fromString throws IllegalArgumentException if the reference id is not a valid UUID
        // string, before any lookup runs.
        final UUID apiKeyId = UUID.fromString(apiKey.getObjectReference().getId());

        // Loads the stored key first, both to confirm it exists in this account and to compare
        // names after the write.
        ApiKey apiKeyBeforeUpdate = getByAccountIdAndApiKeyId(apiKeyId, accountId);
        if (apiKeyBeforeUpdate == null) {
            throw new IllegalArgumentException("ApiKey with Id: " + apiKeyId + " does not exist");
        }
        // The account id sent to the resource comes from the stored key, not from the incoming
        // key's reference.
        ApiKey apiKeyAfterUpdate = apiKeyAdmin.update(apiKeyBeforeUpdate.getObjectReference().getAccountId(), apiKey);
        // The identity row is renamed only when the name changed; for example, updating just the
        // description leaves it untouched.
        if (!apiKeyAfterUpdate.getName().equals(apiKeyBeforeUpdate.getName())) {
            identityManager.updateIdentityName(apiKeyId.toString(), apiKeyAfterUpdate.getName());
        }
        return apiKeyAfterUpdate;
    }

    @Override
    public ApiKey createWithExpiryDate(UUID id, String name, String description, long expiryDate)
            throws UnauthorizedAccessException, IllegalAccessException {
        long accountId = _getCurrentAccountId();
        return createWithExpiryDate(id, name, description, expiryDate, accountId);
    }

    @Override
    public ApiKey createWithExpiryDate(UUID id, String name, String description, long expiryDate, long accountId) throws IllegalAccessException {
        // Rejects a reused id before anything is written remotely, so a duplicate leaves no
        // orphaned MDS key behind.
        final Optional<IdentityEntity> identityEntityByMappedEntityId = identityManager.getIdentityEntityByMappedEntityId(id.toString());
        if (identityEntityByMappedEntityId.isPresent()) {
            throw new IllegalArgumentException("Identity with Id :" + id.toString() + " already exists");
        }
        String mdsAccountId = getMdsAccountId(accountId);
        final ApiKey apiKey = apiKeyAdmin.createWithExpiryDate(mdsAccountId, id, name, description, expiryDate);
        // The identity is built from the id and name the resource returned. If this call fails,
        // the remote key already exists without a local identity.
        final IdentityEntity identityEntity = identityManager.createIdentityEntity(IdentityType.API_KEY, apiKey.getObjectReference().getId(), apiKey.getName());
        logger.fine(CREATED_AN_APIKEY_WITH_IDENTITY_ENTITY + identityEntity);
        return apiKey;
    }

    @Override
    public ApiKey createWithNoExpiryDate(UUID id, String name, String description, long accountId) throws IllegalAccessException {
        // Same duplicate check and write order as the expiring variant; only the resource call
        // differs.
        final Optional<IdentityEntity> identityEntityByMappedEntityId = identityManager.getIdentityEntityByMappedEntityId(id.toString());
        if (identityEntityByMappedEntityId.isPresent()) {
            throw new IllegalArgumentException("Identity with Id :" + id.toString() + " already exists");
        }
        String mdsAccountId = getMdsAccountId(accountId);
        final ApiKey apiKey = apiKeyAdmin.createWithNoExpiryDate(mdsAccountId, id, name, description);
        final IdentityEntity identityEntity = identityManager.createIdentityEntity(IdentityType.API_KEY, apiKey.getObjectReference().getId(), apiKey.getName());
        logger.fine(CREATED_AN_APIKEY_WITH_IDENTITY_ENTITY + identityEntity);
        return apiKey;
    }

    @Override
    public ApiKey getById(UUID apiKeyId) {
        return apiKeyAdmin.getById(apiKeyId);
    }

    @Override
    public ApiKey getByAccountIdAndApiKeyId(UUID apiKeyId, long accountId) throws IllegalAccessException {
        // If the account has no MDS mapping, a null MDS id is passed through to the resource.
        String mdsAccountId = getMdsAccountId(accountId);
        return apiKeyAdmin.getByIdAndAccountId(mdsAccountId, apiKeyId);
    }

    @Override
    public Collection<ApiKey> getAll() throws UnauthorizedAccessException, IllegalAccessException {
        long accountId = _getCurrentAccountId();
        return getAllForAccount(accountId);
    }

    @Override
    public Collection<ApiKey> getAllForAccount(long accountId) throws IllegalAccessException {
        // Resolves the account through the mapping row manager rather than the account dual-write
        // resource used by getMdsAccountId.
        String mdsAccountId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
        return apiKeyAdmin.getAllForAccount(mdsAccountId);
    }

    @Override
    public void delete(UUID apiKeyId) throws ServerException, EntityNotFoundException, IllegalAccessException {
        long accountId = _getCurrentAccountId();
        delete(apiKeyId, accountId);
    }

    @Override
    public void delete(UUID apiKeyId, long accountId) throws EntityNotFoundException, IllegalAccessException {
        String mdsAccountId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
        // The remote delete runs first; if it throws, the identity row is not soft-deleted.
        apiKeyAdmin.delete(mdsAccountId, apiKeyId);
        identityManager.softDelete(apiKeyId.toString());
    }

    @Override
    public void addToRoles(UUID apiKeyId, long[] roleIds, long accountId) throws IllegalAccessException {
        String mdsAccountId = getMdsAccountId(accountId);
        // Each numeric role id is mapped to its MDS UUID at the same index. For roleIds {7, 12},
        // two lookups fill a two-element array; if 12 has no mapping, the loop throws "Could not
        // find key for role: 12" before any role is added.
        UUID[] mdsRoleIds = new UUID[roleIds.length];
        for (int i = 0; i < roleIds.length; i++) {
            String mdsRoleId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT_ROLE, roleIds[i]);
            if (mdsRoleId == null) {
                throw new IllegalStateException("Could not find key for role: " + roleIds[i]);
            }
            mdsRoleIds[i] = UUID.fromString(mdsRoleId);
        }
        // All roles are added in one call after every id has been mapped.
        apiKeyAdmin.addToRoles(mdsAccountId, apiKeyId, mdsRoleIds);
        // Clears the MDS per-account permission cache and then the controller's API client caches,
        // so the next check reloads the key's roles.
        accessClient.invalidateCachedApiKeyPermissions(mdsAccountId, apiKeyId.toString());
        permissionManager.clearApiClientPermissionsCaches(apiKeyId.toString());
    }

    @Override
    public void addToRoles(UUID apiKeyId, long[] roleIds) throws IllegalAccessException, UnauthorizedAccessException {
        long accountId = _getCurrentAccountId();
        addToRoles(apiKeyId, roleIds, accountId);
    }

    /**
     * Role names go straight to the resource without mapping; the same two caches are then
     * cleared.
     */
    @Override
    public void addToRoles(UUID apiKeyId, String[] roleNames, long accountId) throws IllegalAccessException {
        String mdsAccountId = getMdsAccountId(accountId);
        apiKeyAdmin.addToRoles(mdsAccountId, apiKeyId, roleNames);
        accessClient.invalidateCachedApiKeyPermissions(mdsAccountId, apiKeyId.toString());
        permissionManager.clearApiClientPermissionsCaches(apiKeyId.toString());
    }

    @Override
    public void removeFromRoles(UUID apiKeyId, long[] roleIds, long accountId) throws IllegalAccessException {
        String mdsAccountId = getMdsAccountId(accountId);
        // Mapping mirrors addToRoles: one unmapped role id aborts the whole removal before the
        // resource is called.
        UUID[] mdsRoleIds = new UUID[roleIds.length];
        for (int i = 0; i < roleIds.length; i++) {
            String mdsRoleId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT_ROLE, roleIds[i]);
            if (mdsRoleId == null) {
                throw new IllegalStateException("Could not find key for role: " + roleIds[i]);
            }
            mdsRoleIds[i] = UUID.fromString(mdsRoleId);
        }
        apiKeyAdmin.removeFromRoles(mdsAccountId, apiKeyId, mdsRoleIds);
        // Cache invalidation after removal stops revoked roles from staying effective through
        // cached permissions.
        accessClient.invalidateCachedApiKeyPermissions(mdsAccountId, apiKeyId.toString());
        permissionManager.clearApiClientPermissionsCaches(apiKeyId.toString());
    }

    @Override
    public void removeFromRoles(UUID apiKeyId, long[] roleIds) throws IllegalAccessException, UnauthorizedAccessException {
        long accountId = _getCurrentAccountId();
        removeFromRoles(apiKeyId, roleIds, accountId);
    }

    @Override
    public long[] getRoleIds(UUID apiKeyId) throws UnauthorizedAccessException, IllegalAccessException {
        // Always uses the current session's account; there is no overload here that takes an
        // account id.
        String mdsAccountId = getMdsAccountId(_getCurrentAccountId());
        Roles roles = apiKeyAdmin.getRoles(mdsAccountId, apiKeyId);
        // The result has one slot per returned role, in the same order; a key with no roles yields
        // an empty array.
        long[] roleIds = new long[roles.getRolesCount()];
        for (int i = 0; i < roleIds.length; i++) {
            // Reverse lookup from a role's MDS GUID to its numeric controller id; a missing
            // mapping aborts the whole call.
            Long roleId = mdsMappingRowManager.getControllerIdByMdsGuid(roles.getRoles(i).getObjectReference().getId());
            if (roleId == null) {
                throw new IllegalStateException("Could not find long id for role: " + roles.getRoles(i));
            }
            roleIds[i] = roleId;
        }
        return roleIds;
    }

    @Override
    public Roles getRoles(UUID apiKeyId, long accountId) throws IllegalAccessException {
        String mdsAccountId = getMdsAccountId(accountId);
        return apiKeyAdmin.getRoles(mdsAccountId, apiKeyId);
    }

    @Override
    public RolePermissions getPermissions(UUID apiKeyId, long accountId) throws IllegalAccessException {
        String mdsAccountId = getMdsAccountId(accountId);
        return apiKeyAdmin.getPermissions(mdsAccountId, apiKeyId);
    }

    @Override
    public ApiKey regenerateSecret(UUID id, long accountId) throws EntityNotFoundException, IllegalAccessException {
        // Like delete, this resolves the account through the mapping row manager, and the resource
        // call produces and returns the key with its new secret.
        String mdsAccountId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
        return apiKeyAdmin.regenerateSecret(mdsAccountId, id);
    }

    // Maps a legacy controller account id to its MDS account id, or null if there is none.
    private String getMdsAccountId(long legacyAccountId) {
        // Looks up the MDS account by its legacy numeric id; its object reference id is the MDS
        // account id string.
        Account mdsAccount = accountResource.getByLegacyId(legacyAccountId);
        return mdsAccount == null ? null : mdsAccount.getObjectReference().getId();
    }
}
