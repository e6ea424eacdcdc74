package com.appdynamics.apm.controller.api.impl;

import com.appdynamics.apm.controller.api.account.AccountResource;
import com.appdynamics.platform.IControllerRequestContextService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.util.Optional;

/**
 * The account of the current caller, and accounts by key, for the APM modules: the current account
 * comes from the request context, lookups by key from the account manager.
 */
public class AccountResourceImpl implements AccountResource {

    private final IControllerRequestContextService requestContextService;
    private final IAccountManagerInternal accountManager;

    @Inject
    public AccountResourceImpl(IControllerRequestContextService requestContextService,
                               IAccountManagerInternal accountManager) {
        this.requestContextService = requestContextService;
        this.accountManager = accountManager;
    }

    @Override
    public String getCurrentAccountKey() throws UnauthorizedAccessException {
        return requestContextService.getCurrentAccountProto().getKey();
    }

    /**
     * @throws RuntimeException when the caller has no request context, with the original message
     *         and cause
     */
    @Override
    public long getCurrentAccountId() {
        try {
            return requestContextService.getCurrentAccountId();
        } catch (UnauthorizedAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * @throws RuntimeException when the caller has no request context, with the original message
     *         and cause
     */
    @Override
    public Account getCurrentAccount() {
        try {
            return requestContextService.getCurrentAccount().toDTO();
        } catch (UnauthorizedAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public Optional<Account> getByAccountKey(String accountKey) {
        return accountManager.getByAccountKey(accountKey);
    }
}
