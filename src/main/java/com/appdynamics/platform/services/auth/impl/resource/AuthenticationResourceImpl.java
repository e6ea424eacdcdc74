/*
 * Checks the credentials of users, API clients and API keys, issues access tokens signed with the
 * account's OAuth key, and checks and revokes those tokens. authenticate picks a lookup by
 * principal type. The user and API client lookups first find the active account named after the
 * last "@" of the principal name, while the API key lookup goes by key id in the current context's
 * account. A successful lookup yields a Principal whose ids and names fill the response, and when
 * a token is requested KeyResource supplies the signing key. validateAuthToken accepts a token
 * only when its claims, expiry, signature and absence from the revocation records all pass;
 * invalidateRevokedToken adds to those records, which isRevoked reads by token text within the
 * account.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.auth.hash.PasswordHashingUtil;
import com.appdynamics.platform.auth.token.AuthTokenUtil;
import com.appdynamics.platform.hashing.HashedValueWithSchema;
import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.ApiKeyHashingAdmin;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.AuthenticationResource;
import com.appdynamics.platform.services.auth.KeyResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.exceptions.KeyStoreException;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiClientEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiKeyEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.NameAndSecurityProviderNaturalKey;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.RevokedTokenEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.UserEntity;
import com.appdynamics.platform.services.auth.model.AuthenticationRequest;
import com.appdynamics.platform.services.auth.model.AuthenticationResponse;
import com.appdynamics.platform.services.auth.model.AuthenticationToken;
import com.appdynamics.platform.services.common.ApiClientPrincipal;
import com.appdynamics.platform.services.common.ApiKeyPrincipal;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.PrincipalFactory;
import com.appdynamics.platform.services.common.PrincipalType;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.UserPrincipal;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.resource.common.BaseResource;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Authenticates users ("name@account" with password), API clients ("name@account" with secret)
 * and API keys (key id with the key's encoded form, as it was created), and issues and checks the
 * access tokens signed with the OAuth key of the account. Revoked tokens are refused until they expire.
 */
@Singleton
public class AuthenticationResourceImpl extends BaseResource implements AuthenticationResource, MdsIntercepted {

    /**
     * Lifetime of the tokens of users and API keys.
     */
    static final int DEFAULT_TOKEN_EXPIRATION_IN_MINS = 30;

    private static final String ACCOUNT_SEPARATOR = "@";

    private final EntityHelper entityHelper;
    private final KeyResource keyResource;
    private final AccountResource accountResource;
    private final RequestContextLoginService loginService;
    /**
     * Decodes a presented API key and checks its value against the stored hashed form.
     */
    private final ApiKeyHashingAdmin apiKeyHashingAdmin;

    @Inject
    public AuthenticationResourceImpl(EntityStore entityStore, EntityHelper entityHelper,
                                      RequestContextSessionService requestContextService,
                                      KeyResource keyResource, AccountResource accountResource,
                                      RequestContextLoginService loginService, ApiKeyHashingAdmin apiKeyHashingAdmin) {
        super(entityStore, requestContextService);
        this.entityHelper = entityHelper;
        this.keyResource = keyResource;
        this.accountResource = accountResource;
        this.loginService = loginService;
        this.apiKeyHashingAdmin = apiKeyHashingAdmin;
    }

