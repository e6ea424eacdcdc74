package com.appdynamics.platform.services.common;

import java.util.concurrent.Callable;

/**
 * Session view of the request context, bound to RequestContextServiceImpl by
 * ThreadLocalRequestModule and to TestRequestContextServiceImpl by TestRequestModule. In the
 * thread-local implementation the context belongs to the calling thread, so work a callable hands
 * to another thread does not see it. The run methods restore the previous context when the
 * callable returns or throws, so they can be nested and each one unwinds in order. Most getters
 * and checks throw IllegalStateException when no one is logged in. The exceptions are
 * getCurrentContext, isSuperUser, isSystemUserContext, isSystemAccountContext and isLoggedIn,
 * which return null or false instead, so call isLoggedIn or getCurrentContext first when a login
 * is not certain. Checks such as the override validation apply only to the thread-local
 * implementation; the test implementation skips them.
 */
public interface RequestContextSessionService
{

    /**
     * Swap the current session over to an "elevated" state, so that all operations that are done while in the callable
     * have the same rights as the root user account.
     *
     * This own by default gives the principal rights equal to the root user of the account.
     *
     * If the context has already been elevated from the system context to a root context, then that will further elevate
     * the user to a root user.
     *
     * It will throw an illegal state exception if the system context is already elevated to a root context or the root
     * account context to protect from unauthorized use.
     *
     * @param <T> The return type of the callable
     * @param callable The method to be invoked inside of this elevated context.
     * @return The response payload of the callable
     * @throws Exception The exception thrown from the provided callable.
     */
    <T> T runWithElevatedUserContext(Callable<T> callable) throws Exception;

    /**
     * Swap the current session over to the fully elevated root context if the context is already a system request
     * context.  This will not elevate the context if it is running in a regular user do protect from elevation with
     * incorrect flows.
     *
     * @param <T> The return type of the callable.
     * @param callable The method to be invoked in the system root context.
     * @return The response payload of the callable
     * @throws Exception The exception thrown from the provided callable.
     */
    <T> T runAsRootContextIfSystem(Callable<T> callable) throws Exception;

    /**
     * Swap the current session so that the current principal is swapped with the override principal.  Swapping this
     * way bypasses normal security checks, so use this only if it must have the equivalent rights of a different user.
     * This function cannot be executed recursively.
     *
     * @param <T> The return type of the callable.
     * @param callable The method to be invoked as the overridden principal.
     * @param overridePrincipal The principal which should be swapped for the current process.  This must be a valid non
     *                          null subtype.  If the override principal has an account id, the current elevated
     *                          context must have an elevated account type.  This cannot be used to override the
     *                          account of an account level elevation.
     * @return The response payload of the callable
     * @throws Exception The exception thrown from the provided callable.
     * @throws IllegalStateException If not logged in, not elevated appropriately, or already overridden.
     */
    <T> T runWithOverride(Callable<T> callable, Principal overridePrincipal) throws Exception;

    /**
     * Run a callable with the request context set as a super user.
     *
     * @param <T> The return type of the callable
     * @param callable The method to be invoked in the elevated context
     * @return The response payload of the callable
     */
    <T> T runAsSuper(Callable<T> callable) throws Exception;

    /**
     * Swap the current session over to the fully elevated root context if the context is already a system request
     * context and swap the current session so that the current principal is swapped with the override principal.  This
     * will not elevate the context if it is running in a regular user do protect from elevation with
     * incorrect flows.
     *
     * @param <T> The return type of the callable.
     * @param callable The method to be invoked in the system root context.
     * @param overridePrincipal The principal which should be swapped for the current process.  This must be a valid non
     *                          null subtype.
     * @return The response payload of the callable
     * @throws Exception The exception thrown from the provided callable.
     * @throws IllegalStateException If not logged in.
     */
    <T> T runAsRootContextWithOverrideIfSystem(Callable<T> callable, Principal overridePrincipal) throws Exception;

    /**
     * Execute the provided callable from the system principal.  This keeps the same account context as the previous
     * callable, just swaps out the principal for the system principal.
     *
     * This can be done recursively with an overridden parent call.
     *
     * @param <T> The return type of the callable
     * @param callable The method to be invoked in the system context
     * @return The response payload of the callable
     * @throws Exception The exception thrown from the provided callable.
     * @throws IllegalStateException If not logged in.
     */
    <T> T runAsSystem(Callable<T> callable) throws Exception;

    /**
     * Obtain the principal id for the current request.  This will return the effective user id which is currently
     * swapped out.  This obeys the same rules and validations as {@link #getCurrentPrincipal()}
     * @return The principal id for the current principal.
     * @throws IllegalStateException If not logged in.
     */
    public String getCurrentPrincipalId();

    /**
     * Obtain the principal for the currently logged in user.  This will return the effective user which is currently
     * swapped out.  This simply returns the same user as the current context uses.
     *
     * @return The Principal for the current principal.
     * @throws IllegalStateException If not logged in.
     */
    public Principal getCurrentPrincipal();

    /**
     * Obtain the principal account id for the current request.  This will return the effective account id which is
     * currently swapped out. This obeys the same rules and validations as {@link #getCurrentPrincipal()}
     * @return The account id for the current request context.
     * @throws IllegalStateException If not logged in.
     */
    public String getCurrentAccountId();

    /**
     * Obtain the request context for this request.  Return null if the user is not logged in
     * @return RequestContext for this request if present otherwise a null value
     */
    public RequestContext getCurrentContext();

    /**
     * Validate that the current execution thread is running as the root user.
     *
     * @return A boolean indicating if the current context is a root user context.
     * @throws IllegalStateException If not logged in.
     */
    public boolean isRootUserContext();

    /**
     * Return true if the operation is a management tool provided using a super user.
     *
     * @return True if is a super user, false otherwise
     */
    public boolean isSuperUser();

    /**
     * Validate that the current execution thread is running as the root account.
     *
     * @return A boolean indicating if the current context is a root account context.
     * @throws IllegalStateException If not logged in.
     */
    public boolean isRootAccountContext();

    /**
     * Validate if the current context is a system user context.
     *
     * @return True if the current request context is set to a system user.
     */
    public boolean isSystemUserContext();

    /**
     * Validate if the current context is a system account context.
     *
     * @return True if the current request context is set to the system account.
     */
    public boolean isSystemAccountContext();

    /**
     * Check if the system currently has a valid user context.
     *
     * @return A boolean indicating if the request is currently logged in.
     */
    public boolean isLoggedIn();

}
