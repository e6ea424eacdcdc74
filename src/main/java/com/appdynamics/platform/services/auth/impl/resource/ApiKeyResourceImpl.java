/*
 * Creates, reads, updates, deletes and validates API key entities, storing only a salted hash of
 * each key value. New values come from newKey, which draws random bytes and has ApiKeyHashingAdmin
 * hash them and encode them together with the key's id. create and regenerateSecret save the hash
 * and put the encoded form into their answer. validate reverses this: it decodes the id and the
 * raw value, then checks the value against the stored hash of the key with that id. Writes run in
 * entityStore transactions that read the entity for write, change it, advance its version through
 * SystemTime and save it.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.hashing.HashedValueWithSchema;
import com.appdynamics.platform.services.auth.ApiKeyHashedWithSchema;
import com.appdynamics.platform.services.auth.ApiKeyHashingAdmin;
import com.appdynamics.platform.services.auth.ApiKeyResource;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.DecodedApiKeyRequest;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiKeyEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AuthEntityToDtoMapper;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.exception.EntityNotFoundException;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.resource.common.BaseResource;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Singleton resource for the API keys of the current account. A key value is generated on creation;
 * the third argument of the create methods is the key description. Only a salted hash of the value
 * is stored: the key created (or regenerated) is answered once with the encoded form handed to the
 * client (ApiKeyHashingAdmin, the key's id with the value), which is what {@link #validate} takes.
 */
@Singleton
public class ApiKeyResourceImpl extends BaseResource implements ApiKeyResource, MdsIntercepted {

    /**
     * 32 random bytes encode to 43 URL-safe base64 characters without padding.
     */
    private static final int KEY_BYTES = 32;

    private final EntityHelper entityHelper;
    private final SystemTime systemTime;
    private final ApiKeyHashingAdmin apiKeyHashingAdmin;
    /**
     * One generator is shared by every call on this singleton.
     */
    private final SecureRandom secureRandom = new SecureRandom();

    @Inject
    public ApiKeyResourceImpl(EntityStore entityStore, EntityHelper entityHelper,
                              RequestContextSessionService requestContextService, SystemTime systemTime,
                              ApiKeyHashingAdmin apiKeyHashingAdmin) {
        super(entityStore, requestContextService);
        this.entityHelper = entityHelper;
        this.systemTime = systemTime;
        this.apiKeyHashingAdmin = apiKeyHashingAdmin;
    }

    /**
     * The usable key of the current account with the given value (its encoded form), or null.
     */
    @Override
    @MdsRequestContext
    public Model.ApiKey validate(String key) {
        DecodedApiKeyRequest decoded;
        try {
            // A malformed value is reported with IllegalArgumentException (ApiKeyHashingAdminImpl
            // does so for bad base64 or a missing ':'), and it becomes null here.
            decoded = apiKeyHashingAdmin.decode(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The time is read once, so every key is judged against the same instant.
        long now = systemTime.getSystemTime();
        for (ApiKeyEntity entity : getAllEntities()) {
            // Because && short-circuits, the hash check runs only for the key whose id matches and
            // that is usable now; the stored key is the hash-with-schema string written by create
            // or regenerateSecret.
            if (entity.getId().getIdString().equals(decoded.getApiKeyEntityId()) && entity.isUsableAt(now)
                    && apiKeyHashingAdmin.isValueCorrect(new HashedValueWithSchema(entity.getKey()),
                    decoded.getUnhashedApiKeyKey().toCharArray())) {
                return AuthEntityToDtoMapper.convert(entity);
            }
        }
        return null;
    }

    @Override
    @MdsRequestContext
    public Model.ApiKey update(final Model.ApiKey apiKey) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.ApiKey>() {
            @Override
            public Model.ApiKey doTransaction(TransactionContext transactionContext) {
                EntityReference<UuidEntityId> ref = convertObjectRefToEntityRefWithUuid(apiKey.getObjectReference());
                ApiKeyEntity existing = entityHelper.getEntityByReferenceForWrite(ref, ApiKeyEntity.class);
                if (existing == null) {
                    throw new IllegalArgumentException("Api key not found: " + ref.getId().getIdString());
                }
                // The fields the request leaves unset keep their stored values.
                ApiKeyEntity updated = AuthEntityToDtoMapper.convert(
                        AuthEntityToDtoMapper.convert(existing).toBuilder().mergeFrom(apiKey).build());
                // The key value is not changed by an update.
                updated.setKey(existing.getKey());
                // The version comes from the stored entity, not the request, and is then advanced.
                updated.setVersion(existing.getVersion());
                updated.incrementVersion(systemTime);
                entityHelper.updateEntity(updated);
                // The answer carries no key: what is stored is its hash.
                return AuthEntityToDtoMapper.convert(updated).toBuilder().clearKey().build();
            }
        });
    }

