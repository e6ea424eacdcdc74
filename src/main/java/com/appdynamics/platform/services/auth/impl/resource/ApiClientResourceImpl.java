/*
 * Creates, updates, deletes and reads API client entities in the entity store, checks a client's
 * credentials, and issues and revokes one temporary auth token per client. Each write runs in
 * entityStore.executeTransaction with an anonymous callback. The callback reads the entity for
 * write, changes it, advances its version through SystemTime and saves it through EntityHelper.
 * Reads call the helper directly or use a read-only transaction. Lookups by id are scoped to the
 * current account from the request context, while authentication finds the account by name under
 * the root account. Tokens are signed with the account's private key from KeyResource, and a
 * revoked token is handed to AuthenticationResource after its transaction has returned.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.auth.token.AuthTokenUtil;
import com.appdynamics.platform.services.auth.ApiClientResource;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.AuthenticationResource;
import com.appdynamics.platform.services.auth.KeyResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.exceptions.KeyStoreException;
import com.appdynamics.platform.services.auth.impl.jdbi.dao.impl.JdbiRevokedTokenDao;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiClientEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AuthEntityToDtoMapper;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.RevokedTokenEntity;
import com.appdynamics.platform.services.common.ApiClientPrincipal;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.exception.EntityNotFoundException;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.resource.common.BaseResource;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Singleton resource for the API clients of the current account and their temporary tokens. A client
 * authenticates with "clientName@accountName" and its secret.
 */
@Singleton
public class ApiClientResourceImpl extends BaseResource implements ApiClientResource, MdsIntercepted {

    /**
     * Separates the client name from the account name in the id given to authenticate.
     */
    private static final String ACCOUNT_SEPARATOR = "@";

    /**
     * Every entity read and write in this class goes through this helper, except the revoked-token
     * queries, which use a DAO from the transaction context.
     */
    private final EntityHelper entityHelper;
    /**
     * Advances entity versions and stamps token creation; its value is converted from
     * milliseconds.
     */
    private final SystemTime systemTime;
    /**
     * Supplies the per-account private key that signs temporary tokens.
     */
    private final KeyResource keyResource;
    /**
     * Told about a temporary token only after its removal from the client has been saved.
     */
    private final AuthenticationResource authenticationResource;

    @Inject
    public ApiClientResourceImpl(EntityStore entityStore, EntityHelper entityHelper,
                                 RequestContextSessionService requestContextService, SystemTime systemTime,
                                 KeyResource keyResource, AuthenticationResource authenticationResource) {
        super(entityStore, requestContextService);
        this.entityHelper = entityHelper;
        this.systemTime = systemTime;
        this.keyResource = keyResource;
        this.authenticationResource = authenticationResource;
    }

