/*
 * Produces a "Token "-prefixed auth token for the current user, for the RCA request, using an
 * auth-token manager looked up over JNDI at construction and the user account manager from the
 * context. Token creation runs inside a transaction, and every failure is logged and turned into a
 * null return.
 */
package com.fenvetra.ee.controller.beans.manage.rca;

import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.model.IUserAuthTokenManagerInternal;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Retrieves user authentication tokens for currently logged in user.
 */
public class UserTokenRetriever {

    private static final Logger logger = Logger.getLogger(UserTokenRetriever.class.getName());
    private static final String AUTH_TOKEN_MANAGER_INTERNAL = "java:global/controller" +
            "/controller-beans/UserAuthTokenManagerInternalBean";
    private static final String TOKEN = "Token ";
    private final IPersistenceManager persistenceManager;
    private final IUserAccountManager userAccountManager;
    private IUserAuthTokenManagerInternal authTokenManager;

    @Inject
    public UserTokenRetriever(IPersistenceManager persistenceManager, Context context) {
        this.persistenceManager = persistenceManager;
        userAccountManager = context.getGlobalBeanInstance(IUserAccountManager.class);

        // A failed lookup is logged and leaves the manager null instead of failing construction;
        // token calls then fail inside call() and come back as null.
        try {
            authTokenManager = (IUserAuthTokenManagerInternal) InitialContext.doLookup(AUTH_TOKEN_MANAGER_INTERNAL);
        } catch (NamingException e) {
            logger.log(Level.SEVERE, "Failed to retrieve AuthTokenManagerInternal " + e.getMessage());
            authTokenManager = null;
        }
    }

    /**
     * Create an user auth token for the currently authenticated user.
     * @return the auth token of the user
     */
    public String createUserTokenForCurrentUser() {
        try {
            // REQUIRED joins the caller's transaction if one is active and otherwise starts one,
            // so reading the user and generating the token share a transaction.
            return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<String, ServerException>() {
                @Override
                public String call() throws ServerException {
                    final UserEntity userEntity = userAccountManager.getCurrentUser();
                    return TOKEN + authTokenManager.generateTokenForReportingService(userEntity).getToken();
                }
            });
        } catch(Exception e) {
            // Catches every exception, including the NullPointerException from a missing auth
            // manager, so callers get null instead of an exception.
            logger.log(Level.SEVERE, "Unable to generate token for current user + due to " + e.getMessage());
            return null;
        }
    }
}
