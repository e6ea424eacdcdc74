/*
 * Runs a Callable as the system user, optionally under a given account, by swapping the thread's
 * security context and account override around the call and restoring both afterwards. The
 * package-private hooks wrap the static SecurityContext and AControllerSessionBean calls so tests
 * can stub them.
 */
package com.appdynamics.controller.sim.background;

import com.appdynamics.sim.controller.biz.authentication.ISimSystemContextHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.fenvetra.ee.controller.api.constants.AuthUtil;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.AuditUserLoginContextWrapper;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.UserLoginContextWrapper;
import com.sun.enterprise.security.SecurityContext;

import java.util.concurrent.Callable;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import lombok.NonNull;

public class SimControllerSystemContextHelper implements ISimSystemContextHelper {
    @Override
    public <T> T executeAsSystemRole(@NonNull Optional<Long> accountId, @NonNull Callable<T> method) throws LoginException {
        /**
         * 1. Create a system context
         * 2. Retrieve existing context
         */
        UserLoginContextWrapper userLoginContext = createLoginContext();
        // Captured before the system subject replaces it, so the finally block can put the
        // caller's context back.
        SecurityContext existingSecurityContext = SecurityContext.getCurrent();

        Subject systemUser = userLoginContext.login(true);
        setCurrentSecurityContext(systemUser);
        boolean isAccountIdChanged = false;
        Long existingAccountIdInCurrentThread = getCurrentAccountId();
        // Only a supplied account id can replace the thread's current account override;
        // isAccountIdChanged records the swap so the finally block restores the previous value and
        // otherwise leaves it untouched.
        if(accountId.isPresent() && accountId.get() != existingAccountIdInCurrentThread) {
            setCurrentAccountId(accountId.get());
            isAccountIdChanged = true;
        }
        try {
            return method.call();
        } catch (Exception e) {
            // Checked exceptions are wrapped in a RuntimeException and runtime ones are rethrown
            // unchanged, so the only checked exception callers must handle is the declared
            // LoginException.
            throw Throwables.propagate(e);
        } finally {
            // The caller's security context is restored before the system user logs out, then the
            // account: a previous override of null is cleared with reset, otherwise the old id is
            // set back.
            resetCurrentSecurityContext(existingSecurityContext);
            userLoginContext.logout();
            if(isAccountIdChanged) {
                if (existingAccountIdInCurrentThread == null) {
                    resetCurrentAccountId();
                } else {
                    setCurrentAccountId(existingAccountIdInCurrentThread);
                }
            }
        }
    }

    @VisibleForTesting
    UserLoginContextWrapper createLoginContext() {
        // Builds a login for the system user with the system password from AuthUtil, wrapped in
        // the audit wrapper.
        UserLoginContextWrapper userLoginContext = new AuditUserLoginContextWrapper(new UserLoginContext(
                "system",
                "system",
                AuthUtil.SYSTEM_PASSWORD),
                true);
        return userLoginContext;
    }

    @VisibleForTesting
    void setCurrentSecurityContext(Subject subject) {
        SecurityContext.setCurrent(new SecurityContext(subject));
    }

    @VisibleForTesting
    void resetCurrentSecurityContext(SecurityContext securityContext) {
        SecurityContext.reset(securityContext);
    }

    @VisibleForTesting
    Long getCurrentAccountId() {
        return AControllerSessionBean.getCurrentAccountOverrideId();
    }

    @VisibleForTesting
    void setCurrentAccountId(long accountId) {
        AControllerSessionBean.setCurrentAccountId(accountId);
    }

    @VisibleForTesting
    void resetCurrentAccountId() {
        AControllerSessionBean.resetCurrentAccountId();
    }
}
