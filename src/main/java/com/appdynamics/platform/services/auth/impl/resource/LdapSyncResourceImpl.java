package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.LdapConnectionResource;
import com.appdynamics.platform.services.auth.LdapSyncResource;
import com.appdynamics.platform.services.auth.UserResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.exceptions.LdapAccessException;
import com.appdynamics.platform.services.auth.model.LdapGroup;
import com.appdynamics.platform.services.auth.model.LdapUser;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.rbac.RbacAdmin;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Brings the LDAP users and user groups of the LDAP accounts in line with their directories: user
 * groups whose directory group is gone are deleted, users missing from the directory are deleted,
 * and users leave the user groups of directory groups they no longer belong to.
 */
@Singleton
public class LdapSyncResourceImpl implements LdapSyncResource {

    private static final Logger logger = Logger.getLogger(LdapSyncResourceImpl.class.getName());

    private final AccountResource accountResource;
    private final UserResource userResource;
    private final LdapConnectionResource ldapConnectionResource;
    private final RbacAdmin rbacAdmin;

    @Inject
    public LdapSyncResourceImpl(AccountResource accountResource, UserResource userResource,
                                LdapConnectionResource ldapConnectionResource, RbacAdmin rbacAdmin) {
        this.accountResource = accountResource;
        this.userResource = userResource;
        this.ldapConnectionResource = ldapConnectionResource;
        this.rbacAdmin = rbacAdmin;
    }

    @Override
    public void syncUserGroupsForAllAccounts() {
        for (Model.Account account : accountResource.getAllAccounts()) {
            if (account.getSecurityProviderType() == Model.SecurityProviderType.LDAP) {
                syncUserGroupsForAccount(account);
            }
        }
    }

    /**
     * Syncs one account; a directory failure is logged and ends the sync of this account only.
     */
    public void syncUserGroupsForAccount(Model.Account account) {
        String accountId = account.getObjectReference().getId();
        try {
            syncNestedGroupsCache(accountId);
            syncGroups(accountId, account.getName());
            syncUsers(accountId, account.getName());
        } catch (LdapAccessException e) {
            logger.log(Level.WARNING, "LDAP sync of account " + account.getName() + " failed", e);
        }
    }

    /**
     * Makes the next directory query of the account read its nested groups again.
     */
    public void syncNestedGroupsCache(String accountId) {
        ldapConnectionResource.rebuildGroupsCache(accountId);
    }

    /**
     * Deletes the LDAP user groups of the account whose directory group no longer exists.
     */
    public void syncGroups(String accountId, String accountName) throws LdapAccessException {
        Set<String> directoryGroups = new HashSet<>();
        for (LdapGroup group : ldapConnectionResource.getAllGroupsByAccount(accountId)) {
            directoryGroups.add(group.getProviderUniqueName());
        }
        List<String> obsoleteGroupIds = new ArrayList<>();
        List<com.appdynamics.platform.services.rbac.dto.Model.UserGroup> userGroups =
                rbacAdmin.getAllUserGroupsForAccount(accountName);
        if (userGroups != null) {
            for (com.appdynamics.platform.services.rbac.dto.Model.UserGroup userGroup : userGroups) {
                if (userGroup.getSecurityProviderType() == Model.SecurityProviderType.LDAP
                        && !directoryGroups.contains(userGroup.getProviderName())) {
                    obsoleteGroupIds.add(userGroup.getObjectReference().getId());
                }
            }
        }
        if (!obsoleteGroupIds.isEmpty()) {
            rbacAdmin.deleteUserGroups(obsoleteGroupIds, accountId);
        }
    }

    /**
     * Deletes the LDAP users of the account that are not in the directory, and takes the others out
     * of the LDAP user groups of directory groups they are no longer a member of.
     */
    public void syncUsers(String accountId, String accountName) throws LdapAccessException {
        List<Model.User> users = userResource.getAllUsers(accountName);
        Map<String, String> ldapUserIds = getLdapUserIds(accountId, users);
        if (ldapUserIds.isEmpty()) {
            return;
        }
        Map<String, LdapUser> directoryUsers = ldapConnectionResource.getUsers(accountId, ldapUserIds.keySet());
        UuidEntityId account = new UuidEntityId(accountId);
        for (Model.User user : users) {
            String userId = ldapUserIds.get(user.getName());
            if (userId == null) {
                continue;
            }
            LdapUser directoryUser = directoryUsers.get(user.getName());
            if (directoryUser == null) {
                userResource.deleteUser(account, new UuidEntityId(userId));
                continue;
            }
            Set<String> memberOf = new HashSet<>(Arrays.asList(directoryUser.getGroupDNs()));
            List<com.appdynamics.platform.services.rbac.dto.Model.UserGroup> userGroups =
                    rbacAdmin.listUserGroupsByUser(user.getObjectReference());
            if (userGroups == null) {
                continue;
            }
            for (com.appdynamics.platform.services.rbac.dto.Model.UserGroup userGroup : userGroups) {
                if (userGroup.getSecurityProviderType() == Model.SecurityProviderType.LDAP
                        && !memberOf.contains(userGroup.getProviderName())) {
                    rbacAdmin.deleteUserFromUserGroup(new UuidEntityId(userId),
                            new UuidEntityId(userGroup.getObjectReference().getId()), account);
                }
            }
        }
    }

    /**
     * The LDAP users among the given users of the account, name to user id.
     */
    public Map<String, String> getLdapUserIds(String accountId, List<Model.User> users) {
        Map<String, String> result = new LinkedHashMap<>();
        if (users == null) {
            return result;
        }
        for (Model.User user : users) {
            if (user.getSecurityProviderType() == Model.SecurityProviderType.LDAP
                    && accountId.equals(user.getObjectReference().getAccountId())) {
                result.put(user.getName(), user.getObjectReference().getId());
            }
        }
        return result;
    }
}
