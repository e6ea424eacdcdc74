/*
 * Issues and checks OAuth bearer tokens for controller users. Token generation maps numeric user
 * and account ids to MDS GUID strings, builds a UserPrincipal, signs it with the account's OAuth
 * private key and wraps the result with the user's roles. The issueAuthToken overloads share the
 * singleton OAuthAccessTokenPrincipalCache: they reuse a cached token while validateAccessToken
 * still accepts it, and otherwise generate and store a new one. validateAccessToken converts the
 * platform token model into the controller AuthenticationToken DTO and returns null for any token
 * that fails validation.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.auth.token.AuthTokenUtil;
import com.appdynamics.platform.services.auth.AuthenticationResource;
import com.appdynamics.platform.services.auth.KeyResource;
import com.appdynamics.platform.services.auth.exceptions.KeyStoreException;
import com.appdynamics.platform.services.auth.exceptions.TokenValidationException;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.UserPrincipal;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AuthenticationToken;
import com.fenvetra.ee.controller.api.dto.PrincipalType;
import com.fenvetra.ee.controller.api.dto.UserAuthToken;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IOAuthAccessTokenManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.entity.RoleEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local(IOAuthAccessTokenManager.class)
@Interceptors(GuiceInterceptor.class)
public class OAuthAccessTokenManagerBean implements IOAuthAccessTokenManager {

	private static final Logger log = LoggerFactory.getLogger(OAuthAccessTokenManagerBean.class);

	/**
	 * Passed to AuthTokenUtil.createAuthToken as the expiration in minutes for every token
	 * generated here; the principal cache separately evicts entries 25 minutes after they are
	 * written.
	 */
	static final int DEFAULT_TOKEN_EXPIRATION_IN_MINS = 30;

	@Inject
	private KeyResource keyResource;

	@Inject
	private AuthenticationResource authenticationResource;

	@Inject
	private MdsMappingRowManager mappingRowManager;

	@EJB
	private IUserManagerInternal userManager;
	
	@EJB
	private IAccountManagerInternal accountManager;

	/**
	 * Singleton shared across bean instances, so tokens cached by one pooled instance are reused
	 * by the others.
	 */
	@Inject
	private OAuthAccessTokenPrincipalCache oAuthAccessTokenPrincipalCache;

	public OAuthAccessTokenManagerBean() {
	}

	@VisibleForTesting
	OAuthAccessTokenManagerBean(AuthenticationResource authenticationResource, KeyResource keyResource, MdsMappingRowManager mappingRowManager,
								IUserManagerInternal userManager, IAccountManagerInternal accountManager, OAuthAccessTokenPrincipalCache oAuthAccessTokenPrincipalCache) {
		this.authenticationResource = authenticationResource;
		this.keyResource = keyResource;
		this.mappingRowManager = mappingRowManager;
		this.userManager = userManager;
		this.accountManager = accountManager;
		this.oAuthAccessTokenPrincipalCache = oAuthAccessTokenPrincipalCache;
	}

	@Override
	public UserAuthToken generateUserAuthTokenForSupportUser(long accountId) throws ServerException {
		// Only callers in a system role may mint a token for an account's support user; everyone
		// else gets PermissionException before any lookup runs.
		if (!UserLoginContext.isSystemRole()) {
			throw new PermissionException("User does not have permission to execute this method.");
		}

		UserEntity userEntity = userManager.getSupportUser(accountId);
		Account account = accountManager.getAccountByIdInternal(accountId);
		return generateTokenForUser(userEntity, account);
	}

	@Override
	public UserAuthToken generateUserAuthTokenForReportingServiceUser(long accountId, long userId) throws ServerException {

		UserEntity userEntity = userManager.getUserEntityById(userId);
		Account account = accountManager.getAccountByIdInternal(accountId);
		return generateTokenForUser(userEntity, account);
	}

	private UserAuthToken generateTokenForUser(UserEntity userEntity, Account account) {
		// Both the user and the account are translated to their MDS GUIDs because the principal
		// and the key lookup work on those strings, not on the numeric entity ids.
		String mdsUserId = mappingRowManager.getMdsGuidForEntity(EntityType.USER, userEntity.getId());
		String mdsAccountId = mappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, account.getId());
		Principal supportUser = new UserPrincipal(mdsUserId, mdsAccountId, userEntity.getName(), account.getName());
		// Signing goes through generateAuthToken, keyed by the principal's MDS account id, and the
		// role list and display name are then added by createUserAuthToken.
		return createUserAuthToken(userEntity, generateAuthToken(supportUser));
	}

	private String generateAuthToken(Principal principal) {
		try {
			String mdsAccountId = principal.getAccountId();
			// Each account has its own OAuth private key, so a token can only be signed after the
			// key for the principal's account has been fetched.
			String secretKey = keyResource.getOAuthPrivateKey(mdsAccountId);
			return createAuthToken(principal, secretKey, DEFAULT_TOKEN_EXPIRATION_IN_MINS);
		} catch (KeyStoreException e) {
			// KeyStoreException is rethrown unchecked, keeping its message and cause, so callers
			// such as issueAuthToken need no checked exception handling.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@VisibleForTesting
	String createAuthToken(Principal principal, String secretKey, int expirationInMins) {
		// Kept as an instance method so tests can override it instead of calling the static
		// utility.
		return AuthTokenUtil.createAuthToken(principal, secretKey, expirationInMins);
	}

	private UserAuthToken createUserAuthToken(UserEntity userEntity, String tokenString) {
		List<String> userRoles = new ArrayList<>();
		for (RoleEntity roleEntity: userEntity.getRoles()) {
			userRoles.add(roleEntity.getName());
		}
		// The display name joins the user's name with the name of the user's own account, for
		// example user "ops" in account "tenant1" gives "ops@tenant1"; role names keep the
		// iteration order of getRoles().
		return new UserAuthToken(userEntity.getId(), tokenString, userEntity.getName() + "@" + userEntity.getAccount().getName(), userEntity.getSecurityProviderType(), userRoles);
	}

	@Override
	public AuthenticationToken validateAccessToken(String accessToken) {
		try {
			AuthenticationToken authTokenDto = null;
			// A token that fails validation is reported as a null result rather than an exception,
			// both when the resource returns null and when it throws TokenValidationException.
			com.appdynamics.platform.services.auth.model.AuthenticationToken authToken = authenticationResource.validateAuthToken(accessToken);
			if (authToken != null) {
				authTokenDto = new AuthenticationToken();
				authTokenDto.setAccountId(authToken.getAccountId());
				authTokenDto.setExpiration(authToken.getExpiration());
				authTokenDto.setIdentityId(authToken.getIdentityId());
				authTokenDto.setName(authToken.getName());
				authTokenDto.setAccountName(authToken.getAccountName());
				// The platform identity type is mapped by enum constant name, so it needs a
				// PrincipalType constant with the same name, otherwise valueOf throws
				// IllegalArgumentException, which is not caught here.
				authTokenDto.setIdentityType(PrincipalType.valueOf(authToken.getIdentityType().name()));
			}

			return authTokenDto;
		} catch (TokenValidationException e) {
			return null;
		}
	}

	@Override
	public String issueAuthToken() {
		// Uses the principal of the current request as the cache key.
		Principal principal = oAuthAccessTokenPrincipalCache.getCurrentPrincipal();
		return issueAuthToken(principal);
	}

	@Override
	public String issueAuthToken(String mdsUserId, String mdsAccountId, String username, String mdsAccountName) {
		Principal userPrincipal = new UserPrincipal(mdsUserId, mdsAccountId, username, mdsAccountName);
		return issueAuthToken(userPrincipal);
	}

	private String issueAuthToken(Principal principal) {
		String authTokenString = oAuthAccessTokenPrincipalCache.getAccessToken(principal);
		// A cached token is revalidated before reuse, so one that has expired or otherwise fails
		// validation is replaced even while it is still in the cache; on a miss the new token
		// overwrites the cache entry for this principal.
		if (authTokenString == null || validateAccessToken(authTokenString) == null) {
			authTokenString = generateAuthToken(principal);
			oAuthAccessTokenPrincipalCache.updateAccessToken(principal, authTokenString);
		}
		return authTokenString;
	}
}
