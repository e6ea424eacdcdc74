/*
 * Answers which account and identity the current request runs as, for callers that need either JPA
 * entities or cached protos. Account lookups first honour a per-thread override id set through the
 * static setters. If there is none, they use the account named by the injected principal context.
 * The identity is read from the injected optional request context. The static set and reset
 * methods are meant to be paired on the same thread, because an override stays on the thread until
 * it is reset.
 */
package com.appdynamics.platform;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

@Interceptors(GuiceInterceptor.class)
public class ControllerRequestContextService implements IControllerRequestContextService{
    private static final Logger logger = Logger.getLogger(ControllerRequestContextService.class.getName());

    /**
     * Static, so every instance on a thread sees the same override; null means no override. On a
     * pooled thread, a value that is set stays for later work until it is reset.
     */
    private static final ThreadLocal<Long> CURRENT_ACCOUNT_OVERRIDE_ID_THREADLOCAL = new ThreadLocal<Long>();
    private static final ThreadLocal<Long> CURRENT_IDENTITY_OVERRIDE_ID_THREADLOCAL = new ThreadLocal<Long>();

    /**
     * JPQL with a named parameter, so the account name is bound rather than concatenated into the
     * query.
     */
    private static final String FIND_ACCOUNT_BY_NAME = "select e from AccountEntity e where e.name = :name";
    private final PrincipalContextProvider principalContextProvider;
    private final RequestContextOptionalProvider requestContextOptionalProvider;
    private final Provider<EntityManager> entityManagerProvider;
    private final IMetadataCache metadataCache;
    @Inject
    public ControllerRequestContextService(PrincipalContextProvider principalContextProvider, RequestContextOptionalProvider requestContextOptionalProvider, Provider<EntityManager> entityManagerProvider, IMetadataCache metadataCache) {
        this.entityManagerProvider = entityManagerProvider;
        this.principalContextProvider = principalContextProvider;
        this.metadataCache = metadataCache;
        this.requestContextOptionalProvider = requestContextOptionalProvider;
    }

    @Override
    public boolean isSystemAccount() throws UnauthorizedAccessException {
        // Exact, case-sensitive match on "system"; an override account is what gets compared when
        // one is set.
        return getCurrentAccount().getName().equals("system");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public AccountEntity getCurrentAccount() throws UnauthorizedAccessException {
        // An override id whose row no longer exists falls back to the principal's account instead
        // of failing.
        Long overrideId = getCurrentAccountOverrideId();
        if (overrideId != null) {

            AccountEntity account = entityManagerProvider.get().find(AccountEntity.class, overrideId);
            if (account != null) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Returning override account id " + account.getId());
                }

                return account;
            }
        }

        return getAccountByName(getCurrentAccountName());
    }

    @Override
    @Deprecated
    public AccountEntity getAccountByName(String accountName) {
        // COMMIT flush mode keeps pending changes from being flushed just to run this query, and
        // the Hibernate hint lets the result come from the query cache. getSingleResult throws
        // NoResultException for an unknown name and NonUniqueResultException if several rows
        // match.
        Query query = entityManagerProvider.get().createQuery(FIND_ACCOUNT_BY_NAME);
        query.setParameter("name", accountName);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        return (AccountEntity) query.getSingleResult();
    }

    @Override
    public String getCurrentAccountName() throws UnauthorizedAccessException {
        PrincipalContext principalContext = principalContextProvider.get();
        return principalContext.getAccountName();
    }


    @Override
    public IdentityProto.Identity getCurrentIdentityProto() throws UnauthorizedAccessException {
        // Takes only the identity id from the request context and reloads the identity from the
        // cache, which yields null if the cache no longer holds it.
        RequestContext requestContext = getRequestContext();
        long identityId = requestContext.getIdentityId();
        return metadataCache.getIdentityById(identityId);
    }

    @Override
    public AccountProto.Account getCurrentAccountProto() throws UnauthorizedAccessException {
        // Same override rule as getCurrentAccount, but served from the metadata cache, so no
        // database query runs. With no usable override, the account is looked up by name and may
        // be null if the cache lacks it.
        Long overrideId = getCurrentAccountOverrideId();
        if (overrideId != null) {
            AccountProto.Account account = metadataCache.getAccountById(overrideId);
            if (account != null) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Returning override account id " + account.getId());
                }

                return account;
            }
        }

        return metadataCache.getAccountByName(getCurrentAccountName());

    }

    @Override
    public long getCurrentAccountId() throws UnauthorizedAccessException {
        // Follows the override id when one is set, so this can differ from the principal's own
        // account.
        return getCurrentAccountProto().getId();
    }

    public static Long getCurrentIdentityOverrideId() {
        return CURRENT_IDENTITY_OVERRIDE_ID_THREADLOCAL.get();
    }

    public static Long getCurrentAccountOverrideId() {
        return CURRENT_ACCOUNT_OVERRIDE_ID_THREADLOCAL.get();
    }

    public static void setCurrentAccountId(long id) {
        CURRENT_ACCOUNT_OVERRIDE_ID_THREADLOCAL.set(id);
        if (logger.isLoggable(Level.FINEST)) {
            // The new Exception() is only logged, to record the stack of whoever set the override;
            // nothing is thrown.
            logger.log(Level.FINEST, "setCurrentAccountId " + id, new Exception());
        }
    }

    public static void resetCurrentAccountId() {
        CURRENT_ACCOUNT_OVERRIDE_ID_THREADLOCAL.set(null);
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "resetCurrentAccountId", new Exception());
        }
    }

    public static void setCurrentIdentityId(long id) {
        CURRENT_IDENTITY_OVERRIDE_ID_THREADLOCAL.set(id);
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "setCurrentUserId " + id, new Exception());
        }
    }

    public static void resetCurrentIdentityId() {
        CURRENT_IDENTITY_OVERRIDE_ID_THREADLOCAL.set(null);
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "resetCurrentUserId", new Exception());
        }
    }

    /**
     * The Guava Optional's absence becomes UnauthorizedAccessException instead of an empty result.
     */
    private RequestContext getRequestContext() throws UnauthorizedAccessException {
        Optional<RequestContext> requestContextOptional = requestContextOptionalProvider.get();
        if (!requestContextOptional.isPresent()) {
            throw new UnauthorizedAccessException("Could not find valid Request Context.");
        }
        return requestContextOptional.get();
    }
}
