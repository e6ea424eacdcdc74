/*
 * Manages API clients for a controller account by calling a pass-through client resource keyed by
 * an MDS account id, and keeps a local identity record in step with it. Each overload without an
 * account id reads the session's current account and forwards to the overload that takes one. Most
 * calls first turn the numeric legacy account id into an MDS account id through the account
 * resource, but getAllForAccount and delete get it from the mapping-row manager instead. Create,
 * update and delete also write the identity manager: create adds an API_CLIENT identity, update
 * renames it when the name changed, and delete soft-deletes it. After each role change, cached
 * permissions are cleared in both the access client and the permission manager.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.controller.mds.auth.ApiClientResourcePassThrough;
import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.exceptions.KeyStoreException;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.exception.EntityNotFoundException;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.entity.IdentityEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.ArrayUtils;

@Stateless
@Local({
        IControllerApiClientManager.class
})
@Interceptors({
        GuiceInterceptor.class
})
public class ControllerApiClientManagerBean extends AControllerSessionBean implements IControllerApiClientManager {

    private static final Logger logger = Logger.getLogger(ControllerApiClientManagerBean.class.getName());

    // Prefix for the fine-level log line written after create, followed by the new identity
    // entity.
    private static final String CREATED_AN_APICLIENT_WITH_IDENTITY_ENTITY = "Created an apiclient with IdentityEntity: ";

    @Inject
    private IIdentityManager identityManager;

    @Inject
    private ApiClientResourcePassThrough apiClientAdmin;

    @Inject
    private MdsIdentityAccessClient accessClient;

    @Inject
    private MdsMappingRowManager mdsMappingRowManager;

    @Inject
    private MdsAccountDualWriteResource accountResource;

    @Override
    public Model.ApiClient update(Model.ApiClient newClient) throws UnauthorizedAccessException, IllegalAccessException {
        long accountId = _getCurrentAccountId();
        String mdsAccountId = getMdsAccountId(accountId);

        // Whatever account id the caller's object reference carried is replaced by the MDS id of
        // the session account, and the rest of the client is copied unchanged into a new message.
        CommonModel.ObjectReference newObjectReference = CommonModel.ObjectReference.newBuilder(newClient.getObjectReference())
                .setAccountId(mdsAccountId)
                .build();
        Model.ApiClient newApiClient = Model.ApiClient.newBuilder(newClient)
                .setObjectReference(newObjectReference)
                .build();

        return update(newApiClient, accountId);
    }

    @Override
    public Model.ApiClient update(Model.ApiClient apiClient, long accountId) throws IllegalAccessException {
        String apiClientId = apiClient.getObjectReference().getId();
        // The existence check is scoped to the account, so a client id that belongs to another
        // account also yields null here and is rejected.
        Model.ApiClient apiClientBeforeUpdate = this.getByAccountIdAndApiClientId(apiClientId, accountId);
        if (apiClientBeforeUpdate == null) {
            throw new IllegalArgumentException("ApiClient with Id: " + apiClientId + " does not exist");
        }

        // The account id sent with the update comes from the stored client, not from the reference
        // in the argument.
        Model.ApiClient apiClientAfterUpdate = this.apiClientAdmin.update(apiClientBeforeUpdate.getObjectReference().getAccountId(), apiClient);
        // The identity name is written only when the remote update changed the name, so an update
        // that changes only other fields leaves the identity row alone.
        if (!apiClientAfterUpdate.getName().equals(apiClientBeforeUpdate.getName())) {
            this.identityManager.updateIdentityName(apiClientId, apiClientAfterUpdate.getName());
        }

        return apiClientAfterUpdate;
    }

    @Override
    public Model.ApiClient create(Model.ApiClient apiClient) throws ServerException, IllegalAccessException {
        long accountId = _getCurrentAccountId();
        return create(apiClient, accountId);
    }

    @Override
    public Model.ApiClient create(Model.ApiClient apiClient, long accountId) throws IllegalAccessException {
        String apiClientId = apiClient.getObjectReference().getId();
        // Check if identity with same id already exists.
        if (this.identityManager.getIdentityEntityByMappedEntityId(apiClientId).isPresent()) {
            throw new IllegalArgumentException("Identity with Id :" + apiClientId + " already exists");
        }

        // This is null when the account resource finds no account for the legacy id, and it is
        // passed on as null.
        String mdsAccountId = getMdsAccountId(accountId);

        // The remote client is created first and the local identity second, and the caller gets
        // the remote result rather than the input.
        Model.ApiClient createdApiClient = this.apiClientAdmin.create(
                mdsAccountId,
                apiClientId,
                apiClient.getName(),
                apiClient.getDescription(),
                apiClient.getDefaultTokenTtl(),
                apiClient.getSecret());

        IdentityEntity identityEntity = this.identityManager.createIdentityEntity(
                IdentityType.API_CLIENT,
                apiClientId,
                apiClient.getName()
        );
        logger.fine(CREATED_AN_APICLIENT_WITH_IDENTITY_ENTITY + identityEntity);

        return createdApiClient;
    }

    @Override
    public String generateTemporaryToken(String apiClientId, long temporaryTokenExpiration) throws UnauthorizedAccessException, IllegalAccessException, KeyStoreException {
        long accountId = _getCurrentAccountId();
        String mdsAccountId = getMdsAccountId(accountId);
        // The token is issued under the session account's MDS id, and the expiration value is
        // forwarded as given.
        return this.apiClientAdmin.generateTemporaryToken(mdsAccountId, apiClientId, temporaryTokenExpiration);
    }

    @Override
    public void revokeTemporaryToken(String apiClientId) throws UnauthorizedAccessException, IllegalAccessException {
        long accountId = _getCurrentAccountId();
        String mdsAccountId = getMdsAccountId(accountId);
        this.apiClientAdmin.revokeTemporaryToken(mdsAccountId, apiClientId);
    }

    @Override
    public Model.ApiClient getById(String apiClientId) {
        // The lookup uses the client id alone, with no account id.
        return this.apiClientAdmin.getById(apiClientId);
    }

    @Override
    public Model.ApiClient getByAccountIdAndApiClientId(String apiClientId, long accountId) throws IllegalAccessException {
        String mdsAccountId = getMdsAccountId(accountId);
        return this.apiClientAdmin.getByIdAndAccountId(mdsAccountId, apiClientId);
    }

    @Override
    public Collection<Model.ApiClient> getAll() throws UnauthorizedAccessException, IllegalAccessException {
        long accountId = _getCurrentAccountId();
        return getAllForAccount(accountId);
    }

    @Override
    public Collection<Model.ApiClient> getAllForAccount(long accountId) throws IllegalAccessException {
        // Unlike the other methods, this one maps the account through the mapping-row manager
        // rather than the account resource.
        String mdsAccountId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
        return this.apiClientAdmin.getAllForAccount(mdsAccountId);
    }

    @Override
    public void delete(String apiClientId) throws ServerException, EntityNotFoundException, IllegalAccessException {
        long accountId = _getCurrentAccountId();
        delete(apiClientId, accountId);
    }

    @Override
    public void delete(String apiClientId, long accountId) throws EntityNotFoundException, IllegalAccessException {
        String mdsAccountId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
        // The local identity is soft-deleted only after the remote delete returns, so if the
        // remote call throws, the identity stays.
        this.apiClientAdmin.delete(mdsAccountId, apiClientId);
        this.identityManager.softDelete(apiClientId);
    }

    @Override
    public void addToRoles(String apiClientId, long[] roleIds, long accountId) throws IllegalAccessException {
        // A null or empty array returns at once, before any lookup, remote call or cache clear.
        if (ArrayUtils.isEmpty(roleIds))
            return;

        String mdsAccountId = getMdsAccountId(accountId);
        // mdsRoleIds[i] holds the guid for roleIds[i]; for example, {7, 9} becomes the guids of
        // role 7 and role 9 in that order. One unmapped role throws before any role is added.
        String[] mdsRoleIds = new String[roleIds.length];
        for (int i = 0; i < roleIds.length; i++) {
            String mdsRoleId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT_ROLE, roleIds[i]);
            if (mdsRoleId == null){
                throw new IllegalStateException("Could not find key for role: " + roleIds[i]);
            }
            mdsRoleIds[i] = mdsRoleId;
        }

        this.apiClientAdmin.addToRolesById(mdsAccountId, apiClientId, mdsRoleIds);

        // Both permission caches are cleared after the change, so later permission reads are not
        // served from the old role set.
        this.accessClient.invalidateCachedApiClientPermissions(mdsAccountId, apiClientId);
        permissionManager.clearApiClientPermissionsCaches(apiClientId);
    }

    @Override
    public void addToRoles(String apiClientId, long[] roleIds) throws IllegalAccessException, UnauthorizedAccessException {
        long accountId = _getCurrentAccountId();
        addToRoles(apiClientId, roleIds, accountId);
    }

    @Override
    public void addToRoles(String apiClientId, String[] roleNames, long accountId) throws IllegalAccessException {
        if (ArrayUtils.isEmpty(roleNames))
            return;

        String mdsAccountId = getMdsAccountId(accountId);

        // Role names go to the resource as given, with no mapping or null check in this method.
        this.apiClientAdmin.addToRolesByName(mdsAccountId, apiClientId, roleNames);
        this.accessClient.invalidateCachedApiClientPermissions(mdsAccountId, apiClientId);
        permissionManager.clearApiClientPermissionsCaches(apiClientId);
    }

    @Override
    public void removeFromRoles(String apiClientId, long[] roleIds, long accountId) throws IllegalAccessException {
        if (ArrayUtils.isEmpty(roleIds))
            return;

        String mdsAccountId = getMdsAccountId(accountId);
        // These are mapped the same way as in addToRoles, and one unmapped role aborts the whole
        // call before anything is removed.
        String[] mdsRoleIds = new String[roleIds.length];
        for (int i = 0; i < roleIds.length; i++) {
            String mdsRoleId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT_ROLE, roleIds[i]);
            if (mdsRoleId == null){
                throw new IllegalStateException("Could not find key for role: " + roleIds[i]);
            }
            mdsRoleIds[i] = mdsRoleId;
        }
        this.apiClientAdmin.removeFromRoles(mdsAccountId, apiClientId, mdsRoleIds);
        this.accessClient.invalidateCachedApiClientPermissions(mdsAccountId, apiClientId);
        permissionManager.clearApiClientPermissionsCaches(apiClientId);
    }

    @Override
    public void removeFromRoles(String apiClientId, long[] roleIds) throws IllegalAccessException, UnauthorizedAccessException {
        long accountId = _getCurrentAccountId();
        removeFromRoles(apiClientId, roleIds, accountId);
    }

    @Override
    public long[] getRoleIds(String apiClientId) throws UnauthorizedAccessException, IllegalAccessException {
        String mdsAccountId = getMdsAccountId(_getCurrentAccountId());
        AccessManagement.Roles roles = this.apiClientAdmin.getRoles(mdsAccountId, apiClientId);
        // The array is sized to the number of roles the resource returned, and each MDS guid is
        // mapped back to its controller id in the same order; two roles give a long[2].
        long[] roleIds = new long[roles.getRolesCount()];

        for (int i = 0; i < roleIds.length; i++) {
            Long roleId = mdsMappingRowManager.getControllerIdByMdsGuid(roles.getRoles(i).getObjectReference().getId());
            if (roleId == null){
                throw new IllegalStateException("Could not find long id for role: " + roles.getRoles(i));
            }
            roleIds[i] = roleId;
        }
        return roleIds;
    }

    @Override
    public Set<Long> getRoleIdsInternal(String apiClientId) throws UnauthorizedAccessException, IllegalAccessException {
        String mdsAccountId = getMdsAccountId(_getCurrentAccountId());
        // This uses the internal role lookup rather than getRoles, and it returns a set instead of
        // an array.
        AccessManagement.Roles roles = this.apiClientAdmin.getRolesInternal(mdsAccountId, apiClientId);
        return getRoleIdsByRole(roles);
    }

    @Override
    public AccessManagement.Roles getRolesInternal(String apiClientId) throws UnauthorizedAccessException, IllegalAccessException {
        String mdsAccountId = getMdsAccountId(_getCurrentAccountId());
        return this.apiClientAdmin.getRolesInternal(mdsAccountId, apiClientId);
    }

    @Override
    public Set<Long> getRoleIdsByRole(AccessManagement.Roles roles) {
        // A HashSet drops order and collapses duplicates, so two guids that map to the same
        // controller id give one element.
        Set <Long> roleIds = new HashSet<>();
        for (int i = 0; i < roles.getRolesCount(); i++) {
            // A guid with no controller mapping throws instead of being skipped.
            Long roleId = mdsMappingRowManager.getControllerIdByMdsGuid(roles.getRoles(i).getObjectReference().getId());
            if (roleId == null){
                throw new IllegalStateException("Could not find long id for role: " + roles.getRoles(i));
            }
            roleIds.add(roleId);
        }
        return roleIds;
    }

    @Override
    public AccessManagement.Roles getRoles(String apiClientId, long accountId) throws IllegalAccessException {
        String mdsAccountId = getMdsAccountId(accountId);
        return this.apiClientAdmin.getRoles(mdsAccountId, apiClientId);
    }

    @Override
    public AccessManagement.RolePermissions getPermissions(String apiClientId, long accountId) throws IllegalAccessException {
        String mdsAccountId = getMdsAccountId(accountId);
        return this.apiClientAdmin.getPermissions(mdsAccountId, apiClientId);
    }

    // This returns null when the account resource has no account for the legacy id; otherwise it
    // returns the id from the account's object reference.
    private String getMdsAccountId(long legacyAccountId) {
        Model.Account mdsAccount = this.accountResource.getByLegacyId(legacyAccountId);
        return mdsAccount == null ? null : mdsAccount.getObjectReference().getId();
    }
}
