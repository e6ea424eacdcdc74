/*
 * Writes each controller user to the MDS auth service as the root user of the user's own account,
 * keeping the user's MDS GUID in a mapping row, and reads it back as root. Create or update is
 * chosen by whether a mapping row exists, and delete and purge remove the row after the MDS call.
 * Group, member and role writes only log at FINE, roles only gain a mapping GUID once, and role
 * and permission reads answer empty or null. The base class's mapping row manager is shared by
 * every path.
 */
package com.appdynamics.controller.mds.rbac.impl;

import com.appdynamics.controller.mds.base.BaseDualWriteResource;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.rbac.MdsRBACAdminService;
import com.appdynamics.controller.mds.rbac.MdsRBACAdminServiceInternal;
import com.appdynamics.controller.mds.rbac.RoleEntityLoader;
import com.appdynamics.controller.mds.rbac.UserEntityLoader;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.UserResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.BackgroundRequestContextSessionService;
import com.appdynamics.platform.services.common.PrincipalFactory;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.Permission;
import com.fenvetra.ee.controller.api.dto.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the controller's users to the auth service and keeps their MDS GUIDs. The role store of the
 * MDS RBAC service is not part of this controller: the metadata services ask the controller for
 * every permission decision, so groups, roles, their members and their permissions stay with the
 * controller only, and MDS holds none of them to read. A role gets an MDS GUID (a mapping row) all
 * the same, the id by which the pass-throughs give it to API keys and API clients.
 */
