/*
 * Runs entity store transactions as the system user while temporarily stepping out of the caller's
 * login. Every public method ends in _helpDoTransaction. It saves the current request context,
 * logs out, logs in as system and runs the callback read-only or read-write. It then logs out and
 * restores the saved context, even when the callback throws.
 */
package com.appdynamics.platform.services.entitystore.impl.tx;

import com.appdynamics.platform.services.common.RequestContext;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallBackWrapper;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.google.inject.Inject;

public class TransactionHelper {

    private RequestContextLoginService loginService;
    private RequestContextSessionService sessionService;
    private EntityStore entityStore;

    @Inject
    public TransactionHelper(
            RequestContextLoginService loginService,
            RequestContextSessionService sessionService,
            EntityStore entityStore) {

        this.loginService = loginService;
        this.sessionService = sessionService;
        this.entityStore = entityStore;
    }

    public <K> K helpDoReadOnlyTransaction(EntityStoreTransactionCallBackWrapper<K> transactionCallbackWrapper) {
        // The wrapper overloads only unwrap the callback and go through the callback overloads.
        return helpDoReadOnlyTransaction(transactionCallbackWrapper.getEntityStoreTransactionCallback());
    }

    public <K> K helpDoTransaction(EntityStoreTransactionCallBackWrapper<K> transactionCallbackWrapper) {
        return helpDoTransaction(transactionCallbackWrapper.getEntityStoreTransactionCallback());
    }

    public <K> K helpDoReadOnlyTransaction(EntityStoreTransactionCallback<K> transactionCallback) {
        return _helpDoTransaction(transactionCallback, true);
    }

    public <K> K helpDoTransaction(EntityStoreTransactionCallback<K> transactionCallback) {
        return _helpDoTransaction(transactionCallback, false);
    }

    private <K> K _helpDoTransaction(EntityStoreTransactionCallback<K> transactionCallback, boolean isReadOnly) {
        // Whether to restore a login afterwards is decided once, here. A caller who was not logged
        // in before is left logged out afterwards.
        boolean wasLoggedIn = sessionService.isLoggedIn();
        RequestContext originalRequestContext = null;

        if (wasLoggedIn) {
            //get the current context for later use, but clear them out in order to ensure that
            //no "current" request context is set
            originalRequestContext = sessionService.getCurrentContext();
            // Logging out first means the system login starts with no current context rather than
            // stacking on the caller's.
            loginService.logout();
        }

        //login as system
        loginService.loginAsSystem();
        // The system login happens before the try, so the finally block below runs only after that
        // login has succeeded.
        try {
            if (isReadOnly) {
                return entityStore.executeTransactionReadOnly(transactionCallback);
            } else {
                return entityStore.executeTransaction(transactionCallback);
            }
        } finally {
            //log out the system user
            loginService.logout();

            if (wasLoggedIn) {
                // Restores the context that was captured before the logout.
                loginService.login(originalRequestContext);
            }
        }
    }
}
