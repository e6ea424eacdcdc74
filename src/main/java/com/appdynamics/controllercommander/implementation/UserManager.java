/*
 * Wraps the controller's user service for test and admin scripts: it looks up, creates, replaces
 * and deletes users, and grants or revokes account roles by name. Each lookup by name uses the
 * security provider type fixed at construction, except createUser(User), which uses the user's own
 * type. Role data comes from an AccountRoleManager built on the same ControllerClient. Name-based
 * role and user methods throw an unchecked RuntimeException when the name is not found, instead of
 * returning null.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.appdynamics.controllercommander.util.CombinationGenerator;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.services.model.IUserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Helper class to manage the user
 *
 */
public class UserManager extends ControllerManager {
    public static final String DEFAULT_PASSWORD = "welcome";
    public static final SecurityProviderType DEFAULT_SECURITY_PROVIDER_TYPE = SecurityProviderType.INTERNAL;

    /**
     * Applied to every name lookup and to users built by createUser(String, String,
     * AccountRole[]).
     */
    private SecurityProviderType securityProviderType;

    private final AccountRoleManager accountRoleManager;
    /**
     * This initializer runs after super(controllerClient) returns and before the constructor body,
     * so getUserManager() is called on an already constructed base.
     */
    public final IUserManager userManager = getUserManager();

    /**
     * Use DEFAULT_SECURITY_PROVIDER_TYPE as the security provider
     */
    public UserManager() {
        this(DEFAULT_SECURITY_PROVIDER_TYPE, ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public UserManager(SecurityProviderType spt) {
        this(spt, ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public UserManager(SecurityProviderType spt, ControllerClient controllerClient) {
        super(controllerClient);
        securityProviderType = spt;
        accountRoleManager = new AccountRoleManager(controllerClient);
    }

    public AccountRole[] getAllAccountRoles() throws Exception {
        return accountRoleManager.getAllAccountRoles();
    }

    public String[] getAllAccountRoleNames() throws Exception {
        AccountRole[] roles = accountRoleManager.getAllAccountRoles();
        // The result keeps the order of the roles returned, so index i names roles[i].
        String[] result = new String[roles.length];
        for (int index = 0; index < roles.length; index++) {
            result[index] = roles[index].getName();
        }
        return result;
    }

    /**
     * Builds one list for each combination of sizes 1 through n, where n is the number of roles,
     * using index sets from CombinationGenerator.
     */
    public ArrayList<ArrayList<AccountRole>> generateAllCombinationsOfAccountRoles() throws Exception {
        ArrayList<ArrayList<AccountRole>> accountRoleArrayList = new ArrayList<ArrayList<AccountRole>>();

        AccountRole[] accountRoles = accountRoleManager.getAllAccountRoles();
        // Starting at 1 leaves out the empty combination; with no roles the loop never runs and
        // the result is empty.
        for (int i = 1; i <= accountRoles.length; i++) {
            CombinationGenerator x = new CombinationGenerator(accountRoles.length, i);

            //Generate combinations of size i from the existing account roles
            while (x.hasMore()) {
                ArrayList<AccountRole> smallAccountRoleList = new ArrayList<AccountRole>();
                int[] indices = x.getNext();

                for (int k = 0; k < indices.length; k++) {
                    // If the generator yields each size-i index set once, 3 roles give 3 + 3 + 1 =
                    // 7 lists in all.
                    smallAccountRoleList.add(accountRoles[indices[k]]);
                }
                accountRoleArrayList.add(smallAccountRoleList);
            }
        }

        return accountRoleArrayList;
    }

    public long getRoleIdOrFault(String roleName) throws Exception {
        AccountRole role = accountRoleManager.getAccountRoleByName(roleName);
        // A missing role surfaces as an unchecked exception, so callers need not test for null.
        if (role == null) {
            throw new RuntimeException("Role " + roleName + " does not exist.");
        } else {
            return role.getId();
        }
    }

    public void userRemoveRole(String userName, String roleName) throws Exception {
        // Java evaluates arguments left to right, so a missing role is reported before a missing
        // user.
        accountRoleManager.removeAccountRoleFromUsers(getRoleIdOrFault(roleName), getUserByName(userName, true).getId());
    }

    public void userAddRole(String userName, String roleName) throws Exception {
        accountRoleManager.addAccountRoleToUsers(getRoleIdOrFault(roleName), getUserByName(userName, true).getId());
    }

    public void userAddAllRoles(String userName) throws Exception {
        // The user is resolved once, and then one add call is sent per role.
        long userid = getUserByName(userName, true).getId();
        for(AccountRole role : getAllAccountRoles())
            accountRoleManager.addAccountRoleToUsers(role.getId(), userid);
    }

    public User createUser(String username) throws Exception {
        return createUser(username, DEFAULT_PASSWORD, getAllAccountRoles());
    }

    public User createUser(String username, String password, AccountRole[] accountRoles) throws Exception {
        // Any existing user with this name under this provider is deleted first, so the call
        // replaces rather than fails on duplicates.
        User user = userManager.getUserByName(username, securityProviderType);
        if (user != null) {
            userManager.deleteUser(user.getId());
        }

        user = new User();
        user.setName(username);
        user.setDisplayName(username);
        user.setPassword(password);
        user.setEmail(username + "@$temp$.com");
        user.setSecurityProviderType(securityProviderType);
        // The server's returned copy is kept, since the later update needs the server-side user,
        // including its id.
        user = userManager.createUser(user);

        AccountRole[] actualAccountRoles = accountRoles;
        // A null role array means all roles; an empty array gives the user no roles.
        if (accountRoles == null) {
            actualAccountRoles = getAllAccountRoles();
        }

        Collection<AccountRole> roles = new LinkedList<AccountRole>();
        for (AccountRole accountRole : actualAccountRoles) {
            roles.add(accountRole);
        }
        user.setAccountRoleIds(APersistentObject.getIds(roles));

        // Roles are set in a second server call, after the user exists.
        user = userManager.updateUser(user);
        return user;
    }


    public User createUser(User user) throws Exception {
        // Uses the provider type carried by the given user, not this manager's field.
        User queryUser = userManager.getUserByName(user.getName(), user.getSecurityProviderType());
        if (queryUser != null) {
            userManager.deleteUser(queryUser.getId());
        }
        return userManager.createUser(user);
    }

    public User getUserByName(String name, boolean fault) throws Exception {
        User user = userManager.getUserByName(name, securityProviderType);
        // With fault false, a missing user comes back as null.
        if (fault && (user == null))
            throw new RuntimeException("User " + name + " does not exist.");
        else
            return user;
    }

    public User[] getAllUsers() throws Exception {
        // Not filtered by security provider type.
        return userManager.getAllUsers();
    }

    public void deleteUser(String username) throws Exception {
        // Throws if the user does not exist, rather than doing nothing.
        User user = getUserByName(username, true);
        userManager.deleteUser(user.getId());
    }

    public User updateUser(User user) throws Exception{
        return userManager.updateUser(user);
    }

}