    @Override
    public AuthenticationResponse authenticate(AuthenticationRequest req) throws KeyStoreException {
        // Authentication comes before any login (the token request is anonymous, so it does not
        // take the caller's MDS context): with no one logged in, the principal and its key are
        // looked up as root.
        if (!requestContextService.isLoggedIn()) {
            // The inner call sees a logged-in context, so the recursion goes only one level deep;
            // the finally block ends the root session even when the lookup or the key retrieval
            // throws.
            loginService.loginAsRoot();
            try {
                return authenticate(req);
            } finally {
                loginService.logout();
            }
        }
        AuthenticationResponse response = new AuthenticationResponse();
        response.setAuthenticated(false);
        // A missing name or secret yields the unauthenticated response set just above, not an
        // exception; an unknown principal gets the same response further down.
        if (req == null || req.getPrincipalName() == null || req.getSecret() == null) {
            return response;
        }
        // A request without a type is treated as a user login.
        PrincipalType type = req.getPrincipalType() == null ? PrincipalType.USER : req.getPrincipalType();
        Principal principal;
        // Only the API client branch changes this lifetime; users and API keys keep the default.
        int expirationInMins = DEFAULT_TOKEN_EXPIRATION_IN_MINS;
        switch (type) {
            case API_KEY:
                principal = authenticateApiKey(req.getPrincipalName(), req.getSecret());
                break;
            case API_CLIENT:
                ApiClientEntity apiClient = findApiClient(req.getPrincipalName(), req.getSecret());
                // The principal's account name comes from the part of the requested name after the
                // last "@", not from the stored entity.
                principal = apiClient == null ? null : new ApiClientPrincipal(apiClient.getId().getIdString(),
                        apiClient.getAccountId().getIdString(), apiClient.getName(), accountNameOf(req.getPrincipalName()));
                // The client's TTL is in seconds and becomes whole minutes, rounded down but never
                // below 1: 3600 gives 60, 90 gives 1, and 30 gives 0 and then 1. A TTL of zero or
                // less keeps the default 30 minutes.
                if (apiClient != null && apiClient.getDefaultTokenTtl() > 0) {
                    expirationInMins = (int) Math.max(1, TimeUnit.SECONDS.toMinutes(apiClient.getDefaultTokenTtl()));
                }
                break;
            default:
                principal = authenticateUser(req.getPrincipalName(), req.getSecret());
                break;
        }
        // A null principal covers an unknown or inactive account or principal and a wrong secret
        // alike, so the caller cannot tell them apart.
        if (principal == null) {
            return response;
        }
        response.setAuthenticated(true);
        response.setPrincipalId(principal.getId());
        response.setAccountId(principal.getAccountId());
        response.setPrincipalName(principal.getName());
        response.setPrincipalType(principal.getType());
        response.setAccountName(principal.getAccountName());
        if (req.isAuthTokenRequired()) {
            // A KeyStoreException from the key lookup propagates out of authenticate, so no
            // response is returned in that case.
            String secretKey = keyResource.getOAuthPrivateKey(principal.getAccountId());
            response.setAuthToken(AuthTokenUtil.createAuthToken(principal, secretKey, expirationInMins));
            // expiresIn is in seconds and matches the token lifetime: the default 30 minutes gives
            // 1800.
            response.setExpiresIn(TimeUnit.MINUTES.toSeconds(expirationInMins));
        }
        return response;
    }

