/*
 * Implements the account operations of the auth store on top of the entity store. Each DTO is
 * mapped to an AccountEntity on the way in and back to a DTO on the way out, with the decryption
 * utility passed to every mapping. Writes run inside executeTransaction callbacks and load the
 * account for write before changing it. Single reads go straight to the entity helper, while the
 * full listing uses a read-only transaction. Every account is addressed under the root account, by
 * id or by name key, and the class also creates and rotates each account's OAuth secret key and
 * serializes account lists to JSON for export.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.auth.impl.resource.mappers.AccountEntityMapper;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.mappers.EntityMapper;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.resource.common.BaseResource;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Singleton resource for the accounts of the auth store. Accounts are owned by the root account and
 * are looked up by name under it.
 */
@Singleton
public class AccountResourceImpl extends BaseResource implements AccountResource, MdsIntercepted {

    /**
     * 32 random bytes. With standard Base64 this gives a 44-character string ending in one '=':
     * ten full 3-byte groups make 40 characters, and the last two bytes make four more.
     */
    private static final int OAUTH_SECRET_KEY_BYTES = 32;

    private final EntityHelper entityHelper;
    private final SystemTime systemTime;
    private final IScsDecryptionUtilityManager decryptionUtilityManager;
    /**
     * One generator is created with the singleton and used by every key request.
     */
    private final SecureRandom secureRandom = new SecureRandom();

    @Inject
    public AccountResourceImpl(EntityStore entityStore, EntityHelper entityHelper,
                               RequestContextSessionService requestContextService, SystemTime systemTime,
                               IScsDecryptionUtilityManager decryptionUtilityManager) {
        super(entityStore, requestContextService);
        this.entityHelper = entityHelper;
        this.systemTime = systemTime;
        this.decryptionUtilityManager = decryptionUtilityManager;
    }

