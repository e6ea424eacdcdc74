/*
 * Resolves who is calling this bean and turns that caller into the account and identity that
 * request-scoped code runs under. getPrincipalContext sorts the container's caller principal into
 * an API key, API client or user case and names its account. getRequestContext lays per-thread
 * account and identity overrides over that result and fills in whatever is missing from the
 * metadata cache. executeAsPrincipal does the same work ahead of time for a given principal and
 * seeds a Guice request scope with the result, and registerTransactionListener forwards JTA
 * completion callbacks.
 */
package com.appdynamics.platform;

import com.appdynamics.controller.mds.auth.ApiClientResourcePassThrough;
import com.appdynamics.controller.mds.auth.ApiKeyResourcePassThrough;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.servlet.ServletScopes;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.auth.ApiClientPrincipal;
import com.fenvetra.ee.controller.auth.ApiKeyPrincipal;
import com.fenvetra.ee.controller.auth.AuthRealm;
import com.fenvetra.ee.controller.auth.LegacyUserPrincipal;
import com.fenvetra.ee.controller.auth.ParsedPrincipal;
import com.fenvetra.ee.controller.auth.UserPrincipal;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.Principal;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.annotation.Resource;
import javax.annotation.security.PermitAll;
import javax.ejb.Local;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionSynchronizationRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({Container.class})
@Interceptors(GuiceInterceptor.class)
public class ContainerBean implements Container {
    @Inject private IMetadataCache metadataCache;
    @Inject private AccountDao accountDao;
    @Inject private MdsMappingRowManager mdsMappingRowManager;
    @Inject private ApiKeyResourcePassThrough apiKeyAdmin;
    @Inject private ApiClientResourcePassThrough apiClientAdmin;
    @Inject private RequestContextSessionService mdsRequestContextSessionService;
    @Inject private RequestContextLoginService mdsRequestContextLoginService;
    // Used only by registerTransactionListener; interposed synchronizations registered here run
    // around the completion of the current JTA transaction.
    @Resource(name = "java:comp/TransactionSynchronizationRegistry")
    private TransactionSynchronizationRegistry txnSyncRegistry;

    private static final Logger log = LoggerFactory.getLogger(ContainerBean.class);

    // Source of the caller principal. Both getPrincipalContext and getCallerPrincipalName read it,
    // so within one call they see the same caller.
    @Resource
    protected SessionContext context;

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public PrincipalContext getPrincipalContext() throws UnauthorizedAccessException
    {
        Long userId;
        // API key and API client principals are handled first and return early. Their account is
        // found by mapping the metadata-service account GUID to a controller entity and then
        // loading that account from the cache. A missing mapping or account fails with
        // IllegalStateException, not UnauthorizedAccessException.
        Principal p = context.getCallerPrincipal();
        if (p instanceof ApiKeyPrincipal) {
            // The principal name must be a UUID string here; UUID.fromString throws
            // IllegalArgumentException otherwise.
            Model.ApiKey apiKey = apiKeyAdmin.getById(UUID.fromString(p.getName()));
            Optional<IEntityDefinition> accountId = mdsMappingRowManager.getControllerEntityDefinitionByMdsGuid(apiKey.getObjectReference().getAccountId());
            if (!accountId.isPresent()) {
                throw new IllegalStateException("No controller id found for apiKey: " + apiKey);
            }
            AccountProto.Account accountProto = metadataCache.getAccountById(accountId.get().getEntityId());
            if (accountProto == null) {
                throw new IllegalStateException("No account found for account id: " + accountId.get());
            }
            return PrincipalContext.createApiKeyContext(p.getName(), accountProto.getName());
        } else if (p instanceof ApiClientPrincipal) {
            // API clients are keyed by the principal's id, not its name, and are read through
            // getApiClient so the lookup works before a request context exists.
            String apiClientId = ((ApiClientPrincipal) p).getId();
            Model.ApiClient apiClient = getApiClient(apiClientId);
            Optional<IEntityDefinition> accountId = mdsMappingRowManager.getControllerEntityDefinitionByMdsGuid(apiClient.getObjectReference().getAccountId());
            if (!accountId.isPresent()) {
                throw new IllegalStateException("No controller id found for apiClient: " + apiClient);
            }
            AccountProto.Account accountProto = metadataCache.getAccountById(accountId.get().getEntityId());
            if (accountProto == null) {
                throw new IllegalStateException("No account found for account id: " + accountId.get());
            }
            return PrincipalContext.createApiClientContext(apiClientId, accountProto.getName());
        }

        // Everything below handles user principals, whose name is URL-decoded first.
        String principalName = ContainerBean.getCallerPrincipalName(context);
        // The admin principal is mapped to the system user
        if ("admin".equals(principalName)) {
            principalName = "system@system";
        }
        ParsedPrincipal parsedPrincipal = new ParsedPrincipal(principalName);

        // Both parts are required. throwUnauthorizedAccessException always throws, so later lines
        // never see a null username or account, and this failure is not logged by the exception
        // interceptor.
        if (parsedPrincipal.getUsername() == null || parsedPrincipal.getAccount() == null) {
            throwUnauthorizedAccessException("Invalid principal name: " + principalName, true);
        }

        // The user id comes from one of three places: a metadata-service GUID mapped to a
        // controller id, the id carried on a legacy principal, or a cache lookup by name, provider
        // type and account. A null userId is passed on as a null user id string rather than
        // failing here.
        if (p instanceof UserPrincipal) {
            String mdsUserId = ((UserPrincipal) p).getId();
            userId = mdsMappingRowManager.getControllerIdByMdsGuid(mdsUserId);
        } else if (p instanceof LegacyUserPrincipal) {
            userId = ((LegacyUserPrincipal) p).getId();
        }  else {
            //Fallback to legacy stuff
            SecurityProviderType userSecurityProviderType = AuthRealm.getUserSecurityProviderType(principalName, SecurityProviderType.INTERNAL);
            UserProto.User user = metadataCache.getUserByName(parsedPrincipal.getUsername(), userSecurityProviderType, parsedPrincipal.getAccount());
            userId = user.getId();
        }

        return PrincipalContext.createUserContext(parsedPrincipal.getUsername(), parsedPrincipal.getAccount(), userId != null ? userId.toString() : null);
    }