    /**
     * The bearer of a token that is well formed, signed with the current key of its account, not
     * expired and not revoked; null otherwise. The bearer is not logged in yet (the realm validates
     * a request's token before it has a caller), so this does not take the caller's MDS context:
     * with no one logged in, the key and the revocations are read as root.
     */
    @Override
    public AuthenticationToken validateAuthToken(final String accessToken) {
        if (!requestContextService.isLoggedIn()) {
            loginService.loginAsRoot();
            try {
                return validateAuthToken(accessToken);
            } finally {
                loginService.logout();
            }
        }
        Map<String, Object> claims = AuthTokenUtil.readClaims(accessToken);
        // A token whose claims cannot be read, or that lacks a string accountId or a numeric exp,
        // is refused before any key lookup.
        if (claims == null || !(claims.get("accountId") instanceof String) || !(claims.get("exp") instanceof Number)) {
            return null;
        }
        String accountId = (String) claims.get("accountId");
        long expirationSeconds = ((Number) claims.get("exp")).longValue();
        // exp is in epoch seconds and is compared with the current second; a token is refused only
        // once now is past exp, so one expiring in this very second still passes.
        if (expirationSeconds < TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())) {
            return null;
        }
        String secretKey;
        try {
            secretKey = keyResource.getOAuthPrivateKey(accountId);
        } catch (KeyStoreException | IllegalArgumentException e) {
            // no such account, or an account id that is no id at all (a forged token)
            return null;
        }
        // The signature is checked first, so the revocation store is queried only for tokens that
        // verify with the account's current key; a key regenerated since the token was issued
        // makes the token fail here.
        if (!AuthTokenUtil.hasValidSignature(accessToken, secretKey) || isRevoked(accessToken, accountId)) {
            return null;
        }
        AuthenticationToken token = new AuthenticationToken();
        token.setIdentityId((String) claims.get("sub"));
        token.setAccountId(accountId);
        token.setName((String) claims.get("name"));
        token.setAccountName((String) claims.get("accountName"));
        Object principalType = claims.get("principalType");
        // An absent or non-string principalType claim leaves the identity type unset.
        if (principalType instanceof String) {
            token.setIdentityType(PrincipalType.valueOf((String) principalType));
        }
        // The claim holds seconds while the token carries its expiration in milliseconds.
        token.setExpiration(TimeUnit.SECONDS.toMillis(expirationSeconds));
        return token;
    }

    /**
     * Records the token as revoked until it would have expired.
     */
    @Override
    @MdsRequestContext
    public void invalidateRevokedToken(final String accessToken, final String accountId) {
        Map<String, Object> claims = AuthTokenUtil.readClaims(accessToken);
        // An unreadable token, a null account or a token that is already recorded adds nothing, so
        // this path does not record a token a second time.
        if (claims == null || accountId == null || isRevoked(accessToken, accountId)) {
            return;
        }
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // Missing iat or exp claims fall back to now, which makes the recorded lifetime 0 when
        // both are missing; with iat 1000 and exp 2800 the record keeps 1800 seconds.
        final long creationTime = claims.get("iat") instanceof Number ? ((Number) claims.get("iat")).longValue() : now;
        final long expiration = claims.get("exp") instanceof Number ? ((Number) claims.get("exp")).longValue() : now;
        entityStore.executeTransaction(new EntityStoreTransactionCallback<Void>() {
            @Override
            public Void doTransaction(TransactionContext transactionContext) {
                RevokedTokenEntity revoked = new RevokedTokenEntity(EntityId.createRandomEntityId(UuidEntityId.class),
                        new UuidEntityId(accountId), accessToken, Math.max(0, expiration - creationTime), creationTime);
                entityHelper.createEntity(revoked);
                return null;
            }
        });
    }

    @Override
    @MdsRequestContext
    public void regenerateOauthSecretKey(final String accountId) {
        accountResource.regenerateOauthSecretKey(accountId);
    }

    private boolean isRevoked(String accessToken, String accountId) {
        // Revocation records are named by the full token string and scoped to the token's account;
        // any record found means the token is revoked.
        EntityNaturalReference<NameNaturalKey> ref = new EntityNaturalReference<>(new NameNaturalKey(accessToken),
                AuthMetadata.REVOKED_TOKEN_ENTITY_TYPE_ID, new UuidEntityId(accountId));
        return entityHelper.getEntityByNaturalReference(ref, RevokedTokenEntity.class) != null;
    }

    private Principal authenticateUser(String principalName, String password) {
        // A name without "@" gives a null account name, which findAccount turns into a failed
        // login.
        AccountEntity account = findAccount(accountNameOf(principalName));
        if (account == null) {
            return null;
        }
        String userName = principalNameOf(principalName);
        EntityNaturalReference<NameAndSecurityProviderNaturalKey> ref = new EntityNaturalReference<>(
                new NameAndSecurityProviderNaturalKey(account.getId(), userName, Model.SecurityProviderType.INTERNAL),
                AuthMetadata.USER_ENTITY_TYPE_ID, account.getId());
        // Root finds a name in every account: the user is looked up in the account named.
        Callable<UserEntity> lookup = () -> entityHelper.getEntityByNaturalReference(ref, UserEntity.class);
        UserEntity user;
        try {
            // In the root context the lookup runs as root impersonating the named account; any
            // other context runs it directly in the caller's own scope.
            user = !requestContextService.isRootUserContext() ? lookup.call() : requestContextService.runWithOverride(
                    lookup, PrincipalFactory.createRootAndImpersonate(account.getId().getIdString()));
        } catch (Exception e) {
            // Callable.call declares Exception, so any failure of the lookup is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        // An inactive user, or one with no stored password hash, is refused without the hash
        // check; the natural key above only finds users of the internal security provider.
        if (user == null || !user.isActive() || user.getHashedPassword() == null
                || !PasswordHashingUtil.validatePassword(password, user.getHashedPassword())) {
            return null;
        }
        return new UserPrincipal(user.getId().getIdString(), account.getId().getIdString(), user.getName(), account.getName());
    }

    private ApiClientEntity findApiClient(String principalName, String secret) {
        // API clients resolve their account the same way users do.
        AccountEntity account = findAccount(accountNameOf(principalName));
        if (account == null) {
            return null;
        }
        EntityNaturalReference<AccountAndNameNaturalKey> ref = new EntityNaturalReference<>(
                new AccountAndNameNaturalKey(account.getId(), principalNameOf(principalName)),
                AuthMetadata.API_CLIENT_ENTITY_TYPE_ID, account.getId());
        // The secret is compared with the stored value as it is, through matches, not against a
        // hash.
        ApiClientEntity apiClient = entityHelper.getEntityByNaturalReference(ref, ApiClientEntity.class);
        if (apiClient == null || !apiClient.isActive() || !matches(secret, apiClient.getSecret())) {
            return null;
        }
        return apiClient;
    }

    private Principal authenticateApiKey(String keyId, String key) {
        UuidEntityId id;
        String value;
        try {
            // A key id that is not a UUID or a key that cannot be decoded raises
            // IllegalArgumentException, which ends in a failed login.
            id = new UuidEntityId(keyId);
            value = apiKeyHashingAdmin.decode(key).getUnhashedApiKeyKey();
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The key is looked up by id within the current context's account, not within an account
        // taken from the request.
        ApiKeyEntity apiKey = entityHelper.getEntityByReference(
                new EntityReference<>(id, AuthMetadata.API_KEY_ENTITY_TYPE_ID, new UuidEntityId(getCurrentAccountId())),
                ApiKeyEntity.class);
        // The key must be active and usable at this moment, and its decoded value must match the
        // stored hashed value together with its schema.
        if (apiKey == null || !apiKey.isActive() || !apiKey.isUsableAt(System.currentTimeMillis())
                || !apiKeyHashingAdmin.isValueCorrect(new HashedValueWithSchema(apiKey.getKey()), value.toCharArray())) {
            return null;
        }
        // API key principals carry no account name.
        return new ApiKeyPrincipal(apiKey.getId().getIdString(), apiKey.getAccountId().getIdString(), apiKey.getName());
    }

    private AccountEntity findAccount(String accountName) {
        // Null or empty names, such as those from "bob" or "bob@", find no account.
        if (accountName == null || accountName.isEmpty()) {
            return null;
        }
        // Accounts are entities of the root account, so the name is looked up there whoever the
        // caller is.
        EntityNaturalReference<NameNaturalKey> ref = new EntityNaturalReference<>(new NameNaturalKey(accountName),
                AuthMetadata.Account_ENTITY_TYPE_ID, MdsMetadata.ROOT_ACCOUNT_ID);
        AccountEntity account = entityHelper.getEntityByNaturalReference(ref, AccountEntity.class);
        // An inactive account counts as missing, so its principals cannot log in.
        return account != null && account.isActive() ? account : null;
    }

    /**
     * "name@account" gives "account"; the last @ separates the account name.
     */
    private static String accountNameOf(String principalName) {
        int at = principalName.lastIndexOf(ACCOUNT_SEPARATOR);
        // "bob@acme" gives "acme", "a@b@acme" gives "acme", and "bob" gives null.
        return at < 0 ? null : principalName.substring(at + 1);
    }

    private static String principalNameOf(String principalName) {
        int at = principalName.lastIndexOf(ACCOUNT_SEPARATOR);
        // The counterpart of accountNameOf: "a@b@acme" gives "a@b", and a name without "@" is
        // returned whole.
        return at < 0 ? principalName : principalName.substring(0, at);
    }

    private static boolean matches(String given, String stored) {
        // Null on either side fails; MessageDigest.isEqual compares the UTF-8 bytes without
        // stopping at the first difference.
        return given != null && stored != null
                && MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8), stored.getBytes(StandardCharsets.UTF_8));
    }
}
