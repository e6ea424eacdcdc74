/*
 * Passes account queries from the UI straight to the account manager, fetched from the service
 * locator on each call, and returns its results unchanged, letting its ServerException propagate.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.ui.api.platform.admin.AccountAdministrationUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * The account of the current session and the security provider of an account, through the
 * account manager.
 */
public class AccountAdministrationUiServiceImpl extends AUiService implements AccountAdministrationUiService {

    @Override
    public Account getCurrentAccountDetails() throws ServerException {
        // No account id is passed, so the manager decides which account is current.
        return getUIServiceLocator().getAccountManager().getCurrentAccountDetails();
    }

    @Override
    public SecurityProviderType getSecurityProviderForAccount(String accountName) throws ServerException {
        return getUIServiceLocator().getAccountManager().getSecurityProviderForAccount(accountName);
    }
}
