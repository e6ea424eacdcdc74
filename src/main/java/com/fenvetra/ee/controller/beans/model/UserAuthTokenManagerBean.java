/*
 * Gives callers outside the bean access to user auth tokens by passing each call to the internal
 * token manager. Generating a token for a support user requires the system role, while looking up
 * a token by its string has no permission check.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.UserAuthToken;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IUserAuthTokenManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless
@Local(IUserAuthTokenManager.class)
@Interceptors({GuiceInterceptor.class})
public class UserAuthTokenManagerBean implements IUserAuthTokenManager
{
    
    @EJB
    private IUserAuthTokenManagerInternal userAuthTokenManagerInternal;

    @Override
    public UserAuthToken generateTokenForSupportUser(long accountId) throws ServerException
    {
        // Callers without the system role get PermissionException before any token is generated.
        if (!UserLoginContext.isSystemRole()) throw new PermissionException("User does not have permission to execute this method.");

        return generateTokenForSupportUserInternal(accountId);
    }

    // Marked visible for testing; it passes the account id to the internal manager with no further
    // checks.
    @VisibleForTesting
    protected UserAuthToken generateTokenForSupportUserInternal(long accountId) throws ServerException
    {
        return userAuthTokenManagerInternal.generateTokenForSupportUser(accountId);
    }

    // Passes straight through to the internal manager, with no permission check.
    @Override
    public UserAuthToken getUserAuthToken(String tokenString)
    {
        return userAuthTokenManagerInternal.getUserAuthToken(tokenString);
    }
}