    @Override
    @MdsRequestContext
    public Model.ApiClient authenticate(String clientId, String clientSecret) {
        // Every failure in this method returns null rather than throwing, so a caller cannot tell
        // a missing account from a wrong secret.
        if (clientId == null || clientSecret == null) {
            return null;
        }
        // The last separator splits the id, so a client name may contain '@' but an account name
        // cannot: "ci@bot@acme" gives client "ci@bot" in account "acme".
        int at = clientId.lastIndexOf(ACCOUNT_SEPARATOR);
        if (at < 0) {
            return null;
        }
        // The account is found by its name among entities under the root account, not under the
        // current request's account.
        AccountEntity account = entityHelper.getEntityByNaturalReference(new EntityNaturalReference<>(
                new NameNaturalKey(clientId.substring(at + 1)), AuthMetadata.Account_ENTITY_TYPE_ID,
                MdsMetadata.ROOT_ACCOUNT_ID), AccountEntity.class);
        // An inactive account shuts out all of its clients, whatever their own state.
        if (account == null || !account.isActive()) {
            return null;
        }
        // The client is found by the account id plus the client name, within that account.
        ApiClientEntity apiClient = entityHelper.getEntityByNaturalReference(new EntityNaturalReference<>(
                new AccountAndNameNaturalKey(account.getId(), clientId.substring(0, at)),
                AuthMetadata.API_CLIENT_ENTITY_TYPE_ID, account.getId()), ApiClientEntity.class);
        // MessageDigest.isEqual takes a time that does not depend on where the bytes first differ;
        // a client with no stored secret can never authenticate.
        if (apiClient == null || !apiClient.isActive() || apiClient.getSecret() == null
                || !MessageDigest.isEqual(clientSecret.getBytes(StandardCharsets.UTF_8),
                apiClient.getSecret().getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        return AuthEntityToDtoMapper.convert(apiClient);
    }

    /**
     * An empty secret keeps the stored one.
     */
    @Override
    @MdsRequestContext
    public Model.ApiClient update(final Model.ApiClient apiClient) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.ApiClient>() {
            @Override
            public Model.ApiClient doTransaction(TransactionContext transactionContext) {
                EntityReference<UuidEntityId> ref = convertObjectRefToEntityRefWithUuid(apiClient.getObjectReference());
                ApiClientEntity existing = entityHelper.getEntityByReferenceForWrite(ref, ApiClientEntity.class);
                // The exception thrown inside the callback propagates out of executeTransaction to
                // the caller.
                if (existing == null) {
                    throw new IllegalArgumentException("Api client not found: " + ref.getId().getIdString());
                }
                // The whole entity is rebuilt from the request, so the request replaces every
                // mapped field except the secret rule below.
                ApiClientEntity updated = AuthEntityToDtoMapper.convert(apiClient);
                if (updated.getSecret() == null || updated.getSecret().isEmpty()) {
                    updated.setSecret(existing.getSecret());
                }
                // The version comes from the stored entity, not from the request, and is then
                // advanced, so the saved version always follows the stored one.
                updated.setVersion(existing.getVersion());
                updated.incrementVersion(systemTime);
                entityHelper.updateEntity(updated);
                return AuthEntityToDtoMapper.convert(updated);
            }
        });
    }

    @Override
    @MdsRequestContext
    public void delete(final CommonModel.ObjectReference apiClientRef) throws EntityNotFoundException {
        // The callback reports a missing client as false instead of throwing;
        // EntityNotFoundException is raised only after executeTransaction has returned.
        boolean deleted = entityStore.executeTransaction(new EntityStoreTransactionCallback<Boolean>() {
            @Override
            public Boolean doTransaction(TransactionContext transactionContext) {
                EntityReference<UuidEntityId> ref = convertObjectRefToEntityRefWithUuid(apiClientRef);
                if (entityHelper.getEntityByReferenceForWrite(ref, ApiClientEntity.class) == null) {
                    return false;
                }
                entityHelper.deleteEntity(ref);
                return true;
            }
        });
        if (!deleted) {
            throw new EntityNotFoundException("Api client not found: " + apiClientRef.getId());
        }
    }

