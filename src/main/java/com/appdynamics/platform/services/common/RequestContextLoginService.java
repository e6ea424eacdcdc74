package com.appdynamics.platform.services.common;

/**
 * RequestContextLoginService is a stateful container. It maintains the current request context, that is, the user who is logged in,
 * with what elevation and any overrides. Each of the login methods overrides the previous state.
 */
public interface RequestContextLoginService {

    void login(String userId, String accountInfo, String password) throws IllegalStateException;

    /**
     * Login as the given principal
     * @param user the principal to log in as
     * @throws IllegalStateException
     */
    void login(Principal user) throws IllegalStateException;

    /**
     * Login using the supplied request context
     * @param requestContext the request context
     * @throws IllegalStateException
     */
    void login(RequestContext requestContext) throws IllegalStateException;

    void loginAsRoot() throws IllegalStateException;

    void loginAsSystem() throws IllegalStateException;

    void logout() throws IllegalStateException;

    /**
     * Each login variant replaces the previous state, so this reflects only the last login call.
     */
    RequestContext getCurrentContext();
}
