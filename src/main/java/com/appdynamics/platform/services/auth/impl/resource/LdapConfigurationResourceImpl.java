/*
 * Stores and reads the LDAP configurations kept as entities in the entity store, and checks the
 * settings of a configuration. Every conversion between the model and the entity goes through
 * LdapConfigEntityMapper with the decryption manager. Writes run in a transaction, and lookups by
 * id are scoped to the current context's account through configReference. updateLdapConfig keeps
 * the stored version sequence by copying the existing version before it increments it. validate
 * and getGroupResolutionStrategy only read the given configuration and touch no storage.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.jdbi.dao.impl.JdbiLdapConfigDao;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.LdapConfigurationEntity;
import com.appdynamics.platform.services.auth.impl.resource.mappers.LdapConfigEntityMapper;
import com.appdynamics.platform.services.auth.model.GroupsResolutionType;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.resource.common.BaseResource;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.List;

/**
 * Singleton resource for the LDAP configurations of the accounts, and the checks of a configuration
 * before it is used to connect.
 */
@Singleton
public class LdapConfigurationResourceImpl extends BaseResource implements LdapConfigurationResource, MdsIntercepted {

    private final EntityHelper entityHelper;
    /**
     * Clock that stamps the version increment on update.
     */
    private final SystemTime systemTime;
    /**
     * Handed to the mapper on every conversion, in both directions.
     */
    private final IScsDecryptionUtilityManager decryptionUtilityManager;

    @Inject
    public LdapConfigurationResourceImpl(EntityStore entityStore, EntityHelper entityHelper,
                                         RequestContextSessionService requestContextService, SystemTime systemTime,
                                         IScsDecryptionUtilityManager decryptionUtilityManager) {
        super(entityStore, requestContextService);
        this.entityHelper = entityHelper;
        this.systemTime = systemTime;
        this.decryptionUtilityManager = decryptionUtilityManager;
    }