    @Override
    @MdsRequestContext
    public Model.Account createAccount(final Model.Account account) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.Account>() {
            @Override
            public Model.Account doTransaction(TransactionContext transactionContext) {
                // The mapper may already set a secret key from the DTO; only when it does not is a
                // fresh one made.
                AccountEntity entity = AccountEntityMapper.convert(account, decryptionUtilityManager);
                // Every account gets its own OAuth secret key on creation.
                if (entity.getOauthSecretKey() == null) {
                    entity.setOauthSecretKey(newOauthSecretKey());
                }
                entityHelper.createEntity(entity);
                // The reply is mapped from the entity object just handed to createEntity, not
                // re-read from the store.
                return AccountEntityMapper.convert(entity, decryptionUtilityManager);
            }
        });
    }

    @Override
    @MdsRequestContext
    public Model.Account updateAccount(final Model.Account account) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.Account>() {
            @Override
            public Model.Account doTransaction(TransactionContext transactionContext) {
                EntityReference<UuidEntityId> ref =
                        EntityMapper.convert(account.getObjectReference(), AuthMetadata.Account_ENTITY_TYPE_ID);
                // Loaded only to check that the account exists and to recover the secret key; the
                // update itself is built from the DTO.
                AccountEntity existing = entityHelper.getEntityByReferenceForWrite(ref, AccountEntity.class);
                if (existing == null) {
                    // A missing account fails here instead of being created by the update.
                    throw new IllegalArgumentException("Account not found: " + ref.getId().getIdString());
                }
                // Everything except the secret key comes from the DTO, so a value the DTO leaves
                // out is not merged in from the stored account.
                AccountEntity updated = AccountEntityMapper.convert(account, decryptionUtilityManager);
                // The secret key is not carried by the DTO, so the stored one is kept.
                if (updated.getOauthSecretKey() == null) {
                    updated.setOauthSecretKey(existing.getOauthSecretKey());
                }
                // The version is the one the caller gives (the controller's version of the account).
                updated.touch(systemTime);
                // Only touch is applied before the write; unlike regenerateOauthSecretKey and
                // addOrUpdateTag, this path does not call incrementVersion.
                entityHelper.updateEntity(updated);
                return AccountEntityMapper.convert(updated, decryptionUtilityManager);
            }
        });
    }

    @Override
    @MdsRequestContext
    public Model.Account getAccount(CommonModel.ObjectReference accountReference) {
        // Read without a transaction callback; a missing account gives null rather than an
        // exception.
        EntityReference<UuidEntityId> ref = EntityMapper.convert(accountReference, AuthMetadata.Account_ENTITY_TYPE_ID);
        AccountEntity entity = entityHelper.getEntityByReference(ref, AccountEntity.class);
        return entity == null ? null : AccountEntityMapper.convert(entity, decryptionUtilityManager);
    }

    @Override
    @MdsRequestContext
    public Model.Account getAccountByName(String name) {
        // Account names are looked up as a name key owned by ROOT_ACCOUNT_ID, so the name alone
        // identifies an account.
        EntityNaturalReference<NameNaturalKey> ref = new EntityNaturalReference<>(new NameNaturalKey(name),
                AuthMetadata.Account_ENTITY_TYPE_ID, MdsMetadata.ROOT_ACCOUNT_ID);
        AccountEntity entity = entityHelper.getEntityByNaturalReference(ref, AccountEntity.class);
        return entity == null ? null : AccountEntityMapper.convert(entity, decryptionUtilityManager);
    }

    @Override
    @MdsRequestContext
    public List<Model.Account> getAllAccounts() {
        // Read-only transaction for the listing; mapping to DTOs happens after it returns.
        Collection<AccountEntity> entities = entityStore.executeTransactionReadOnly(
                new EntityStoreTransactionCallback<Collection<AccountEntity>>() {
                    @Override
                    public Collection<AccountEntity> doTransaction(TransactionContext transactionContext) {
                        return entityHelper.getAllEntitiesOfType(AuthMetadata.Account_ENTITY_TYPE_ID);
                    }
                });
        return AccountEntityMapper.convertAll(entities, decryptionUtilityManager);
    }

    @Override
    @MdsRequestContext
    public void deleteAccount(final String accountId) {
        entityStore.executeTransaction(new EntityStoreTransactionCallback<Void>() {
            @Override
            public Void doTransaction(TransactionContext transactionContext) {
                // Deletes by id under the root account inside a write transaction.
                entityHelper.deleteEntity(accountReference(accountId));
                return null;
            }
        });
    }

    @Override
    @MdsRequestContext
    public String regenerateOauthSecretKey(final String accountId) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<String>() {
            @Override
            public String doTransaction(TransactionContext transactionContext) {
                // Throws IllegalArgumentException when the account does not exist, before any key
                // is generated.
                AccountEntity entity = getForWrite(accountId);
                String secretKey = newOauthSecretKey();
                entity.setOauthSecretKey(secretKey);
                // The version is bumped here because the caller supplies no version, unlike in
                // updateAccount.
                entity.incrementVersion(systemTime);
                entityHelper.updateEntity(entity);
                // The new key goes back to the caller in plain form; getOauthSecretKey later
                // returns the same stored value.
                return secretKey;
            }
        });
    }

    @Override
    @MdsRequestContext
    public String getOauthSecretKey(String accountId) {
        AccountEntity entity = entityHelper.getEntityByReference(accountReference(accountId), AccountEntity.class);
        // Returns null both when the account is absent and when it has no key.
        return entity == null ? null : entity.getOauthSecretKey();
    }

    @Override
    @MdsRequestContext
    public Model.Account addOrUpdateTag(final CommonModel.Tag tag, final String accountId) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.Account>() {
            @Override
            public Model.Account doTransaction(TransactionContext transactionContext) {
                AccountEntity entity = getForWrite(accountId);
                Tag newTag = EntityMapper.convert(tag);
                // Clears every value under the tag's name first, so the tag is replaced, not added
                // to: an account tagged env=dev that gets env=prod ends with only env=prod.
                entity.removeAllTagValues(newTag.getName());
                entity.addTag(newTag);
                entity.incrementVersion(systemTime);
                entityHelper.updateEntity(entity);
                return AccountEntityMapper.convert(entity, decryptionUtilityManager);
            }
        });
    }

    @Override
    @MdsRequestContext
    public String exportAll() {
        // Goes through getAllAccounts, so the export holds the same DTOs as the listing.
        return toJson(getAllAccounts());
    }

    @Override
    @MdsRequestContext
    public String exportById(String accountId) {
        AccountEntity entity = entityHelper.getEntityByReference(accountReference(accountId), AccountEntity.class);
        // A missing account exports as an empty list instead of failing.
        return toJson(entity == null ? Collections.<Model.Account>emptyList()
                : Collections.singletonList(AccountEntityMapper.convert(entity, decryptionUtilityManager)));
    }

    @Override
    @MdsRequestContext
    public String exportByName(String name) {
        Model.Account account = getAccountByName(name);
        return toJson(account == null ? Collections.<Model.Account>emptyList() : Collections.singletonList(account));
    }

    /**
     * Wraps the checked IOException in an unchecked IllegalStateException so the export methods
     * need no throws clause.
     */
    private String toJson(List<Model.Account> accounts) {
        try {
            return serializeToJson(accounts);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to export accounts", e);
        }
    }

    /**
     * Shared by the write paths that address an account by id string; it loads the account for
     * write and turns absence into IllegalArgumentException.
     */
    private AccountEntity getForWrite(String accountId) {
        AccountEntity entity = entityHelper.getEntityByReferenceForWrite(accountReference(accountId), AccountEntity.class);
        if (entity == null) {
            throw new IllegalArgumentException("Account not found: " + accountId);
        }
        return entity;
    }

    /**
     * Every account is owned by the root account, so the owner part of the reference is constant.
     */
    private static EntityReference<UuidEntityId> accountReference(String accountId) {
        return new EntityReference<>(new UuidEntityId(accountId), AuthMetadata.Account_ENTITY_TYPE_ID,
                MdsMetadata.ROOT_ACCOUNT_ID);
    }

    private String newOauthSecretKey() {
        byte[] bytes = new byte[OAUTH_SECRET_KEY_BYTES];
        secureRandom.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }
}
