/*
 * Fetches the current user's account data from the controller's "user" service through the
 * inherited readGetUrl, turning a null result into a RuntimeException so callers never receive
 * null. getAccessKey is derived from the account UI fetch. The constructor also obtains an
 * ApplicationUiServiceClient from a ClientFactory built on the same controller info.
 */
package com.appdynamics.restuiserviceclient.user;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ClientFactory;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.appdynamics.ui.common.api.account.AccountUI;
import com.fenvetra.ee.controller.api.dto.Account;

public class UserUiServiceClient extends AControllerRestServiceClient {

    private ApplicationUiServiceClient applicationUiServiceClient;

    public UserUiServiceClient (ControllerInfo controllerInfo) {
        super (controllerInfo);
        // A new ClientFactory is created per instance, so the application client shares this
        // client's controller info.
        ClientFactory clientFactory = new ClientFactory(controllerInfo);
        this.applicationUiServiceClient = clientFactory.getApplicationUiServiceClient();
    }

    @Override
    public String getServiceUrl () {
        return "user";
    }

    public AccountUI getCurrentAccountUI () {
        // Reads the "account" path relative to this client's service path.
        AccountUI accountUI = (AccountUI) readGetUrl ("account", new AccountUI());
        if (accountUI == null) {
            throw new RuntimeException("Account not able to fetch for current user on controller.");
        }
        return accountUI;
    }

    public Account getCurrentAccount () {
        // Reads the "license" path and casts the result to Account.
        Account account = (Account) readGetUrl ("license", new Account());
        if (account == null) {
            throw new RuntimeException("Account not able to fetch for current user on controller.");
        }
        return account;
    }

    public String getAccessKey () {
        // Each call issues a fresh account request; if getAccount() returned null this chain would
        // throw a NullPointerException.
        return getCurrentAccountUI().getAccount().getAccessKey();
    }
}
