/*
 * Delegates each account role operation to the account role manager fetched from the service
 * locator on every call: reading summaries or one role, creating, updating and deleting roles, and
 * listing, adding and removing the user and group ids a role is given to. No method adds checks or
 * conversions, so null, empty and unknown ids are handled however the manager handles them, and
 * its ServerException reaches the caller unchanged.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.ui.api.platform.admin.AccountRoleAdministrationUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * The account roles of the current account and the users and groups they are given to, through
 * the account role manager.
 */
public class AccountRoleAdministrationUiServiceImpl extends AUiService implements AccountRoleAdministrationUiService {

    @Override
    public AccountRole[] getAllAccountRoleSummaries() throws ServerException {
        return getUIServiceLocator().getAccountRoleManager().getAllAccountRoleSummaries();
    }

    @Override
    public AccountRole getAccountRoleById(long id) throws ServerException {
        return getUIServiceLocator().getAccountRoleManager().getAccountRoleById(id);
    }

    @Override
    public AccountRole createAccountRole(AccountRole accountRole) throws ServerException {
        // The manager's returned role is passed back as it is, so callers should read results from
        // it rather than from the argument.
        return getUIServiceLocator().getAccountRoleManager().createAccountRole(accountRole);
    }

    @Override
    public AccountRole updateAccountRole(AccountRole accountRole) throws ServerException {
        return getUIServiceLocator().getAccountRoleManager().updateAccountRole(accountRole);
    }

    @Override
    public void deleteAccountRoles(long[] accountRoleIds) throws ServerException {
        // The plural UI method maps onto the manager's deleteAccountRole, which takes the whole id
        // array in one call.
        getUIServiceLocator().getAccountRoleManager().deleteAccountRole(accountRoleIds);
    }

    @Override
    public long[] getUserIdsForAccountRole(long accountRoleId) throws ServerException {
        // Only ids are returned, so resolving them to users or groups is left to the caller.
        return getUIServiceLocator().getAccountRoleManager().getUserIdsForAccountRole(accountRoleId);
    }

    @Override
    public long[] getGroupIdsForAccountRole(long accountRoleId) throws ServerException {
        return getUIServiceLocator().getAccountRoleManager().getGroupIdsForAccountRole(accountRoleId);
    }

    @Override
    public void addAccountRoleToUsers(long accountRoleId, long[] userIds) throws ServerException {
        // Adding and removing act only on the ids given, so replacing the whole set means the
        // caller must work out both differences, as this class offers no replace-all call.
        getUIServiceLocator().getAccountRoleManager().addAccountRoleToUsers(accountRoleId, userIds);
    }

    @Override
    public void removeAccountRoleFromUsers(long accountRoleId, long[] userIds) throws ServerException {
        getUIServiceLocator().getAccountRoleManager().removeAccountRoleFromUsers(accountRoleId, userIds);
    }

    @Override
    public void addAccountRoleToGroups(long accountRoleId, long[] groupIds) throws ServerException {
        getUIServiceLocator().getAccountRoleManager().addAccountRoleToGroups(accountRoleId, groupIds);
    }

    @Override
    public void removeAccountRoleFromGroups(long accountRoleId, long[] groupIds) throws ServerException {
        getUIServiceLocator().getAccountRoleManager().removeAccountRoleFromGroups(accountRoleId, groupIds);
    }
}
