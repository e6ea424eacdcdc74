/*
 * Issues user authentication tokens and resolves token strings back to them, using two in-memory
 * caches. Tokens from the support-user and by-user methods go through generateToken into
 * TOKEN_CACHE and are removed on their first successful lookup. Reporting-service tokens go into
 * EXPIRY_TOKEN_CACHE and can be looked up again until time or size eviction drops them. Both paths
 * build the token the same way in createUserAuthToken. The caches are static, so every pooled bean
 * instance shares the same tokens.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.fenvetra.ee.controller.api.dto.UserAuthToken;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.entity.RoleEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.util.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * Provides authentication tokens for users and looks up the token
 * associated with a given token string.
 */

@Stateless
@Local(IUserAuthTokenManagerInternal.class) 
@Interceptors(GuiceInterceptor.class)
public class UserAuthTokenManagerInternalBean implements IUserAuthTokenManagerInternal  {
	
	// class local fields
	private static final Logger logger = Logger.getLogger(UserAuthTokenManagerInternalBean.class.getName());
	
	// service beans
    @EJB private IUserManagerInternal userManagerInternal;

    @EJB private IConfigurationManagerInternal configurationManagerInternal;
    
	/**
	 * Size limit and lifetime are read from ControllerFlags once, at class initialisation. Entries
	 * expire a fixed number of minutes after being put, whether or not they are read in between.
	 */
	private static final Cache<String, UserAuthToken> TOKEN_CACHE = CacheBuilder.newBuilder()
		.maximumSize(ControllerFlags.getInstance().getTokenCacheSize())
		.expireAfterWrite(ControllerFlags.getInstance().getTokenCacheEvictionPeriod(), TimeUnit.MINUTES)
		.build();

	/**
	 * Entries here are never invalidated on lookup, so a reporting token stays valid until it
	 * expires or is evicted by size.
	 */
	private static final Cache<String, UserAuthToken> EXPIRY_TOKEN_CACHE = CacheBuilder.newBuilder()
			.maximumSize(ControllerFlags.getInstance().getReportingServiceTokenCacheSize())
			.expireAfterWrite(ControllerFlags.getInstance().getReportingServiceTokenCacheEvictionPeriodInMinutes(), TimeUnit.MINUTES)
			.build();

	
	/**
     * Generates token for support user
     */
    /*
     * Only System Roles are allowed to access this method.
     * Explicitly check if it is system admin trying to invoke the method...
     */
	@Override
    public UserAuthToken generateTokenForSupportUser(long accountId) throws ServerException {
    	// The permission check runs before the support user is fetched, so callers without a
    	// system role never reach the user lookup.
    	if (!UserLoginContext.isSystemRole()){
    		throw new PermissionException("User does not have permission to execute this method.");
    	}
    	UserEntity userEntity = userManagerInternal.getSupportUser(accountId);
    	return generateToken(userEntity);
    }	
    
    /**
     * Generates token for the given userEntity
     */
    
    @Override
    public UserAuthToken generateTokenForUserById(UserEntity userEntity) throws ServerException {
        return generateToken(userEntity);
    }	

    /**
     * Checks the one-time token cache for this token and invalidates it if found.
     * Otherwise looks the token up in the reporting service token cache.
     */
    @Override
    public UserAuthToken getUserAuthToken(String tokenString) {
    	logger.info(String.format("Authenticating token in token cache ( %s ) of size %d ",
                TOKEN_CACHE.toString(), TOKEN_CACHE.size()));
        // TOKEN_CACHE is checked first, so a string present in both caches resolves to the
        // one-time entry.
        UserAuthToken userAuthToken = TOKEN_CACHE.getIfPresent(tokenString);
        if (userAuthToken != null) {
            // Removing the entry makes the token single-use: a second lookup of the same string
            // finds nothing here and falls through to the reporting cache.
            TOKEN_CACHE.invalidate(tokenString);
        } else {
            // Returns null when the string is in neither cache, including after a one-time token
            // was already used or expired.
            userAuthToken = EXPIRY_TOKEN_CACHE.getIfPresent(tokenString);
        }
        return userAuthToken;
    }
    
    
    private UserAuthToken generateToken(UserEntity userEntity) {
        UserAuthToken userAuthToken = createUserAuthToken(userEntity);
        TOKEN_CACHE.put(userAuthToken.getToken(), userAuthToken);
        return userAuthToken;
    }

    @Override
    public UserAuthToken generateTokenForReportingService(UserEntity userEntity) {
        UserAuthToken userAuthToken = createUserAuthToken(userEntity);
        EXPIRY_TOKEN_CACHE.put(userAuthToken.getToken(), userAuthToken);
        return userAuthToken;
    }

    private UserAuthToken createUserAuthToken(UserEntity userEntity) {
        // The token string is a random UUID with its hyphens removed.
        String randomString = UUIDUtils.getRandomUUID().replace("-", "");
        List<String> userRoles = new ArrayList<String>();
        // Only role names are kept, in the order getRoles returns them.
        for (RoleEntity roleEntity : userEntity.getRoles()) {
            userRoles.add(roleEntity.getName());
        }
        // The display name joins user and account names, e.g. user "ops" in account "tenant1"
        // gives "ops@tenant1".
        UserAuthToken userAuthToken = new UserAuthToken(userEntity.getId(),
                randomString, userEntity.getName() + "@" + userEntity.getAccount().getName(),
                userEntity.getSecurityProviderType(), userRoles);


        return userAuthToken;
    }

}
