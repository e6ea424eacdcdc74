/*
 * Client for account-role administration on a controller. Each public method maps one role
 * operation to a sub-path of the service named by getServiceUrl and calls the inherited readGetUrl
 * or readPostUrl with IDs or role objects. Lookups pass an empty array or a new object of the
 * expected type, while calls that only change state pass null there and do not return what comes
 * back.
 */
package com.appdynamics.restuiserviceclient.admin;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.Permission;

import java.util.List;

public class AccountRoleAdministrationUiServiceClient extends AControllerRestServiceClient {

    public AccountRoleAdministrationUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "accountRoleAdministrationUiService";
    }

    public AccountRole[] getAllAccountRoles() {
        return readGetUrl("accountRoleSummaries", new AccountRole[0]);
    }

    public AccountRole getAccountRoleById(long id) {
        return readGetUrl("accountRoles/" + id, new AccountRole());
    }

    /**
     * Builds the role locally and posts it once. The description is always the name prefixed with
     * "Test Role : ", so a role named "ops" is sent with the description "Test Role : ops".
     */
    public AccountRole createAccountRole(String roleName, boolean isReadOnly, List<Permission> permissionsList) {
        AccountRole accountRole = new AccountRole();
        try {
            accountRole.setName(roleName);
            accountRole.setDescription("Test Role : " + roleName);
            accountRole.setReadonly(isReadOnly);
            // A null list leaves the permissions unset on the role, while an empty list sends an
            // empty array.
            if (permissionsList != null) {
                accountRole.setPermissions(permissionsList.toArray(new Permission[permissionsList.size()]));
            }
            return readPostUrl("accountRoles/create", accountRole, new AccountRole());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public AccountRole updateAccountRole(AccountRole accountRole) {
        return readPostUrl("accountRoles/update", accountRole, new AccountRole());
    }

    public void deleteAccountRoles(long[] accountRoleIds) {
        readPostUrl("accountRoles/delete", accountRoleIds, null);
    }

    public long[] getUserIdsForAccountRole(long accountRoleId) {
        return readGetUrl("accountRoles/usersIds/" + accountRoleId, new long[0]);
    }

    public long[] getGroupIdsForAccountRole(long accountRoleId) {
        return readGetUrl("accountRoles/groupIds/" + accountRoleId, new long[0]);
    }

    public void addAccountRoleToUsers(long accountRoleId, long[] userIds) {
        readPostUrl("accountRoles/" + accountRoleId + "/addUsers", userIds, null);
    }

    public void addAccountRoleToGroups(long accountRoleId, long[] userIds) {
        readPostUrl("accountRoles/" + accountRoleId + "/addGroups", userIds, null);
    }

    public void removeAccountRoleFromGroups(long accountRoleId, long[] userIds) {
        readPostUrl("accountRoles/" + accountRoleId + "/removeGroups", userIds, null);
    }
}
