/*
 * Brings locally stored users, group memberships and groups into line with an LDAP directory, one
 * account at a time. The all-accounts entry point walks every account and picks those whose
 * provider type is LDAP. For each one it calls the per-account method through the bean's own
 * injected reference, so each account runs in a new transaction. The per-account method logs in as
 * a system subject for that account and rebuilds the connector's nested groups cache. It then
 * syncs users and their memberships, then deletes stale groups, and afterwards restores the
 * caller's security context and account id.
 */
package com.fenvetra.ee.controller.beans;

import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.LDAPGroup;
import com.fenvetra.ee.controller.api.dto.LDAPUser;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IGroupManagerInternal;
import com.fenvetra.ee.controller.beans.model.ILDAPConnectorInternal;
import com.fenvetra.ee.controller.beans.model.ILDAPSyncManager;
import com.fenvetra.ee.controller.beans.model.IUserManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.sun.enterprise.security.SecurityContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

@Stateless
@Local (ILDAPSyncManager.class)
public class LDAPSyncManagerBean extends AControllerSessionBean implements
        ILDAPSyncManager {

    private static Logger logger = Logger.getLogger(LDAPSyncManagerBean.class.getName());

    @EJB
    private IGroupManagerInternal groupManager;

    @EJB
    private IUserManagerInternal userManager;

    @EJB
    private ILDAPConnectorInternal ldapConnector;

    @EJB
    private IAccountManagerInternal accountManager;

    // Container-injected reference to this bean. Calls made through it pass through the container,
    // so the REQUIRES_NEW attribute on syncUserGroupsForAccount takes effect, which a plain call
    // on this would bypass.
    @EJB
    private ILDAPSyncManager myself;

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void syncUsersGroupsForAllAccounts() throws ServerException {
        // Only an exception from loading the account list leaves this method. A failure inside one
        // account is logged, and the loop goes on to the next account.
        for (AccountEntity account : accountManager.getAllAccountEntitiesInternal()) {
            try {
                if(account.getSecurityProviderType() == SecurityProviderType.LDAP) {
                    // Because of REQUIRES_NEW, each account's work commits or rolls back on its
                    // own, so a failure here leaves other accounts' changes in place.
                    myself.syncUserGroupsForAccount(account.getId());                    
                }
            } catch(Exception e) {
                logger.log(
                        Level.SEVERE,
                        "Encountered exception syncing LDAP users and groups for account id:"
                        + account.getId(),
                        e);
                // Continue to next account
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void syncUserGroupsForAccount(long accountId) throws ServerException,
            IllegalStateException, LoginException {

        // find returns null for an unknown id, so getName then throws NullPointerException, which
        // the all-accounts loop logs like any other failure.
        AccountEntity account = getEntityManager().find(AccountEntity.class,
                accountId);
        String accountName = account.getName();
        long start = ClockUtils.getCurrentTime();
        logger.info("starting sync from ldap for account: " + accountName);
        // login into this account to perform operations

        // Create a new controller session context to login as an internal user for the appropriate account
        setCurrentAccountId(accountId);
        UserLoginContext loginContext = new UserLoginContext();
        // The caller's security context is saved before login so the finally block can put it
        // back; without this the system subject would remain current after this method returns.
        SecurityContext existingSecurityContext = SecurityContext
                .getCurrent();
        try {
            Subject systemUser = loginContext.login(false);
            // Installing the logged-in subject as the current security context makes the manager
            // calls below run as that subject.
            SecurityContext.setCurrent(new SecurityContext(systemUser));

            // The cache rebuild runs before users and groups are read, and stale groups are pruned
            // only after user memberships have been updated.
            syncNestedGroupsCache(accountId);
            syncUsers(accountId, accountName);
            syncGroups(accountId, accountName);

        } finally {
            SecurityContext.reset(existingSecurityContext);
            // Clear any context info
            resetCurrentAccountId();
        }
        // Timing is logged only on success; if a step throws, the finally block still runs but
        // this line is skipped.
        logger.info("finished syncing from ldap for account: " + accountName
                + " timeTaken: " + (ClockUtils.getCurrentTime() - start)
                + " ms.");
    }

    private void syncNestedGroupsCache(long accountId) throws ServerException {
        ldapConnector.rebuildGroupsCache(accountId);
    }

    // Only deletes groups. A database group of type LDAP whose provider unique name is absent from
    // the directory is removed. Groups of other provider types are never touched, and directory
    // groups missing locally are not created. Example: the database holds LDAP groups A and B plus
    // local group C, and the directory returns only A, so only B's id is deleted.
    private void syncGroups(long accountId, String accountName)
            throws ServerException {
        Group[] groupsFromDB = groupManager
                .getAllGroupsForAccount(accountName);
        List<LDAPGroup> groupsFromLDAP = ldapConnector
                .getAllGroupsByAccount(accountId);

        // A hash set gives constant-time membership tests and ignores duplicate names returned by
        // the directory.
        Set<String> groupsDNFromLDAP = new HashSet<String>();

        for (LDAPGroup ldapGroup : groupsFromLDAP) {
            groupsDNFromLDAP.add(ldapGroup.getProviderUniqueName());

        }

        List<Long> groupsToBeDeleted = new ArrayList<Long>();
        // Find out groups to be deleted
        for (Group group : groupsFromDB) {
            if (group.getSecurityProviderType() == SecurityProviderType.LDAP
                    && !groupsDNFromLDAP.contains(group
                            .getProviderUniqueName())) {
                groupsToBeDeleted.add(group.getId());
            }
        }

        // The delete call is skipped entirely when nothing is stale.
        if (groupsToBeDeleted.size() > 0) {
            groupManager.deleteGroupsInternal(groupsToBeDeleted, false);
        }
    }

    // Each local LDAP user is looked up in the directory by name. A null result means the user is
    // gone and is queued for deletion. Otherwise the user's memberships in LDAP groups are brought
    // in line with the group DNs the directory reports.
    private void syncUsers(long accountId, String accountName)
            throws ServerException {
        List<UserEntity> localUsers = userManager.getAllUsersInternal(
                accountName, SecurityProviderType.LDAP);
        // User names are the keys, so both the directory lookup and the later id lookups go by
        // name.
        Map<String, Long> localUsersIdMap = getUserIds(localUsers);

        Map<String, LDAPUser> ldapUsersMap = ldapConnector.getUsers(accountId, localUsersIdMap.keySet());

        List<Long> usersToDelete = new ArrayList<Long>();

        for (Map.Entry<String, LDAPUser> entry : ldapUsersMap.entrySet()) {

            LDAPUser ldapUser = entry.getValue();
            Long userId = localUsersIdMap.get(entry.getKey());
            // Compare the user and find out roles to be added and deleted

            if (ldapUser == null) {
                // Only users with a known local id are queued; a name with no id is simply
                // skipped.
                if (userId != null)
                    usersToDelete.add(userId);
                continue;
            }

            Collection<String> groupDNs = new HashSet<String>(
                    Arrays.asList(ldapUser.generateGroupDNs()));

            List<String> groupDNsOfExistingMembership = new ArrayList<String>();

            List<Group> groupsToBeRemoved = new ArrayList<Group>();
            List<Group> groupsToBeAdded = new ArrayList<Group>();

            Set<Group> userGroups = userManager
                    .getGroupsByUserIdAndAccountInternal(
                        localUsersIdMap.get(ldapUser.getName()),
                        accountId);

            // Only LDAP-type groups can be removed. Every current group's unique name is recorded,
            // whatever its type, so a DN already held by a local group is never added again.
            for (Group group : userGroups) {

                if (group.getSecurityProviderType() == SecurityProviderType.LDAP) {
                    if (!groupDNs.contains(group.getProviderUniqueName())) {
                        groupsToBeRemoved.add(group);
                    }
                }
                groupDNsOfExistingMembership.add(group
                        .getProviderUniqueName());

            }

            // Example: the user is in LDAP groups X and Y and local group Z, and the directory DNs
            // are {Y, W]. X is removed, the existing list is [X, Y, Z], and only W remains to be
            // added.
            groupDNs.removeAll(groupDNsOfExistingMembership);

            for (String groupNameToBeAdded : groupDNs) {
                Group group = groupManager.getGroupByProviderUniqueName(
                        groupNameToBeAdded, SecurityProviderType.LDAP);
                // DNs with no matching local LDAP group are skipped, because groups are never
                // created here.
                if (group != null) {
                    groupsToBeAdded.add(group);
                }
            }

            // Removal runs before addition, and each call is made only when its list is non-empty.
            if (groupsToBeRemoved.size() > 0) {
                userManager.removeGroupMemberShipInternal(userId,
                        groupsToBeRemoved);
            }

            if (groupsToBeAdded.size() > 0) {
                userManager.addGroupMembershipInternal(userId, groupsToBeAdded);
            }
        }

        // User deletions are batched into one call after all memberships have been handled.
        if (usersToDelete.size() > 0) {
            userManager.deleteUserInternal(usersToDelete, false);
        }

    }

    // Maps each user name to its id. If two users share a name, the later one in the list
    // overwrites the earlier.
    private Map<String, Long> getUserIds(List<UserEntity> localUsers) {
        Map<String, Long> uids = new HashMap<String, Long>();

        for (UserEntity user : localUsers) {
            uids.put(user.getName(), user.getId());
        }

        return uids;
    }
}
