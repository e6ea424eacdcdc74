/*
 * Reads and changes the account roles an identity holds, translating between MDS ids and
 * controller entities. Role ids go through MdsMappingRowManager to controller ids and are loaded
 * with the EntityManager, while role names are found by a JPQL query. Either way a role counts
 * only if its derived MDS account id equals the caller's. The identity is found by its mapped
 * entity id through IIdentityManager, and its role collection is changed in place, with no persist
 * or flush here.
 */
package com.appdynamics.controller.mds.auth;

import com.appdynamics.controller.mds.base.BaseEntityLoader;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.AccountRoleEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * The roles of API keys and API clients. The role store of the MDS RBAC service is not part of this
 * controller: the roles are the controller's account roles, given to the identity of the key or
 * client, and named to the callers of the pass-throughs by the MDS GUIDs of their mapping rows. A role
 * is found only in the account the caller names.
 */
@Singleton
public class IdentityAccountRoles extends BaseEntityLoader {

    /**
     * Matches roles by name across all accounts; getRoleByName narrows the results to the caller's
     * account afterwards.
     */
    private static final String FIND_ROLES_BY_NAME = "select r from AccountRoleEntity r where r.name = :name";

    /**
     * Held as providers and resolved on each use, because this class is a singleton.
     */
    private final Provider<IIdentityManager> identityManager;
    private final MdsMappingRowManager mdsMappingRowManager;
    private final Provider<EntityManager> emProvider;

    @Inject
    public IdentityAccountRoles(Provider<IIdentityManager> identityManager, MdsMappingRowManager mdsMappingRowManager,
                                Provider<EntityManager> emProvider) {
        this.identityManager = identityManager;
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.emProvider = emProvider;
    }

    /**
     * Gives the roles of the given MDS ids; one that is not a role of the account throws before any
     * is given.
     */
    public void addById(String mdsAccountId, String mappedEntityId, String[] mdsRoleIds) {
        List<AccountRoleEntity> roles = new ArrayList<>();
        for (String mdsRoleId : mdsRoleIds) {
            roles.add(getRole(mdsAccountId, mdsRoleId));
        }
        // The identity is looked up only after every role resolves, so an unknown role is reported
        // before an unknown identity.
        getIdentity(mappedEntityId).getAccountRoles().addAll(roles);
    }

    /**
     * Same all-or-nothing order as addById, but each name resolves to the first role of the
     * account in query result order.
     */
    public void addByName(String mdsAccountId, String mappedEntityId, String[] roleNames) {
        List<AccountRoleEntity> roles = new ArrayList<>();
        for (String roleName : roleNames) {
            roles.add(getRoleByName(mdsAccountId, roleName));
        }
        getIdentity(mappedEntityId).getAccountRoles().addAll(roles);
    }

    /**
     * Every id must resolve to a role of the account even to remove it; a resolved role the
     * identity does not hold is simply skipped by removeAll.
     */
    public void remove(String mdsAccountId, String mappedEntityId, String[] mdsRoleIds) {
        List<AccountRoleEntity> roles = new ArrayList<>();
        for (String mdsRoleId : mdsRoleIds) {
            roles.add(getRole(mdsAccountId, mdsRoleId));
        }
        getIdentity(mappedEntityId).getAccountRoles().removeAll(roles);
    }

    public AccessManagement.Roles getRoles(String mdsAccountId, String mappedEntityId) {
        AccessManagement.Roles.Builder roles = AccessManagement.Roles.newBuilder();
        // Lists every account role the identity holds without checking the account; mdsAccountId
        // is only stamped on each returned reference.
        for (AccountRoleEntity role : getIdentity(mappedEntityId).getAccountRoles()) {
            AccessManagement.Role.Builder builder = AccessManagement.Role.newBuilder()
                    .setObjectReference(CommonModel.ObjectReference.newBuilder()
                            .setId(mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT_ROLE, role.getId()))
                            .setAccountId(mdsAccountId))
                    .setName(role.getName())
                    .setReadOnly(role.isReadonly());
            // Protobuf builders reject null strings, so the description is set only when present.
            if (role.getDescription() != null) {
                builder.setDescription(role.getDescription());
            }
            roles.addRoles(builder);
        }
        return roles.build();
    }

    private IdentityEntity getIdentity(String mappedEntityId) {
        Optional<IdentityEntity> identity = identityManager.get().getIdentityEntityByMappedEntityId(mappedEntityId);
        if (!identity.isPresent()) {
            throw new IllegalArgumentException("No identity found for " + mappedEntityId);
        }
        return identity.get();
    }

    private AccountRoleEntity getRole(String mdsAccountId, String mdsRoleId) {
        Long roleId = mdsMappingRowManager.getControllerIdByMdsGuid(mdsRoleId);
        // A GUID with no mapping row gives null and skips the lookup; a missing entity also gives
        // null, and both end in the same exception.
        AccountRoleEntity role = roleId == null ? null : emProvider.get().find(AccountRoleEntity.class, roleId);
        if (role == null || !isInAccount(role, mdsAccountId)) {
            throw new IllegalArgumentException("Role " + mdsRoleId + " not found in account " + mdsAccountId);
        }
        return role;
    }

    private AccountRoleEntity getRoleByName(String mdsAccountId, String roleName) {
        List<AccountRoleEntity> roles = emProvider.get().createQuery(FIND_ROLES_BY_NAME, AccountRoleEntity.class)
                .setParameter("name", roleName)
                .getResultList();
        for (AccountRoleEntity role : roles) {
            if (isInAccount(role, mdsAccountId)) {
                return role;
            }
        }
        // Reached when no role has this name or none of those found is in the account.
        throw new IllegalArgumentException("Role " + roleName + " not found in account " + mdsAccountId);
    }

    private boolean isInAccount(AccountRoleEntity role, String mdsAccountId) {
        // Derives the role's MDS account id with the inherited getMdsAccountId from the role name
        // and its account's name and key, then compares it with the caller's id.
        return getMdsAccountId(role.getName(), role.getAccount().getName(), role.getAccount().getKey()).equals(mdsAccountId);
    }
}