    @Override
    @MdsRequestContext
    public void delete(final CommonModel.ObjectReference objectReference) throws EntityNotFoundException {
        // The callback returns the exception rather than throwing it, so it is thrown only after
        // executeTransaction has returned.
        EntityNotFoundException notFound = entityStore.executeTransaction(
                new EntityStoreTransactionCallback<EntityNotFoundException>() {
                    @Override
                    public EntityNotFoundException doTransaction(TransactionContext transactionContext) {
                        EntityReference<UuidEntityId> ref = convertObjectRefToEntityRefWithUuid(objectReference);
                        if (entityHelper.getEntityByReferenceForWrite(ref, ApiKeyEntity.class) == null) {
                            return new EntityNotFoundException("Api key not found: " + objectReference.getId());
                        }
                        entityHelper.deleteEntity(ref);
                        return null;
                    }
                });
        if (notFound != null) {
            throw notFound;
        }
    }

    @Override
    @MdsRequestContext
    public Model.ApiKey createWithExpiryDate(UUID requestId, String displayName, String description,
                                             long validityPeriodInMillisecond, String accountId)
            throws IllegalArgumentException {
        // A zero or negative period is rejected before any transaction starts.
        if (validityPeriodInMillisecond <= 0) {
            throw new IllegalArgumentException("The validity period must be positive: " + validityPeriodInMillisecond);
        }
        // The expiry is an absolute time: with now at 1000 ms and a period of 3600000 ms, the key
        // expires at 3601000 ms.
        return create(requestId, displayName, description, accountId, true,
                systemTime.getSystemTime() + validityPeriodInMillisecond);
    }

    @Override
    @MdsRequestContext
    public Model.ApiKey createWithNoExpiryDate(UUID requestId, String displayName, String description, String accountId) {
        // The key is flagged as unable to expire, with 0 in place of an expiry time.
        return create(requestId, displayName, description, accountId, false, 0L);
    }

    @Override
    @MdsRequestContext
    public Model.ApiKey getById(UUID apiKeyId) {
        // Resolved within the current account only.
        EntityReference<UuidEntityId> ref = new EntityReference<>(new UuidEntityId(apiKeyId.toString()),
                AuthMetadata.API_KEY_ENTITY_TYPE_ID, new UuidEntityId(getCurrentAccountId()));
        ApiKeyEntity entity = entityHelper.getEntityByReference(ref, ApiKeyEntity.class);
        return entity == null ? null : AuthEntityToDtoMapper.convert(entity);
    }

    @Override
    @MdsRequestContext
    public Collection<Model.ApiKey> getAllForCurrentAccount() {
        List<Model.ApiKey> result = new ArrayList<>();
        for (ApiKeyEntity entity : getAllEntities()) {
            result.add(AuthEntityToDtoMapper.convert(entity));
        }
        return result;
    }

    @Override
    @MdsRequestContext
    public Model.ApiKey getByObjectReference(CommonModel.ObjectReference objectReference) {
        ApiKeyEntity entity = entityHelper.getEntityByReference(
                convertObjectRefToEntityRefWithUuid(objectReference), ApiKeyEntity.class);
        return entity == null ? null : AuthEntityToDtoMapper.convert(entity);
    }