    // Static so other beans can pass their own SessionContext. For example, "user%40acct" decodes
    // to "user@acct", and any '+' becomes a space. UTF-8 support is required of every Java
    // runtime, so the catch does not fire in practice.
    public static String getCallerPrincipalName(SessionContext sessionContext) {
        String userAndAccountURLEncoded = sessionContext.getCallerPrincipal().getName();

        String userAndAccount;
        try {
            userAndAccount = URLDecoder.decode(userAndAccountURLEncoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unable to URL decode '" + userAndAccountURLEncoded + "'", e);
        }
        return userAndAccount;
    }

    // Builds the request context now from the given principal rather than from the caller, and
    // returns a wrapper that runs the callable inside a new Guice request scope where
    // RequestContext is already bound. Nothing runs until the returned Callable is invoked. An
    // unknown account, user or identity fails here, not inside the callable.
    @Override
    public <T> Callable<T> executeAsPrincipal(PrincipalContext principalContext, Callable<T> callable) throws ServerException {
        RequestContext requestContext = buildRequestContext(principalContext);
        ImmutableMap<Key<?>, Object> seedMap = ImmutableMap.of(Key.get(RequestContext.class), requestContext);
        return ServletScopes.scopeRequest(callable, seedMap);
    }

    // Per-thread overrides from AControllerSessionBean take priority: with both an account and an
    // identity override, the caller principal is never consulted. An account override id with no
    // database row is ignored, but an identity override missing from the cache throws
    // IllegalStateException. With one override or none, the principal fills in the rest.
    @Override
    public RequestContext getRequestContext() throws UnauthorizedAccessException {
        AccountProto.Account overrideAccount = null;
        IdentityProto.Identity overrideIdentity = null;

        Long currentAccountOverrideId = AControllerSessionBean.getCurrentAccountOverrideId();
        if (currentAccountOverrideId != null) {
            AccountEntity accountEntity = accountDao.findById(currentAccountOverrideId);
            if (accountEntity != null) {
                overrideAccount = accountEntity.toProto();
            }
        }

        Long currentIdentityOverrideId = AControllerSessionBean.getCurrentIdentityOverrideId();
        if (currentIdentityOverrideId != null) {
            overrideIdentity = metadataCache.getIdentityById(currentIdentityOverrideId);
            if (overrideIdentity == null) {
                throw new IllegalStateException("No Identity Entity associated with id: " + currentIdentityOverrideId);
            }
        }

        if (overrideIdentity != null && overrideAccount != null) {
            return new RequestContext(overrideAccount.getId(), overrideAccount.getName(), overrideIdentity);
        }

        PrincipalContext principalContext = getPrincipalContext();
        return buildRequestContext(principalContext, overrideAccount, overrideIdentity);
    }

    // Only UnauthorizedAccessException becomes null; IllegalStateException and other runtime
    // failures from the lookups still propagate.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public RequestContext getRequestContextNullable() {
        try {
            return getRequestContext();
        } catch (UnauthorizedAccessException e) {
            return null;
        }
    }

    // Fills in whichever of identity and account is still null. The identity is looked up by the
    // principal's user id or, for principals that are not user based, by its API key id. The
    // account then comes from that identity, so an identity override also decides the account when
    // no account override is set. Either one missing ends in UnauthorizedAccessException.
    private RequestContext buildRequestContext(PrincipalContext context, AccountProto.Account overrideAccount, IdentityProto.Identity overrideIdentity) throws UnauthorizedAccessException {
        if (overrideIdentity == null) {
            if (context.isUserBased()) {
                String userId = context.getUserId();
                if (userId == null) {
                    log.error("No user id found, error building context: " + context);
                }
                overrideIdentity = metadataCache.getIdentityByMappedEntityId(context.getUserId());

                if (overrideIdentity == null) {
                    throw new UnauthorizedAccessException("Invalid User, user name: " + context.getUserName());
                }
            } else {
                overrideIdentity = metadataCache.getIdentityByMappedEntityId(context.getApiKeyId());
                if (overrideIdentity == null) {
                    throw new UnauthorizedAccessException("Invalid ApiKey: " + context.getApiKeyId());
                }
            }
        }

        if (overrideAccount == null) {
            long accountId = getAccountIdFromIdentity(overrideIdentity);
            overrideAccount = metadataCache.getAccountById(accountId);
            if (overrideAccount == null) {
                throw new UnauthorizedAccessException("Invalid Account from accountId: " + accountId);
            }
        }
        return new RequestContext(overrideAccount.getId(), overrideAccount.getName(), overrideIdentity);
    }