@Singleton
public class MdsRBACAdminServiceImpl extends BaseDualWriteResource
        implements MdsRBACAdminService, MdsRBACAdminServiceInternal {

    private static final Logger logger = Logger.getLogger(MdsRBACAdminServiceImpl.class.getName());

    /**
     * Filled with what is skipped, so "roles" gives a message ending "roles stay with the
     * controller only".
     */
    static final String KEPT_BY_CONTROLLER = "MDS keeps no role store in this controller; %s stay with the controller only";

    private final UserResource userResource;
    private final UserEntityLoader userEntityLoader;
    private final RoleEntityLoader roleEntityLoader;
    /**
     * Runs MDS calls as root, for the account-root writes and for getByLegacyIdAsRoot.
     */
    private final BackgroundRequestContextSessionService backgroundContextService;

    @Inject
    public MdsRBACAdminServiceImpl(RequestContextSessionService requestContextSessionService,
                                   MdsMappingRowManager mdsMappingRowManager,
                                   UserResource userResource,
                                   UserEntityLoader userEntityLoader,
                                   RoleEntityLoader roleEntityLoader,
                                   BackgroundRequestContextSessionService backgroundContextService) {
        // The base class holds the mapping row manager used by every lookup and mapping change
        // below.
        super(requestContextSessionService, mdsMappingRowManager);
        this.userResource = userResource;
        this.userEntityLoader = userEntityLoader;
        this.roleEntityLoader = roleEntityLoader;
        this.backgroundContextService = backgroundContextService;
    }

    @Override
    public void createOrUpdateMdsUser(User user) {
        // May be null; callAsAccountRoot then goes through callMds instead of impersonating an
        // account root.
        String mdsAccountId = userEntityLoader.getMdsAccountIdForEntity(user.getId());
        CommonModel.ObjectReference ref = mappedReference(EntityType.USER, user.getId(),
                AuthMetadata.USER_ENTITY_TYPE_ID, mdsAccountId);
        // No mapping row means the user was never written, so it is created under a new GUID.
        if (ref == null) {
            String guid = newMdsGuid();
            Model.User mdsUser = toMds(user, reference(guid, AuthMetadata.USER_ENTITY_TYPE_ID, mdsAccountId));
            callAsAccountRoot(mdsAccountId, () -> userResource.createUser(mdsUser));
            // Saved only after createUser returns, so a failed create leaves no row and the next
            // call creates again.
            saveMapping(EntityType.USER, user.getId(), mdsAccountId, guid);
        } else {
            Model.User mdsUser = toMds(user, ref);
            callAsAccountRoot(mdsAccountId, () -> userResource.updateUser(mdsUser));
            // The existing reference carries the stored GUID; the row is only touched, not
            // replaced.
            touchMapping(EntityType.USER, user.getId(), mdsAccountId);
        }
    }

    /**
     * Same as createOrUpdateMdsUser, so updating an unmapped user creates it in MDS.
     */
    @Override
    public void updateMdsUser(User user) {
        createOrUpdateMdsUser(user);
    }

    @Override
    public void deleteUser(LegacyEntityReference legacyEntityReference) {
        removeUser(legacyEntityReference, false);
    }

    @Override
    public void purgeUser(LegacyEntityReference legacyEntityReference) {
        removeUser(legacyEntityReference, true);
    }

    /**
     * Reads the MDS user of a controller user as the root user, whatever the current context: it is
     * also called while the MDS context of a request is being made, before anyone is logged in.
     */
    @Override
    public Model.User getByLegacyIdAsRoot(long userId) {
        String guid = mdsMappingRowManager.getMdsGuidForEntity(EntityType.USER, userId);
        // Without a GUID or an account id there is nothing to read, and null is returned without
        // an MDS call.
        if (guid == null) {
            return null;
        }
        String mdsAccountId = userEntityLoader.getMdsAccountIdForEntity(userId);
        if (mdsAccountId == null) {
            return null;
        }
        try {
            // Runs as root regardless of the caller, reading the user by its account and GUID.
            return backgroundContextService.runAsRootContext(
                    () -> userResource.getUserById(new UuidEntityId(mdsAccountId), new UuidEntityId(guid)));
        } catch (RuntimeException e) {
            // Runtime failures pass through as they are; checked ones from the callable are
            // wrapped in IllegalStateException.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void createMdsUserGroup(Group group) {
        keptByController("user groups");
    }

    @Override
    public void updateMdsUserGroup(Group group) {
        keptByController("user groups");
    }

    @Override
    public void createOrUpdateRole(AccountRole role) {
        // Only logs; the mapping below gives the role an MDS GUID once, so repeated calls add
        // nothing.
        keptByController("roles");
        if (!isMapped(EntityType.ACCOUNT_ROLE, role.getId())) {
            // The account comes from roleEntityLoader, not from the caller.
            saveMapping(EntityType.ACCOUNT_ROLE, role.getId(), roleEntityLoader.getMdsAccountIdForEntity(role.getId()),
                    newMdsGuid());
        }
    }

    @Override
    public void createDefaultRbacEntitiesForAccount(UuidEntityId uuidEntityId, List<AccountRole> roleDTOs,
                                                    User accountOwnerCopy, User agentUserCopy, User supportUserCopy) {
        // Each of the three users must be non-null, as createOrUpdateMdsUser reads its id; they
        // are written before any role is mapped.
        createOrUpdateMdsUser(accountOwnerCopy);
        createOrUpdateMdsUser(agentUserCopy);
        createOrUpdateMdsUser(supportUserCopy);
        // A null role list just maps no roles.
        if (roleDTOs != null) {
            for (AccountRole role : roleDTOs) {
                createOrUpdateRole(role);
            }
        }
    }

    @Override
    public Collection<Permission> removeMdsPermissionsFromRole(AccountRole accountRole) {
        // MDS holds no permissions of its own, so every permission of the role stays with the
        // controller
        return new ArrayList<>();
    }

    @Override
    public List<Permission> getRolePermissionsFromMds(long id, AccountRole accountRole) {
        // A new empty list on each call, which the caller may change.
        return new ArrayList<>();
    }

    @Override
    public Map<String, List<Permission>> getRolePermissionsFromMds(long id, AccountRole[] accountRoles) {
        // accountRoles must not be null; roles sharing an id collapse into one entry, the last put
        // winning.
        Map<String, List<Permission>> permissions = new HashMap<>();
        for (AccountRole accountRole : accountRoles) {
            permissions.put(String.valueOf(accountRole.getId()), getRolePermissionsFromMds(id, accountRole));
        }
        return permissions;
    }

    @Override
    public List<AccessManagement.Role> getAccountRoles(UuidEntityId mdsAccountId) {
        // no role is kept in MDS
        return new ArrayList<>();
    }

    /**
     * Null for every name, since no role is read from MDS.
     */
    @Override
    public AccessManagement.Role getRoleByName(UuidEntityId mdsAccountId, String name) {
        // no role is kept in MDS
        return null;
    }

    @Override
    public void deleteRole(UuidEntityId mdsAccountId, UuidEntityId uuidEntityId) {
        keptByController("roles");
    }

    @Override
    public void addUserGroupToRole(UuidEntityId accountId, Collection<Group> groupDtos, AccountRole accountRoleDto) {
        keptByController("role members");
    }

    @Override
    public void deleteUserGroupFromRole(UuidEntityId accountId, Collection<Group> groupDtos, AccountRole accountRoleDto) {
        keptByController("role members");
    }

    @Override
    public void addUsersToRole(UuidEntityId mdsAccountId, Collection<User> userDtos, AccountRole accountRoleDto) {
        keptByController("role members");
    }

    @Override
    public void deleteUsersFromRole(UuidEntityId mdsAccountId, Collection<User> userDtos, AccountRole accountRoleDto) {
        keptByController("role members");
    }

    @Override
    public void addUserToGroup(User userDto, Collection<Group> groups) {
        keptByController("group members");
    }

    @Override
    public void deleteUserFromGroup(User userDto, Collection<Group> groups) {
        keptByController("group members");
    }

    @Override
    public void deleteUserGroup(LegacyEntityReference legacyEntityReference) {
        keptByController("user groups");
    }

    @Override
    public void deleteMdsRole(LegacyEntityReference legacyEntityReference) {
        keptByController("roles");
    }

    @Override
    public void purgeUserGroup(LegacyEntityReference legacyEntityReference) {
        keptByController("user groups");
    }

    /**
     * Shared by deleteUser and purgeUser; purge only picks userResource.purgeUser over deleteUser.
     */
    private void removeUser(LegacyEntityReference legacyEntityReference, boolean purge) {
        String guid = mdsMappingRowManager.getMdsGuidForEntity(EntityType.USER, legacyEntityReference.getEntityId());
        // An unmapped user was never written, so deleting or purging it does nothing and repeated
        // calls change nothing.
        if (guid == null) {
            return;
        }
        // The account is taken from the reference's account key, not from userEntityLoader.
        UuidEntityId accountId = new UuidEntityId(legacyEntityReference.getAccountKey());
        UuidEntityId userId = new UuidEntityId(guid);
        callAsAccountRoot(accountId.getIdString(), () -> {
            if (purge) {
                userResource.purgeUser(accountId, userId);
            } else {
                userResource.deleteUser(accountId, userId);
            }
            // Callable needs a return value; this one has no result.
            return null;
        });
        // Removed only after the MDS call returns, so a failed call keeps the GUID for a retry.
        removeMapping(EntityType.USER, legacyEntityReference.getEntityId());
    }

    /**
     * A user is written as the root user of its own account (as the entity purger writes an
     * account's entities): the controller has already checked the change, and a write in the root
     * account's own context is refused (it may only read).
     */
    private <T> T callAsAccountRoot(String mdsAccountId, Callable<T> callable) {
        if (mdsAccountId == null) {
            // No account to impersonate: the call goes through the base class's callMds.
            return callMds(callable);
        }
        try {
            // The principal is the root of mdsAccountId, impersonated over the root context.
            return backgroundContextService.runAsRootContextWithOverride(callable,
                    PrincipalFactory.createRootAndImpersonate(mdsAccountId));
        } catch (RuntimeException e) {
            // Same wrapping as getByLegacyIdAsRoot: runtime exceptions unchanged, checked ones in
            // IllegalStateException.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Groups, roles and their members are not written anywhere in MDS: the permission checks of the
     * metadata services are answered by the controller (see ControllerIdentityAccessProcessor), so
     * the controller's own tables are their only store.
     */
    private static void keptByController(String what) {
        // The guard skips String.format when FINE is off.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(String.format(KEPT_BY_CONTROLLER, what));
        }
    }

    /**
     * Builds the MDS user from the controller user and the reference, which fixes its GUID, type
     * and account.
     */
    private static Model.User toMds(User user, CommonModel.ObjectReference ref) {
        // Every written user is marked active and carries the controller user's version.
        Model.User.Builder builder = Model.User.newBuilder()
                .setObjectReference(ref)
                .setName(user.getName())
                .setActive(true)
                .setVersion(user.getVersion());
        // Optional fields are set only when non-null; absent ones keep the builder's defaults.
        if (user.getDisplayName() != null) {
            builder.setDisplayName(user.getDisplayName());
        }
        if (user.getEmail() != null) {
            builder.setEmail(user.getEmail());
        }
        // The controller's hashed password is copied as is when present.
        if (user.getHashedPassword() != null) {
            builder.setHashedPassword(user.getHashedPassword());
        }
        if (user.getProviderUniqueName() != null) {
            builder.setProviderUniqueName(user.getProviderUniqueName());
        }
        if (user.getSecurityProviderType() != null) {
            // Mapped by constant name; a name missing from Model.SecurityProviderType makes
            // valueOf throw IllegalArgumentException.
            builder.setSecurityProviderType(Model.SecurityProviderType.valueOf(user.getSecurityProviderType().name()));
        }
        return builder.build();
    }
}
