/*
 * Runs a Callable under a security context logged in as the given user and account, then puts back
 * whatever context the calling thread had before. The old context is captured before login, and
 * the new one is installed only after login returns a Subject. Logout and restore sit in finally,
 * so they run whether login, the callable or neither throws. Exceptions from the callable reach
 * the caller unchanged.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.security.SecurityContextHelper;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.sun.enterprise.security.SecurityContext;

import java.util.concurrent.Callable;

import javax.security.auth.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the SecurityContextHelper service interface for use as a service
 * and helps manage the loading up and shutting down of security in Controller
 * contexts.
 */
@Singleton
public class SecurityContextHelperImpl implements SecurityContextHelper {
    private static final Logger logger = LoggerFactory.getLogger(SecurityContextHelperImpl.class);
    /**
     * Password passed with every login that executeAsAgent makes.
     */
    public static final String EMPTY_PASSWORD = "";

    @Inject
    public SecurityContextHelperImpl() {
    }

    @Override
    public <T> T executeAsAgent(String accountName, String userName, Callable<T> callable) throws Exception {
        // This must be read before setCurrent replaces it, or the finally block would have nothing
        // to restore.
        SecurityContext existingSecurityContext = SecurityContext.getCurrent();
        UserLoginContext loginContext = new UserLoginContext(userName, accountName, EMPTY_PASSWORD);
        try {
            Subject agentUser = loginContext.login(false);
            SecurityContext.setCurrent(new SecurityContext(agentUser));
            return callable.call();
        }
        finally {
            // This also runs when login itself threw, so logout can be called on a context that
            // never logged in.
            loginContext.logout();
            SecurityContext.reset(existingSecurityContext);
        }
    }
}
