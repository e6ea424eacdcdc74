/*
 * Keeps the calling thread's request identity in a static ThreadLocal and lets callers log in, log
 * out, query it, or run a Callable under a temporarily changed context. The login methods require
 * an empty slot. Logout, the getters and most run methods require a context and throw
 * IllegalStateException without one. Each run method saves the current context, installs a derived
 * one (elevated, super, root, overridden or system principal), calls the callable and restores the
 * saved context in finally, so nested calls unwind in reverse order. A context set on one thread
 * is invisible to every other thread.
 */
package com.appdynamics.platform.services.common;

import com.appdynamics.platform.logging.LogMessage;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.google.inject.Singleton;

import java.util.concurrent.Callable;

import org.slf4j.helpers.MessageFormatter;

@Singleton
public class RequestContextServiceImpl implements
        RequestContextSessionService,
        RequestContextLoginService,
        BackgroundRequestContextSessionService,
        MdsIntercepted
{
    /**
     * Null means the thread is logged out; values here are never shared with other threads, so
     * work handed to another thread starts without a context.
     */
    private static final ThreadLocal<RequestContext> currentRequest = new ThreadLocal<>();

    @Override
    public void login(String userId, String accountId, String username)
    {
        Principal loggedInPrincipal = new UserPrincipal(userId, accountId, username);
        // Defers to the RequestContext overload, so all three login paths share the
        // already-logged-in check.
        login(new RequestContext(loggedInPrincipal));
    }

    @Override
    public void login(Principal principal)
    {
        login(new RequestContext(principal));
    }

    @Override
    public void login(RequestContext context)
    {
        // Any present context fails this, including one installed by a run method, so a thread
        // must log out before logging in again.
        ensureNoExistingLogin();

        currentRequest.set(context);
    }

    @Override
    public void loginAsRoot()
    {
        ensureNoExistingLogin();

        currentRequest.set(RequestContext.ROOT_REQUEST_CONTEXT);
    }

    @Override
    public final void loginAsSystem()
    {
        ensureNoExistingLogin();

        currentRequest.set(RequestContext.SYSTEM_REQUEST_CONTEXT);
    }

    @Override
    public void logout()
    {
        ensureExistingLogin();

        currentRequest.set(null);
    }

    @Override
    public <T> T runWithElevatedUserContext(Callable<T> callable) throws Exception
    {
        // Fails if logged out, then refuses system and account-elevated contexts before the
        // thread-local is touched.
        RequestContext current = ensureExistingLogin();
        validateElevation(current);
        try {
            RequestContext.ElevationType elevationType = current.isElevatedAccount() ? RequestContext.ElevationType.ACCOUNT_AND_PRINCIPAL : RequestContext.ElevationType.PRINCIPAL_ONLY;
            // Keeps the logged-in and override principals and changes only the elevation, so an
            // existing override stays in effect inside the callable.
            RequestContext elevated = new RequestContext(
                    current.getLoggedInPrincipal(),
                    elevationType,
                    current.getOverridePrincipal());

            // Update the thread local with this temporarily elevated request basis
            currentRequest.set(elevated);
            return callable.call();
        } finally {
            // Restores the saved context whether the callable returns or throws.
            currentRequest.set(current);
        }
    }

    @Override
    @MdsRequestContext
    public <T> T runAsSuper(Callable<T> callable) throws Exception
    {
        RequestContext current = ensureExistingLogin();
        try {
            // No validation runs here, unlike the elevated-user path: any logged-in context is
            // raised to SUPER and keeps its override principal.
            RequestContext elevated = new RequestContext(current.getLoggedInPrincipal(), RequestContext.ElevationType.SUPER, current.getOverridePrincipal());
            currentRequest.set(elevated);
            return callable.call();
        } finally {
            currentRequest.set(current);
        }
    }

    @Override
    public <T> T runAsRootContextIfSystem(Callable<T> callable) throws Exception
    {
        RequestContext current = ensureExistingLogin();
        if (!current.equals(RequestContext.SYSTEM_REQUEST_CONTEXT)) {
            throw new IllegalStateException("can only become root from the system context");
        }
        return runAsRootContext(callable);
    }

    @Override
    public <T> T runAsRootContext(Callable<T> callable) throws Exception
    {
        // Reads the slot directly, so this runs even when logged out; the finally block then puts
        // null back and the thread is logged out again afterwards.
        RequestContext current = currentRequest.get();
        try {
            currentRequest.set(RequestContext.ROOT_REQUEST_CONTEXT);
            return callable.call();
        } finally {
            currentRequest.set(current);
        }
    }

    @Override
    public <T> T runWithOverride(Callable<T> callable, Principal overridePrincipal) throws Exception
    {
        RequestContext current = ensureExistingLogin();
        validateOverride(current, overridePrincipal);

        try {
            // Keeps the logged-in principal and elevation and swaps in the override, after
            // validateOverride has checked the elevation and any existing override.
            RequestContext override = new RequestContext(current.getLoggedInPrincipal(), current.getElevationType(), overridePrincipal);
            currentRequest.set(override);
            return callable.call();
        } finally {
            currentRequest.set(current);
        }
    }

    @Override
    public <T> T runAsRootContextWithOverrideIfSystem(Callable<T> callable, Principal overridePrincipal) throws Exception
    {
        RequestContext current = ensureExistingLogin();
        if (!current.equals(RequestContext.SYSTEM_REQUEST_CONTEXT)) {
            throw new IllegalStateException("can only become root from the system context");
        }

        // This fully elevated copy exists only for validateOverride and is never installed; the
        // context actually used is built by runAsRootContextWithOverride.
        RequestContext elevated = new RequestContext(current.getLoggedInPrincipal(), RequestContext.ElevationType.ACCOUNT_AND_PRINCIPAL, current.getOverridePrincipal());
        validateOverride(elevated, overridePrincipal);

        return runAsRootContextWithOverride(callable, overridePrincipal);
    }

    @Override
    public <T> T runAsRootContextWithOverride(Callable<T> callable, Principal overridePrincipal) throws Exception
    {
        RequestContext current = currentRequest.get();
        try {
            // Principal and elevation come from the shared root context; the caller's context is
            // kept only for the restore in finally.
            RequestContext elevatedAndOverridden = new RequestContext(
                    RequestContext.ROOT_REQUEST_CONTEXT.getLoggedInPrincipal(),
                    RequestContext.ROOT_REQUEST_CONTEXT.getElevationType(),
                    overridePrincipal
            );

            currentRequest.set(elevatedAndOverridden);
            return callable.call();
        } finally {
            currentRequest.set(current);
        }
    }

    @Override
    public <T> T runAsSystem(Callable<T> callable) throws Exception
    {
        RequestContext current = ensureExistingLogin();

        // Replaces any earlier override with the system user principal for the duration of the
        // callable rather than combining them.
        RequestContext systemOverride = new RequestContext(current.getLoggedInPrincipal(), current.getElevationType(), RequestContext.SYSTEM_USER_PRINCIPAL);

        try {
            currentRequest.set(systemOverride);
            return callable.call();
        } finally {
            currentRequest.set(current);
        }
    }

    @Override
    public final String getCurrentPrincipalId()
    {
        return getCurrentPrincipal().getId();
    }

    @Override
    public Principal getCurrentPrincipal()
    {
        RequestContext current = ensureExistingLogin();
        return current.getEffectivePrincipal();
    }

    @Override
    public final String getCurrentAccountId()
    {
        return (getCurrentPrincipal()).getAccountId();
    }

    @Override
    public final RequestContext getCurrentContext()
    {
        // No login check: a logged-out thread gets null instead of an exception.
        return currentRequest.get();
    }

    @Override
    public boolean isRootUserContext()
    {
        RequestContext current = ensureExistingLogin();
        final Principal overridePrincipal = current.getOverridePrincipal();
        boolean result;
        // An override decides alone: its id is compared with a fixed literal and the context's
        // elevation flags are ignored, so an elevated principal with any other override id gets
        // false.
        if (overridePrincipal != null) {
            // If we have an override, then look at the override principal
            result = "00000000-0000-0000-0000-000000000003".equals(overridePrincipal.getId());
        } else {
            // Otherwise look at the logged in principal
            result = current.isElevatedPrincipal();
        }
        return result;
    }

    @Override
    public boolean isRootAccountContext()
    {
        RequestContext current = ensureExistingLogin();
        boolean result = false;
        // If there is an override account id, this is not a root account context
        if (current.getOverrideAccountId() == null) {
            // Reached only with no override account id; with one, the result stays false even for
            // an elevated account.
            result = current.isElevatedAccount();
        }
        return result;
    }

    @Override
    public boolean isSuperUser() {
        RequestContext current = getCurrentContext();
        // Logged-out threads get false rather than an exception; only the SUPER elevation type
        // counts.
        return current != null && current.getElevationType() == RequestContext.ElevationType.SUPER;
    }

    @Override
    public boolean isSystemUserContext()
    {
        boolean result = false;
        // isLoggedIn is checked first because getCurrentPrincipalId throws when logged out.
        if (isLoggedIn() && getCurrentPrincipalId().equals("00000000-0000-0000-0000-000000000004")) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isSystemAccountContext()
    {
        boolean result = false;
        if (isLoggedIn() && getCurrentAccountId().equals("00000000-0000-0000-0000-000000000001")) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isLoggedIn()
    {
        return currentRequest.get() != null;
    }

    private void ensureNoExistingLogin()
    {
        RequestContext requestContext = currentRequest.get();
        if (requestContext != null) {
            // Puts the existing principal's id into the placeholder of the message template before
            // throwing.
            String errorMessage = MessageFormatter.format(LogMessage.LOGIN_ALREADY.getLogIdAndMessage(), requestContext.getLoggedInPrincipal().getId()).getMessage();
            throw new IllegalStateException(errorMessage);
        }
    }

    private RequestContext ensureExistingLogin()
    {
        RequestContext requestContext = currentRequest.get();
        if (requestContext == null) {
            String errorMessage = LogMessage.LOGOFF_ALREADY.getLogIdAndMessage();
            throw new IllegalStateException(errorMessage);
        }
        return requestContext;
    }

    private void validateElevation(RequestContext context)
    {
        if (RequestContext.SYSTEM_REQUEST_CONTEXT.equals(context)) {
            throw new IllegalStateException("cannot elevate user from the system context");
        }
        if (context.isElevatedAccount()) {
            throw new IllegalStateException("cannot elevate user from an account-elevated context");
        }
    }

    private void validateOverride(RequestContext context, Principal overridePrincipal)
    {
        // A null override passes unchecked; the account and id parts are checked independently, so
        // an override with only an account id needs account elevation and no existing override
        // account.
        if (overridePrincipal != null) {
            if (overridePrincipal.getAccountId() != null) {
                if (!context.isElevatedAccount()) {
                    throw new IllegalStateException("cannot override the account unless the account context is elevated");
                }
                if (context.getOverrideAccountId() != null) {
                    throw new IllegalStateException("cannot override the user id in an environment where it is already overridden");
                }
            }
            if (overridePrincipal.getId() != null) {
                if (!context.isElevatedPrincipal()) {
                    throw new IllegalStateException("cannot override the user id unless the user context is elevated");
                }
                if (context.getOverridePrincipalId() != null) {
                    throw new IllegalStateException("cannot override the user id in an environment where it is already overridden");
                }
            }
        }
    }
}
