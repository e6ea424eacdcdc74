/*
 * Test double for the request-context interfaces that keeps one principal, one elevation type and
 * an override flag in plain fields shared by every thread using the singleton. Login methods
 * overwrite the principal with no checks, and each run method saves the fields it changes and
 * restores them in finally. Root and system queries are answered from the elevation type or by
 * comparing the principal's id or account id with fixed literals. getCurrentPrincipalId and
 * getCurrentAccountId substitute a fixed literal while in a root context unless the override flag
 * is set.
 */
package com.appdynamics.platform.services.common;

import com.google.inject.Singleton;

import java.util.concurrent.Callable;

/**
 * This is a testing specific version of the basic request context service for use in unit tests.  It keeps its state
 * in plain fields rather than in a thread local.  When possible, just use the normal implementation for unit tests.
 *
 * WARNING:  NO VALIDATION IS PERFORMED IN THIS IMPLEMENTATION, SUCH THAT THIS SERVICE CAN SWAP ACCOUNTS FREELY.
 * ONLY USE IT IN TEST PATHS AND NEVER IN PRODUCTION CODE.
 */
@Singleton
public class TestRequestContextServiceImpl implements RequestContextLoginService,
        RequestContextSessionService,
        BackgroundRequestContextSessionService
{
    /**
     * Null means logged out, which makes getCurrentContext return null.
     */
    private Principal principal;

    private RequestContext.ElevationType elevationType = RequestContext.ElevationType.NONE;

    /**
     * Set only inside runAsRootContextWithOverride; while true, the id getters return the override
     * principal's values instead of the fixed root literals.
     */
    private boolean isOverride;

    public TestRequestContextServiceImpl()
    {
        // Starts as the system principal, so tests can call the query methods without logging in
        // first.
        principal = RequestContext.SYSTEM_REQUEST_CONTEXT.getLoggedInPrincipal();
    }

    @Override
    public void login(final String userId, final String accountId, final String username) {
        principal = new UserPrincipal(userId, accountId, username);
    }

    @Override
    public void login(final Principal principal) throws IllegalStateException {
        this.principal = principal;
    }

    @Override
    public void login(RequestContext context) {
        // A null context logs out; otherwise only the logged-in principal is kept and the
        // context's elevation and override are dropped.
        if (context == null) {
            principal = null;
        }
        else {
            principal = context.getLoggedInPrincipal();
        }
    }

    @Override
    public void loginAsRoot() throws IllegalStateException {
        principal = RequestContext.ROOT_REQUEST_CONTEXT.getLoggedInPrincipal();
    }

    /**
     * Not supported by this test implementation.
     *
     * @param <T> The return type of the callable
     * @param callable The method that would be invoked in the elevated context
     * @return Never returns normally
     */
    @Override
    public <T> T runAsSuper(Callable<T> callable) throws Exception
    {
        // Always throws, so tests cannot run code through this path.
        throw new Exception("Not implemented yet!");
    }

    @Override
    public boolean isSuperUser() {
        return false;
    }

    @Override
    public void loginAsSystem() {
        principal = RequestContext.SYSTEM_REQUEST_CONTEXT.getLoggedInPrincipal();
    }

    @Override
    public void logout() {
        principal = null;
    }

    @Override
    public <T> T runWithElevatedUserContext(Callable<T> callable) throws Exception {
        // The principal is saved as well, so any principal change the callable makes is undone
        // too.
        Principal origPrincipal = principal;
        RequestContext.ElevationType origElevation = this.elevationType;
        try {
            this.elevationType = RequestContext.ElevationType.PRINCIPAL_ONLY;
            return callable.call();
        } finally {
            principal = origPrincipal;
            this.elevationType = origElevation;
        }
    }

    @Override
    public <T> T runAsRootContextIfSystem(Callable<T> callable) throws Exception {
        // No system check, unlike the override variant below; any principal can become root here.
        return runAsRootContext(callable);
    }

    @Override
    public <T> T runAsRootContext(Callable<T> callable) throws Exception {
        Principal origPrincipal = principal;
        RequestContext.ElevationType origElevation = this.elevationType;
        try {
            this.elevationType = RequestContext.ElevationType.ACCOUNT_AND_PRINCIPAL;
            return callable.call();
        } finally {
            principal = origPrincipal;
            this.elevationType = origElevation;
        }
    }

    @Override
    public <T> T runWithOverride(Callable<T> callable, Principal overridePrincipal) throws Exception {
        Principal origPrincipal = principal;
        try {
            // No validation and no elevation change: the override simply replaces the principal
            // until the callable ends.
            principal = overridePrincipal;
            return callable.call();
        } finally {
            principal = origPrincipal;
        }
    }

    @Override
    public <T> T runAsRootContextWithOverrideIfSystem(Callable<T> callable, Principal overridePrincipal) throws Exception {
        if (!principal.equals(RequestContext.SYSTEM_REQUEST_CONTEXT.getLoggedInPrincipal())) {
            throw new IllegalStateException("can only become root from the system context");
        }
        return runAsRootContextWithOverride(callable, overridePrincipal);
    }

    @Override
    public <T> T runAsRootContextWithOverride(Callable<T> callable, Principal overridePrincipal) throws Exception {
        boolean origIsOverride = this.isOverride;
        Principal origPrincipal = principal;
        RequestContext.ElevationType origElevation = this.elevationType;
        try {
            // Setting the flag makes the id getters report the override principal's own ids, even
            // though the elevation is root.
            isOverride = true;
            principal = overridePrincipal;
            this.elevationType = RequestContext.ElevationType.ACCOUNT_AND_PRINCIPAL;
            return callable.call();
        } finally {
            this.isOverride = origIsOverride;
            principal = origPrincipal;
            this.elevationType = origElevation;
        }
    }

    @Override
    public <T> T runAsSystem(Callable<T> callable) throws Exception {
        Principal origPrincipal = principal;
        try {
            principal = RequestContext.SYSTEM_REQUEST_CONTEXT.getLoggedInPrincipal();
            return callable.call();
        } finally {
            principal = origPrincipal;
        }
    }

    @Override
    public String getCurrentPrincipalId() {
        // In a root user context without an override, report the root user id instead of the principal's own id
        if (isRootUserContext() && !isOverride) {
            return "00000000-0000-0000-0000-000000000003";
        }
        return principal.getId();
    }

    @Override
    public Principal getCurrentPrincipal() {
        return principal;
    }

    @Override
    public String getCurrentAccountId() {
        // Example: a user in account X inside runAsRootContext gets the fixed literal here, not X;
        // inside runAsRootContextWithOverride the override principal's account is returned.
        if (isRootAccountContext() && !isOverride) {
            return "00000000-0000-0000-0000-000000000002";
        }
        return principal.getAccountId();
    }

    @Override
    public RequestContext getCurrentContext() {
        if (principal == null) {
            return null;
        }
        // Builds a fresh context on each call with no override principal, whatever run method is
        // active.
        return new RequestContext(principal, elevationType, null);
    }

    @Override
    public boolean isRootUserContext() {
        return elevationType == RequestContext.ElevationType.PRINCIPAL_ONLY
                || elevationType == RequestContext.ElevationType.ACCOUNT_AND_PRINCIPAL
                || "00000000-0000-0000-0000-000000000003".equals(principal.getId());
    }

    @Override
    public boolean isRootAccountContext() {
        return elevationType == RequestContext.ElevationType.ACCOUNT_ONLY
                || elevationType == RequestContext.ElevationType.ACCOUNT_AND_PRINCIPAL
                || "00000000-0000-0000-0000-000000000002".equals(principal.getAccountId());
    }

    @Override
    public boolean isSystemUserContext() {
        return "00000000-0000-0000-0000-000000000004".equals(principal.getId());
    }

    @Override
    public boolean isSystemAccountContext() {
        return "00000000-0000-0000-0000-000000000001".equals(principal.getAccountId());
    }

    @Override
    public boolean isLoggedIn() {
        // Needs a non-null principal with at least an id or an account id; a principal with both
        // null counts as logged out.
        return (principal !=null && (principal.getId()!=null || principal.getAccountId()!=null));
    }
}
