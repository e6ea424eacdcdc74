/*
 * Client for user administration through userAdministrationUiService: it creates and updates users
 * from an UpdateUserOperation, deletes users by id, lists users, account roles and roles, and
 * looks up one user's groups or roles.
 */
package com.appdynamics.restuiserviceclient.admin;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.platform.admin.UpdateUserOperation;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.Role;
import com.fenvetra.ee.controller.api.dto.User;

public class UserAdministrationUiServiceClient extends AControllerRestServiceClient {

    public UserAdministrationUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "userAdministrationUiService";
    }

    /**
     * Create and update both take an UpdateUserOperation and return the User that the controller
     * sends back.
     */
    public User createUser(UpdateUserOperation user){
        return readPostUrl("users/create", user, new User());
    }

    public AccountRole[] getAllAccountRoles(){
        return readGetUrl("accountRoles", new AccountRole[0]);
    }

    public void deleteUser(long id){
        // The id travels in the path, nothing is posted as the body, and the reply is not
        // returned.
        readPostUrl("users/delete/" + id, null, null);
    }

    public User updateUser(UpdateUserOperation user){
        return readPostUrl("users/update", user, new User());
    }

    public User[] getAllUsers(){
        return readGetUrl("users", new User[0]);
    }

    public User getUser(long id){
        return readGetUrl("users/" + id, new User());
    }

    public Group[] getGroupsForUser(long id){
        return readGetUrl("users/groups/" + id, new Group(){});
    }

    public Role[] getAllRoles(){
        return readGetUrl("roles", new Role(){});
    }

    public String[] getRolesForUser(long id){
        // Unlike getAllRoles, a user's roles come back as plain strings rather than Role objects.
        return readGetUrl("users/roles/" + id, new String[0]);

    }
}