    /**
     * A client with no id gets a random one, one with no secret a random secret; the account is the
     * current one when the reference names none.
     */
    @Override
    @MdsRequestContext
    public Model.ApiClient create(final Model.ApiClient apiClient) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.ApiClient>() {
            @Override
            public Model.ApiClient doTransaction(TransactionContext transactionContext) {
                // The type is forced to the API client type, whatever the caller put in the
                // reference.
                CommonModel.ObjectReference.Builder ref = apiClient.getObjectReference().toBuilder()
                        .setType(AuthMetadata.API_CLIENT_ENTITY_TYPE_ID.getIdString());
                // A caller-supplied id is kept as given; only a missing or empty one is replaced.
                if (!ref.hasId() || ref.getId().isEmpty()) {
                    ref.setId(UUID.randomUUID().toString());
                }
                if (!ref.hasAccountId() || ref.getAccountId().isEmpty()) {
                    ref.setAccountId(getCurrentAccountId());
                }
                // The mapper builds the entity from the completed reference together with the
                // request's fields.
                ApiClientEntity entity = AuthEntityToDtoMapper.convert(ref.build(), apiClient);
                if (entity.getSecret() == null || entity.getSecret().isEmpty()) {
                    entity.setSecret(UUID.randomUUID().toString());
                }
                entityHelper.createEntity(entity);
                return AuthEntityToDtoMapper.convert(entity);
            }
        });
    }

    @Override
    @MdsRequestContext
    public Model.ApiClient getById(String id) {
        // The id is resolved within the current account, so a client of another account gives
        // null.
        ApiClientEntity entity = entityHelper.getEntityByReference(clientReference(id), ApiClientEntity.class);
        return entity == null ? null : AuthEntityToDtoMapper.convert(entity);
    }

    @Override
    @MdsRequestContext
    public Collection<Model.ApiClient> getAllForCurrentAccount() {
        // The read runs in a read-only transaction; which account's clients the type query covers
        // is decided by EntityHelper.
        Collection<ApiClientEntity> entities = entityStore.executeTransactionReadOnly(
                new EntityStoreTransactionCallback<Collection<ApiClientEntity>>() {
                    @Override
                    public Collection<ApiClientEntity> doTransaction(TransactionContext transactionContext) {
                        return entityHelper.getAllEntitiesOfType(AuthMetadata.API_CLIENT_ENTITY_TYPE_ID);
                    }
                });
        List<Model.ApiClient> result = new ArrayList<>(entities.size());
        for (ApiClientEntity entity : entities) {
            result.add(AuthEntityToDtoMapper.convert(entity));
        }
        return result;
    }

    @Override
    @MdsRequestContext
    public Model.ApiClient getByObjectReference(CommonModel.ObjectReference objectReference) {
        // The account comes from the caller's reference here, unlike getById, which always uses
        // the current account.
        ApiClientEntity entity = entityHelper.getEntityByReference(
                convertObjectRefToEntityRefWithUuid(objectReference), ApiClientEntity.class);
        return entity == null ? null : AuthEntityToDtoMapper.convert(entity);
    }

    /**
     * Throws IllegalArgumentException naming the first reference with no api client.
     */
    @Override
    @MdsRequestContext
    public void validateEntitiesExistence(Collection<EntityReference<UuidEntityId>> entityRefs) {
        // Stops at the first missing client; the references after it are not checked.
        for (EntityReference<UuidEntityId> ref : entityRefs) {
            if (entityHelper.getEntityByReference(ref, ApiClientEntity.class) == null) {
                throw new IllegalArgumentException("Api client not found: " + ref.getId().getIdString());
            }
        }
    }

    /**
     * Creates an auth token of the client valid for the given period (at least one minute) and stores
     * it as the client's temporary token.
     */
    @Override
    @MdsRequestContext
    public String generateTemporaryToken(final String clientID, final long validityPeriodInMs) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<String>() {
            @Override
            public String doTransaction(TransactionContext transactionContext) {
                // Throws IllegalArgumentException when the client is not in the current account,
                // which ends the transaction without a token.
                ApiClientEntity entity = getForWrite(clientID);
                String accountId = entity.getAccountId().getIdString();
                // The account is read under the root account only to get its name; if it is
                // missing, the principal carries a null account name instead of failing.
                AccountEntity account = entityHelper.getEntityByReference(new EntityReference<>(
                        entity.getAccountId(), AuthMetadata.Account_ENTITY_TYPE_ID, MdsMetadata.ROOT_ACCOUNT_ID),
                        AccountEntity.class);
                ApiClientPrincipal principal = new ApiClientPrincipal(clientID, accountId, entity.getName(),
                        account == null ? null : account.getName());
                // Whole minutes, rounded down and at least one: 30000 ms gives 1, 90000 ms gives
                // 1, and 600000 ms gives 10.
                int expirationInMins = (int) Math.max(1, TimeUnit.MILLISECONDS.toMinutes(validityPeriodInMs));
                String token;
                // The checked KeyStoreException is wrapped unchecked so that it can leave the
                // callback.
                try {
                    token = AuthTokenUtil.createAuthToken(principal, keyResource.getOAuthPrivateKey(accountId),
                            expirationInMins);
                } catch (KeyStoreException e) {
                    throw new IllegalStateException("Unable to read the key of account " + accountId, e);
                }
                // The new token overwrites any earlier one on the client; the earlier one is not
                // passed to invalidateRevokedToken here.
                entity.setTemporaryToken(token);
                // The TTL is stored in seconds from the rounded minutes, so 10 minutes becomes
                // 600.
                entity.setTemporaryTokenTtl(TimeUnit.MINUTES.toSeconds(expirationInMins));
                // The timestamp is stored in seconds, e.g. 1700000123456 ms becomes 1700000123.
                entity.setTokenCreationTimeStamp(TimeUnit.MILLISECONDS.toSeconds(systemTime.getSystemTime()));
                entity.incrementVersion(systemTime);
                entityHelper.updateEntity(entity);
                return token;
            }
        });
    }

    /**
     * Records the client's temporary token as revoked and removes it from the client.
     */
    @Override
    @MdsRequestContext
    public void revokeTemporaryToken(final String clientId) {
        // The callback returns the token and its account id as a pair, or null when there is
        // nothing to revoke, so that invalidation can run outside the transaction.
        String[] revoked = entityStore.executeTransaction(new EntityStoreTransactionCallback<String[]>() {
            @Override
            public String[] doTransaction(TransactionContext transactionContext) {
                ApiClientEntity entity = getForWrite(clientId);
                String temporaryToken = entity.getTemporaryToken();
                // A client with no token is left untouched, and its version is not advanced.
                if (temporaryToken == null || temporaryToken.isEmpty()) {
                    return null;
                }
                entity.setTemporaryToken(null);
                // Only the token and its timestamp are cleared; the stored TTL keeps its value.
                entity.setTokenCreationTimeStamp(0L);
                entity.incrementVersion(systemTime);
                entityHelper.updateEntity(entity);
                return new String[] {temporaryToken, entity.getAccountId().getIdString()};
            }
        });
        if (revoked != null) {
            // Runs only after executeTransaction has returned with a removed token.
            authenticationResource.invalidateRevokedToken(revoked[0], revoked[1]);
        }
    }

    @Override
    @MdsRequestContext
    public Collection<Model.RevokedToken> getAllRevokedTokensForAccount(final String accountId) {
        Collection<RevokedTokenEntity> entities = entityStore.executeTransactionReadOnly(
                new EntityStoreTransactionCallback<Collection<RevokedTokenEntity>>() {
                    @Override
                    public Collection<RevokedTokenEntity> doTransaction(TransactionContext transactionContext) {
                        // The account is the one passed in, not the current request's account.
                        JdbiRevokedTokenDao dao = transactionContext.getDao(RevokedTokenEntity.class);
                        return dao.getRevokedTokensForAccount(accountId);
                    }
                });
        List<Model.RevokedToken> result = new ArrayList<>(entities.size());
        for (RevokedTokenEntity entity : entities) {
            result.add(AuthEntityToDtoMapper.convert(entity));
        }
        return result;
    }

    @Override
    @MdsRequestContext
    public int purgeExpiredTokens(final int batchSize) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Integer>() {
            @Override
            public Integer doTransaction(TransactionContext transactionContext) {
                JdbiRevokedTokenDao dao = transactionContext.getDao(RevokedTokenEntity.class);
                // The batch size is passed through unchanged, and the count returned is whatever
                // the DAO reports.
                return dao.purgeExpiredTokens(batchSize);
            }
        });
    }

    /**
     * Shared by the token methods; a missing client becomes IllegalArgumentException.
     */
    private ApiClientEntity getForWrite(String clientId) {
        ApiClientEntity entity = entityHelper.getEntityByReferenceForWrite(clientReference(clientId), ApiClientEntity.class);
        if (entity == null) {
            throw new IllegalArgumentException("Api client not found: " + clientId);
        }
        return entity;
    }

    /**
     * Every id-based lookup built here is scoped to the current request's account.
     */
    private EntityReference<UuidEntityId> clientReference(String clientId) {
        return new EntityReference<>(new UuidEntityId(clientId), AuthMetadata.API_CLIENT_ENTITY_TYPE_ID,
                new UuidEntityId(getCurrentAccountId()));
    }
}