    @Override
    @MdsRequestContext
    public Model.ApiKey regenerateSecret(final CommonModel.ObjectReference objectReference) throws EntityNotFoundException {
        Model.ApiKey result = entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.ApiKey>() {
            @Override
            public Model.ApiKey doTransaction(TransactionContext transactionContext) {
                // A missing key returns null from the callback; the EntityNotFoundException is
                // raised after the transaction.
                ApiKeyEntity entity = entityHelper.getEntityByReferenceForWrite(
                        convertObjectRefToEntityRefWithUuid(objectReference), ApiKeyEntity.class);
                if (entity == null) {
                    return null;
                }
                // The new value keeps the entity's id, so the encoded form still names this key.
                ApiKeyHashedWithSchema key = newKey(entity.getId());
                // The old hash is overwritten, so the previously encoded key no longer passes
                // validate.
                entity.setKey(key.getHashedValueWithSchema());
                entity.incrementVersion(systemTime);
                entityHelper.updateEntity(entity);
                // The encoded value appears only in this answer; later reads see only the stored
                // hash.
                return AuthEntityToDtoMapper.convert(entity).toBuilder().setKey(key.getEncodedValue()).build();
            }
        });
        if (result == null) {
            throw new EntityNotFoundException("Api key not found: " + objectReference.getId());
        }
        return result;
    }

    /**
     * Throws IllegalArgumentException naming the first reference with no api key.
     */
    @Override
    @MdsRequestContext
    public void validateEntitiesExistence(Collection<EntityReference<UuidEntityId>> entities) {
        // Stops at the first missing key; the references after it are not checked.
        for (EntityReference<UuidEntityId> ref : entities) {
            if (entityHelper.getEntityByReference(ref, ApiKeyEntity.class) == null) {
                throw new IllegalArgumentException("Api key not found: " + ref.getId().getIdString());
            }
        }
    }

    private Model.ApiKey create(final UUID requestId, final String name, final String description,
                                final String accountId, final boolean canExpire, final long expiryDate) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.ApiKey>() {
            @Override
            public Model.ApiKey doTransaction(TransactionContext transactionContext) {
                // The id must be fixed before newKey, because the encoded value carries it; a
                // given requestId becomes the entity id.
                UuidEntityId id = new UuidEntityId((requestId == null ? UUID.randomUUID() : requestId).toString());
                ApiKeyHashedWithSchema key = newKey(id);
                // A null accountId places the key in the current account.
                ApiKeyEntity entity = new ApiKeyEntity(id, name, key.getHashedValueWithSchema(),
                        new UuidEntityId(accountId == null ? getCurrentAccountId() : accountId),
                        expiryDate, canExpire, true, description);
                // The key starts active.
                entity.setActive(true);
                entityHelper.createEntity(entity);
                return AuthEntityToDtoMapper.convert(entity).toBuilder().setKey(key.getEncodedValue()).build();
            }
        });
    }

    private Collection<ApiKeyEntity> getAllEntities() {
        // Runs read-only, and is used both for listing and for the scan in validate.
        return entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<Collection<ApiKeyEntity>>() {
            @Override
            public Collection<ApiKeyEntity> doTransaction(TransactionContext transactionContext) {
                return entityHelper.getAllEntitiesOfType(AuthMetadata.API_KEY_ENTITY_TYPE_ID);
            }
        });
    }

    /**
     * A new value for the key of the given id: its hash, and the encoded form of the id with the value.
     */
    private ApiKeyHashedWithSchema newKey(UuidEntityId id) {
        byte[] bytes = new byte[KEY_BYTES];
        secureRandom.nextBytes(bytes);
        String value = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        // The id is passed as the salt argument, and ApiKeyHashingAdminImpl puts it in the encoded
        // value; UUID.fromString throws IllegalArgumentException if the id is not UUID text.
        return apiKeyHashingAdmin.hash(value.toCharArray(), UUID.fromString(id.getIdString()));
    }
}
