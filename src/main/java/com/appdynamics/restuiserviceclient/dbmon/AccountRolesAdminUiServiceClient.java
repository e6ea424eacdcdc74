/*
 * Calls a controller's account role administration service to create, update, list, fetch and
 * delete roles, and to add users to a role. Each method builds a path relative to the name from
 * getServiceUrl and passes it to the inherited readGetUrl or readPostUrl. The result is cast to
 * the type of the empty object or array passed as the last argument. The two void methods pass
 * null there and ignore the reply.
 */
package com.appdynamics.restuiserviceclient.dbmon;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.AccountRole;

public class AccountRolesAdminUiServiceClient extends AControllerRestServiceClient {

    public AccountRolesAdminUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }
    @Override
    public String getServiceUrl() {
        return "accountRoleAdministrationUiService";
    }

    public AccountRole createAccountRole(AccountRole role) {
        AccountRole createdRole = null;
        createdRole =  (AccountRole) readPostUrl("accountRoles/create", role, new AccountRole());
        return createdRole;
    }

    public AccountRole updateAccountRole(AccountRole role) {
        AccountRole updatedRole = null;
        updatedRole =  (AccountRole) readPostUrl("accountRoles/update", role, new AccountRole());
        return updatedRole;
    }

    public AccountRole[] getAllAccountRoles() {
        AccountRole[] allAccountRoles = null;
        allAccountRoles = (AccountRole[])(readGetUrl("accountRoles",
                                                    new AccountRole[0])) ;
        return allAccountRoles;
    }

    public AccountRole[] getAllAccountRoleSummaries() {
        AccountRole[] allAccountRolesSummaries = null;
        allAccountRolesSummaries = (AccountRole[])(readGetUrl("accountRoleSummaries",
                                                     new AccountRole[0])) ;

        return allAccountRolesSummaries;
    }

    public AccountRole getAccountRoleById(long id) {
        AccountRole role = null;
        // The numeric id is joined into the path, so id 42 gives accountRoles/42.
        role =  (AccountRole) readGetUrl("accountRoles/"+ id , new AccountRole());
        return role;
    }

    public void addAccountRoleToUser(long roleId, long[] userIds) {
        // The user ids go as the POST body, and the role id goes in the path; for example, role 3
        // posts to accountRoles/3/addUsers.
        readPostUrl("accountRoles/" + roleId + "/addUsers", userIds, null);
    }

    public void deleteAccountRoles(long[] roleIds) {
        readPostUrl("accountRoles/delete", roleIds, null);
    }


}