    // Finds the owning account by identity type. A USER's mapped entity id is parsed as a numeric
    // controller user id, an API_KEY's as a UUID, and an API_CLIENT's is used as a plain string
    // id. Key and client accounts are mapped from their metadata-service GUID, and the Optional is
    // opened with get(), so an unmapped GUID throws NoSuchElementException.
    private long getAccountIdFromIdentity(IdentityProto.Identity identity) {
        switch (identity.getType()) {
            case USER:
                UserProto.User user = metadataCache.getUserById(Long.parseLong(identity.getMappedEntityId()));
                return user.getAccountId();
            case API_KEY:
                Model.ApiKey apiKey = apiKeyAdmin.getById(UUID.fromString(identity.getMappedEntityId()));
                return mdsMappingRowManager.getControllerEntityDefinitionByMdsGuid(apiKey.getObjectReference().getAccountId()).get().getEntityId();
            case API_CLIENT:
                Model.ApiClient apiClient = getApiClient(identity.getMappedEntityId());
                return mdsMappingRowManager.getControllerEntityDefinitionByMdsGuid(apiClient.getObjectReference().getAccountId()).get().getEntityId();
            default:
                throw new IllegalStateException("No accountId found for Identity");
        }
    }

    // The calling API client is read before the request has a context (the metadata service's
    // interceptor would ask this bean for it, and so on): with no one logged in to the metadata
    // service it is read as root, which sees the clients of every account.
    private Model.ApiClient getApiClient(String apiClientId) {
        if (mdsRequestContextSessionService.isLoggedIn()) {
            return apiClientAdmin.getById(apiClientId);
        }
        // Root is logged in only when no session exists, and logout runs in finally so the root
        // login does not outlive this lookup even if it throws. The early return above leaves an
        // existing login untouched.
        mdsRequestContextLoginService.loginAsRoot();
        try {
            return apiClientAdmin.getById(apiClientId);
        } finally {
            mdsRequestContextLoginService.logout();
        }
    }

    // Resolves the account by name, then the identity through getRequestContext(Account, String).
    // A non-null user id is required for every principal, including those that are not user based,
    // which then look up the identity by API key id.
    private RequestContext buildRequestContext(PrincipalContext principalContext) throws UnauthorizedAccessException {
        AccountProto.Account account = this.metadataCache.getAccountByName(principalContext.getAccountName());
        if(account == null) {
            throw new UnauthorizedAccessException("Invalid Account, account name: " + principalContext.getAccountName());
        }

        String userId = principalContext.getUserId();
        if(userId == null) {
            throw new UnauthorizedAccessException("Invalid User, user id not found for context: " + principalContext);
        }

        if (principalContext.isUserBased()) {
            return getRequestContext(account, userId);
        } else {
            return getRequestContext(account, principalContext.getApiKeyId());
        }
    }


    // Must be called while a JTA transaction is active on the thread, since the registry refuses
    // interposed synchronizations otherwise. The listener gets true only for STATUS_COMMITTED; a
    // rollback or any other final status reports false.
    @Override
    public final void registerTransactionListener(final ITransactionListener listener) {
        Synchronization sync = new Synchronization() {
            @Override
            public void afterCompletion(int i) {
                boolean committed = i == Status.STATUS_COMMITTED;
                listener.afterCompletion(committed);
            }

            @Override
            public void beforeCompletion() {
                listener.beforeCompletion();
            }
        };
        txnSyncRegistry.registerInterposedSynchronization(sync);
    }

    // Shared tail of the one-argument buildRequestContext. The identity must exist in the cache
    // for the mapped entity id; the caller has already checked the account.
    private RequestContext getRequestContext(AccountProto.Account account, String mappedEntityId) throws UnauthorizedAccessException
    {
        IdentityProto.Identity identity = metadataCache.getIdentityByMappedEntityId(mappedEntityId);
        if(identity == null) {
            throw new UnauthorizedAccessException("No identity entity is associated with entityId: " + mappedEntityId);
        }

        return new RequestContext(account.getId(), account.getName(), identity);
    }

    // Never returns normally. The flag lets a failure skip logging in the exception interceptor.
    private void throwUnauthorizedAccessException(String message, boolean disableLoggingInExceptionInterceptor) throws UnauthorizedAccessException {
        UnauthorizedAccessException unauthorizedAccessException = new UnauthorizedAccessException(message);
        if (disableLoggingInExceptionInterceptor) {
            unauthorizedAccessException.disableLoggingExceptionInInterceptor();
        }
        throw unauthorizedAccessException;
    }
}
