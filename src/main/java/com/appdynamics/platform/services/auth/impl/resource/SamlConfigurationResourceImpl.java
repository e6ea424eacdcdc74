/*
 * Stores SAML authentication configurations in the entity store and converts them to and from DTOs
 * with SamlAuthConfigEntityMapper. Writes run in entityStore transactions. Lookups go through
 * EntityHelper, either by UUID reference under the current request's account or by natural key,
 * where an account's configuration sits under its account id with the fixed name
 * SamlAuthenticationConfigurationEntity.NATURAL_KEY_NAME. getSAMLConfigurationForAccount first
 * resolves the account by name under the root account, then follows that natural key. The
 * single-configuration lookups return null when no entity is found.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.SamlConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.SamlAuthenticationConfigurationEntity;
import com.appdynamics.platform.services.auth.impl.resource.mappers.SamlAuthConfigEntityMapper;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Singleton resource for the SAML authentication configurations; an account has at most one, keyed
 * by its account id.
 */
@Singleton
public class SamlConfigurationResourceImpl extends BaseResource implements SamlConfigurationResource, MdsIntercepted {

    /**
     * Creates, reads, updates and deletes the entities, inside the transactions opened on
     * entityStore or, for the single lookups, outside them.
     */
    private final EntityHelper entityHelper;
    /**
     * Clock passed to incrementVersion when an update bumps the stored version.
     */
    private final SystemTime systemTime;

    @Inject
    public SamlConfigurationResourceImpl(EntityStore entityStore, EntityHelper entityHelper,
                                         RequestContextSessionService requestContextService, SystemTime systemTime) {
        // The base resource keeps the entity store and request context used for transactions and
        // for the current account id.
        super(entityStore, requestContextService);
        this.entityHelper = entityHelper;
        this.systemTime = systemTime;
    }

