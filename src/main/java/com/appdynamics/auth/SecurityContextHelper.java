/*
 * Runs a callable with a system login installed as the current security context, then restores the
 * earlier context and logs the system user out, even when the call or the login fails. Checked
 * exceptions from the call are wrapped in RuntimeException; unchecked ones pass through unchanged.
 */
package com.appdynamics.auth;

import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.sun.enterprise.security.SecurityContext;

import java.util.concurrent.Callable;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityContextHelper {
    private static final Logger log = LoggerFactory.getLogger(SecurityContextHelper.class);

    public <T> T runAsSystem(Callable<T> callable) {
        UserLoginContext loginContext = new UserLoginContext();
        SecurityContext existingContext = null;
        try {
            existingContext = SecurityContext.getCurrent();

            Subject systemUser = loginContext.login(true);
            SecurityContext.setCurrent(new SecurityContext(systemUser));

            return callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            SecurityContext.reset(existingContext);

            // A logout failure is only logged, so it cannot replace the callable's result or
            // exception.
            try {
                loginContext.logout();
            } catch (LoginException e) {
                log.warn(e.getMessage(), e);
            }
        }
    }
}