    @Override
    @MdsRequestContext
    public Model.LdapConfiguration createLdapConfig(final Model.LdapConfiguration ldapConfig) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.LdapConfiguration>() {
            @Override
            public Model.LdapConfiguration doTransaction(TransactionContext transactionContext) {
                // The returned model is converted back from the entity just created, so it shows
                // what was stored rather than the input.
                LdapConfigurationEntity entity = LdapConfigEntityMapper.convert(ldapConfig, decryptionUtilityManager);
                entityHelper.createEntity(entity);
                return LdapConfigEntityMapper.convert(entity, decryptionUtilityManager);
            }
        });
    }

    /**
     * The first LDAP configuration of the account with the given id, or null when it has none.
     */
    @Override
    @MdsRequestContext
    public Model.LdapConfiguration getLDAPConfigurationForAccount(final String accountId) {
        Collection<LdapConfigurationEntity> entities = entityStore.executeTransactionReadOnly(
                new EntityStoreTransactionCallback<Collection<LdapConfigurationEntity>>() {
                    @Override
                    public Collection<LdapConfigurationEntity> doTransaction(TransactionContext transactionContext) {
                        // The DAO taken from the transaction context answers the per-account query
                        // directly.
                        JdbiLdapConfigDao dao = transactionContext.getDao(LdapConfigurationEntity.class);
                        return dao.getConfigsForAccount(accountId);
                    }
                });
        // "First" means whatever the DAO's collection yields first from its iterator; any further
        // configurations of the account are ignored.
        return entities.isEmpty() ? null
                : LdapConfigEntityMapper.convert(entities.iterator().next(), decryptionUtilityManager);
    }

    @Override
    @MdsRequestContext
    public List<Model.LdapConfiguration> getAllLdapConfigs() {
        Collection<LdapConfigurationEntity> entities = entityStore.executeTransactionReadOnly(
                new EntityStoreTransactionCallback<Collection<LdapConfigurationEntity>>() {
                    @Override
                    public Collection<LdapConfigurationEntity> doTransaction(TransactionContext transactionContext) {
                        // Runs in a read-only transaction; every LDAP configuration entity the
                        // helper returns is converted.
                        return entityHelper.getAllEntitiesOfType(AuthMetadata.LdapConfig_ENTITY_TYPE_ID);
                    }
                });
        return LdapConfigEntityMapper.convertAll(entities, decryptionUtilityManager);
    }

    @Override
    @MdsRequestContext
    public Model.LdapConfiguration getLdapConfigById(String id) {
        // The id must parse as a UUID and is looked up in the current account; a missing entity
        // gives null.
        return convertOrNull(entityHelper.getEntityByReference(configReference(id), LdapConfigurationEntity.class));
    }

    @Override
    @MdsRequestContext
    public Model.LdapConfiguration getLdapConfig(CommonModel.ObjectReference ref) {
        // The object reference is turned into a UUID entity reference before the lookup.
        return convertOrNull(entityHelper.getEntityByReference(convertObjectRefToEntityRefWithUuid(ref),
                LdapConfigurationEntity.class));
    }

    @Override
    @MdsRequestContext
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Model.LdapConfiguration getLdapConfig(EntityNaturalReference<NaturalKey> ldapConfigurationRef) {
        // The raw cast lets a natural reference with any key type reach the typed lookup.
        LdapConfigurationEntity entity = entityHelper.getEntityByNaturalReference(
                (EntityNaturalReference) ldapConfigurationRef, LdapConfigurationEntity.class);
        return convertOrNull(entity);
    }

    @Override
    @MdsRequestContext
    public void deleteLdapConfig(final String id) {
        entityStore.executeTransaction(new EntityStoreTransactionCallback<Void>() {
            @Override
            public Void doTransaction(TransactionContext transactionContext) {
                // Deletes by id within the current account.
                entityHelper.deleteEntity(configReference(id));
                return null;
            }
        });
    }

    @Override
    @MdsRequestContext
    public Model.LdapConfiguration updateLdapConfig(final Model.LdapConfiguration ldapConfig) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.LdapConfiguration>() {
            @Override
            public Model.LdapConfiguration doTransaction(TransactionContext transactionContext) {
                // The object reference of the given configuration identifies the stored entity it
                // replaces.
                EntityReference<UuidEntityId> ref = convertObjectRefToEntityRefWithUuid(ldapConfig.getObjectReference());
                // Read for write inside the transaction, so the version copied below is the stored
                // one.
                LdapConfigurationEntity existing = entityHelper.getEntityByReferenceForWrite(ref, LdapConfigurationEntity.class);
                if (existing == null) {
                    // A missing configuration aborts the transaction with the id of the reference.
                    throw new IllegalArgumentException("LDAP configuration not found: " + ref.getId().getIdString());
                }
                LdapConfigurationEntity updated = LdapConfigEntityMapper.convert(ldapConfig, decryptionUtilityManager);
                // The mapped entity takes the stored version and then increments it with the
                // system clock, so the update follows the row that was read.
                updated.setVersion(existing.getVersion());
                updated.incrementVersion(systemTime);
                entityHelper.updateEntity(updated);
                return LdapConfigEntityMapper.convert(updated, decryptionUtilityManager);
            }
        });
    }

    @Override
    public void validate(Model.LdapConfiguration ldapConfig) throws IllegalArgumentException {
        // No flag is set, so every part is checked.
        validate(ldapConfig, false, false, false);
    }

    /**
     * Checks the parts of the configuration selected by the flags, or all of them when no flag is
     * set; throws IllegalStateException naming the first missing or wrong setting.
     */
    @Override
    public void validate(Model.LdapConfiguration ldapConfig, boolean connectionOnly, boolean userQueryOnly,
                         boolean groupQueryOnly) throws IllegalArgumentException {
        // The flags combine: connectionOnly and userQueryOnly together check both of those parts
        // but not the groups.
        boolean all = !connectionOnly && !userQueryOnly && !groupQueryOnly;
        if (all || connectionOnly) {
            require(!isBlank(ldapConfig.getBindDn()), "The bind DN is required");
            require(!isBlank(ldapConfig.getHost()), "The host is required");
            require(ldapConfig.getPort() > 0, "The port must be greater than 0");
            // The hop limit matters only when referrals are enabled; with referrals off any value
            // passes.
            require(!ldapConfig.getEnableReferrals() || ldapConfig.getMaxReferralHops() > 0,
                    "The maximum referral hops must be greater than 0 when referrals are enabled");
        }
        if (all || userQueryOnly) {
            require(!isBlank(ldapConfig.getUserQueryBaseDn()), "The user query base DN is required");
            require(!isBlank(ldapConfig.getUserQueryLoginAttr()), "The user query login attribute is required");
        }
        if (all || groupQueryOnly) {
            // Groups may be resolved without a groups base DN; the name attribute is needed with one.
            if (!isBlank(ldapConfig.getGroupsQueryBaseDn())) {
                require(!isBlank(ldapConfig.getGroupsQueryNameAttr()), "The groups query name attribute is required");
            }
            // With nesting off this check always passes; with nesting on, either attribute
            // suffices.
            require(!ldapConfig.getGroupsQueryNestingEnabled() || !isBlank(ldapConfig.getNestedGroupsMemberAttr())
                            || !isBlank(ldapConfig.getGroupsQueryUserMembershipAttr()),
                    "Nested groups need the nested groups member attribute or the groups user membership attribute");
        }
    }

    /**
     * Groups come from the user entry when the user has a groups membership attribute configured,
     * from the static groups under the groups base DN when those have a user membership attribute,
     * and are not resolved otherwise.
     */
    @Override
    public GroupsResolutionType getGroupResolutionStrategy(Model.LdapConfiguration ldapConfiguration) {
        // A user groups membership attribute wins even when the static group settings are also
        // present.
        if (!isBlank(ldapConfiguration.getUserQueryGroupsMembershipAttr())) {
            return GroupsResolutionType.USER_MEMBER;
        }
        // Static groups need both the base DN and the user membership attribute; either one alone
        // gives DISABLED.
        if (!isBlank(ldapConfiguration.getGroupsQueryBaseDn())
                && !isBlank(ldapConfiguration.getGroupsQueryUserMembershipAttr())) {
            return GroupsResolutionType.STATIC_GROUP_MEMBER_OF;
        }
        return GroupsResolutionType.DISABLED;
    }

    private Model.LdapConfiguration convertOrNull(LdapConfigurationEntity entity) {
        return entity == null ? null : LdapConfigEntityMapper.convert(entity, decryptionUtilityManager);
    }

    /**
     * The reference always names the current context's account, so an id from another account is
     * not found here.
     */
    private EntityReference<UuidEntityId> configReference(String id) {
        return new EntityReference<>(new UuidEntityId(id), AuthMetadata.LdapConfig_ENTITY_TYPE_ID,
                new UuidEntityId(getCurrentAccountId()));
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    private static boolean isBlank(String value) {
        // Values of only whitespace count as blank: "  " fails a required setting just as null
        // does.
        return value == null || value.trim().isEmpty();
    }
}