    @Override
    @MdsRequestContext
    public Model.SamlAuthConfiguration createSamlConfig(final Model.SamlAuthConfiguration samlAuthConfig) {
        // The returned DTO is converted from the entity after createEntity rather than echoing the
        // input DTO.
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.SamlAuthConfiguration>() {
            @Override
            public Model.SamlAuthConfiguration doTransaction(TransactionContext transactionContext) {
                SamlAuthenticationConfigurationEntity entity = SamlAuthConfigEntityMapper.convert(samlAuthConfig);
                entityHelper.createEntity(entity);
                return SamlAuthConfigEntityMapper.convert(entity);
            }
        });
    }

    @Override
    @MdsRequestContext
    public List<Model.SamlAuthConfiguration> getAllSamlConfigs() {
        // Read-only transaction; the entities are converted to DTOs after it returns.
        Collection<SamlAuthenticationConfigurationEntity> entities = entityStore.executeTransactionReadOnly(
                new EntityStoreTransactionCallback<Collection<SamlAuthenticationConfigurationEntity>>() {
                    @Override
                    public Collection<SamlAuthenticationConfigurationEntity> doTransaction(
                            TransactionContext transactionContext) {
                        return entityHelper.getAllEntitiesOfType(AuthMetadata.SamlAuthConfig_ENTITY_TYPE_ID);
                    }
                });
        // Sized to the entity count and filled in the order of the returned collection.
        List<Model.SamlAuthConfiguration> result = new ArrayList<>(entities.size());
        for (SamlAuthenticationConfigurationEntity entity : entities) {
            result.add(SamlAuthConfigEntityMapper.convert(entity));
        }
        return result;
    }

    @Override
    @MdsRequestContext
    public Model.SamlAuthConfiguration getSamlConfigById(String id) {
        // The id is looked up under the current request's account id.
        return convertOrNull(entityHelper.getEntityByReference(configReference(id),
                SamlAuthenticationConfigurationEntity.class));
    }

    @Override
    @MdsRequestContext
    public Model.SamlAuthConfiguration getSamlConfig(CommonModel.ObjectReference ref) {
        // The base resource turns the object reference into a UUID entity reference.
        return convertOrNull(entityHelper.getEntityByReference(convertObjectRefToEntityRefWithUuid(ref),
                SamlAuthenticationConfigurationEntity.class));
    }

    /**
     * The configuration of the account whose id is the given key.
     */
    @Override
    @MdsRequestContext
    public Model.SamlAuthConfiguration getSamlConfig(String configKey) {
        // The key is read as an account id, not a configuration id, and resolved through the
        // natural key.
        return convertOrNull(getForAccount(new UuidEntityId(configKey)));
    }

    @Override
    @MdsRequestContext
    public void deleteSamlConfig(final String id) {
        // Deletion uses a reference under the current request's account inside a write
        // transaction.
        entityStore.executeTransaction(new EntityStoreTransactionCallback<Void>() {
            @Override
            public Void doTransaction(TransactionContext transactionContext) {
                entityHelper.deleteEntity(configReference(id));
                return null;
            }
        });
    }

    /**
     * The encryption certificate and key of the service provider are not in the DTO, so the stored
     * ones are kept.
     */
    @Override
    @MdsRequestContext
    public Model.SamlAuthConfiguration updateSamlConfig(final Model.SamlAuthConfiguration samlAuthConfig) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.SamlAuthConfiguration>() {
            @Override
            public Model.SamlAuthConfiguration doTransaction(TransactionContext transactionContext) {
                // Loaded for write inside the same transaction, so the stored version and
                // encryption fields are read before the update.
                EntityReference<UuidEntityId> ref = convertObjectRefToEntityRefWithUuid(samlAuthConfig.getObjectReference());
                SamlAuthenticationConfigurationEntity existing =
                        entityHelper.getEntityByReferenceForWrite(ref, SamlAuthenticationConfigurationEntity.class);
                // Updating a missing configuration throws instead of creating it.
                if (existing == null) {
                    throw new IllegalArgumentException("SAML configuration not found: " + ref.getId().getIdString());
                }
                // Every field except the ones copied below comes from the DTO.
                SamlAuthenticationConfigurationEntity updated = SamlAuthConfigEntityMapper.convert(samlAuthConfig);
                updated.setSamlEncryptionCertificate(existing.getSamlEncryptionCertificate());
                updated.setSamlEncryptionKey(existing.getSamlEncryptionKey());
                // The stored version is copied first, so incrementVersion advances from it rather
                // than from whatever the DTO carried.
                updated.setVersion(existing.getVersion());
                updated.incrementVersion(systemTime);
                entityHelper.updateEntity(updated);
                return SamlAuthConfigEntityMapper.convert(updated);
            }
        });
    }

    @Override
    @MdsRequestContext
    public Model.SamlAuthConfiguration getSAMLConfigurationForAccount(String accountName) {
        // Accounts are found by name as natural key under the root account id; an unknown name
        // gives null.
        AccountEntity account = entityHelper.getEntityByNaturalReference(new EntityNaturalReference<>(
                new NameNaturalKey(accountName), AuthMetadata.Account_ENTITY_TYPE_ID, MdsMetadata.ROOT_ACCOUNT_ID),
                AccountEntity.class);
        // The account entity's id is the owning account of its configuration.
        return account == null ? null : convertOrNull(getForAccount(account.getId()));
    }

    private SamlAuthenticationConfigurationEntity getForAccount(UuidEntityId accountId) {
        // The account id is both the key's account and the owning account, and the name part is a
        // constant, so each account has exactly one such key.
        EntityNaturalReference<AccountAndNameNaturalKey> ref = new EntityNaturalReference<>(
                new AccountAndNameNaturalKey(accountId, SamlAuthenticationConfigurationEntity.NATURAL_KEY_NAME),
                AuthMetadata.SamlAuthConfig_ENTITY_TYPE_ID, accountId);
        return entityHelper.getEntityByNaturalReference(ref, SamlAuthenticationConfigurationEntity.class);
    }

    /**
     * Keeps the lookups null-returning when no entity exists.
     */
    private static Model.SamlAuthConfiguration convertOrNull(SamlAuthenticationConfigurationEntity entity) {
        return entity == null ? null : SamlAuthConfigEntityMapper.convert(entity);
    }

    private EntityReference<UuidEntityId> configReference(String id) {
        // Scoped to the current request's account id, taken from the base resource.
        return new EntityReference<>(new UuidEntityId(id), AuthMetadata.SamlAuthConfig_ENTITY_TYPE_ID,
                new UuidEntityId(getCurrentAccountId()));
    }
}
