package com.fenvetra.ee.controller.beans.analytics;

import com.google.common.base.Throwables;
import com.fenvetra.ee.controller.api.constants.AuthUtil;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.sun.enterprise.security.SecurityContext;

import java.util.concurrent.Callable;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

/**
 * <p>Miscellaneous utility methods for analytics controller modules</p>
 */
public abstract class AnalyticsBeanUtils {
    private AnalyticsBeanUtils() {
    }

    /**
     * <p>Set's the security {@code Subject} for the current thread, to the system user and delegates method execution to
     * the given {@code method}. The current {@code Subject} for the thread, will be reset to it's original value
     * after {@code method} completes.</p>
     *
     * @param method the method to execute with {@code Subject} context changed to the system user
     * @throws LoginException exception when system user {@code Subject} cannot be obtained
     */
    public static void executeAsSystemRole(Callable method)
            throws LoginException {

        UserLoginContext userLoginContext = new UserLoginContext("system", "system", AuthUtil.SYSTEM_PASSWORD);
        // Captured before login so the caller's context can be restored afterwards.
        SecurityContext existingSecurityContext = SecurityContext.getCurrent();
        Subject systemUser = userLoginContext.login(true);

        // Only the current thread's context is swapped, and the finally block restores it even
        // when method throws.
        SecurityContext.setCurrent(new SecurityContext(systemUser));
        try {
            method.call();
        } catch (Exception e) {
            // Checked exceptions from method are rethrown unchecked, so LoginException is the only
            // checked exception callers see.
            throw Throwables.propagate(e);
        } finally {
            SecurityContext.reset(existingSecurityContext);
            // Logout runs after the caller's context is back in place.
            userLoginContext.logout();
        }
    }
}
