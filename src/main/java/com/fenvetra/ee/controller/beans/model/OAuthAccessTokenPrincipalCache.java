/*
 * Holds OAuth tokens already issued per Principal in a bounded Guava cache and exposes the current
 * request's principal from RequestContextSessionService. Lookups return null when an entry is
 * missing or has expired, and OAuthAccessTokenManagerBean treats that as the signal to generate a
 * new token.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.TimeUnit;

@Singleton
class OAuthAccessTokenPrincipalCache implements MdsIntercepted {

	private final int DEFAULT_MINIMUM_MINUTES_BEFORE_TOKEN_EXPIRATION = 5;
	private static final int ISSUED_PRINCIPAL_TOKEN_CACHE_CAPACITY = 10000;

	private RequestContextSessionService requestContextService;

	/**
	 * Holds at most 10000 principals and drops each entry 25 minutes after its last put; keys
	 * match only principals that are equal under Principal's equals and hashCode.
	 */
	private final Cache<Principal, String> issuedPrincipalTokenCache = CacheBuilder.newBuilder()
			.maximumSize(ISSUED_PRINCIPAL_TOKEN_CACHE_CAPACITY)
			.expireAfterWrite(25, TimeUnit.MINUTES)
			.build();

	@Inject
	OAuthAccessTokenPrincipalCache(RequestContextSessionService requestContextService) {
		this.requestContextService = requestContextService;
	}

	String getAccessToken(Principal principal) {
		// Returns null when no token was stored for this principal or the entry has been evicted.
		return issuedPrincipalTokenCache.getIfPresent(principal);
	}

	void updateAccessToken(Principal principal, String tokenString) {
		// Replaces any earlier token for the same principal and restarts its 25-minute expiry.
		issuedPrincipalTokenCache.put(principal, tokenString);
	}

	@MdsRequestContext
	Principal getCurrentPrincipal() {
		Principal principal = requestContextService.getCurrentPrincipal();
		return principal;
	}
}
