/*
 * Forwards account-role lookups and role assignments to the controller's account-role proxy. The
 * proxy is bound to the client given at construction, or to the default client.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;

public class AccountRoleManager extends ControllerManager {

    private final IAccountRoleManager accountRoleManager;

    public AccountRoleManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public AccountRoleManager(final ControllerClient controllerClient) {
        super(controllerClient);
        this.accountRoleManager = getAccountRoleManager();
    }
    
    public AccountRole[] getAllAccountRoles() throws ServerException {
    	return this.accountRoleManager.getAllAccountRoles();
	}

    public AccountRole getAccountRoleByName(final String roleName) throws ServerException {
    	return this.accountRoleManager.getAccountRoleByName(roleName);
    }
    
    /**
     * userIds is varargs, so a call with no IDs passes an empty array to the proxy.
     */
    public void removeAccountRoleFromUsers(final long accountRoleId, final long ... userIds) throws ServerException {
    	this.accountRoleManager.removeAccountRoleFromUsers(accountRoleId, userIds);
    }

    /**
     * Same call shape as removeAccountRoleFromUsers; the role ID comes first, then any number of
     * user IDs.
     */
    public void addAccountRoleToUsers(final long accountRoleId, final long ... userIds) throws ServerException { 
    	this.accountRoleManager.addAccountRoleToUsers(accountRoleId, userIds);
    }
}
