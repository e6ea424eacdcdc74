/*
 * Builds two kinds of reference to stored objects. One is entity-store references
 * (EntityReference, EntityNaturalReference), each pairing an id or natural key with an entity type
 * id and an owning account id. The other is CommonModel.ObjectReference messages, which carry the
 * same three values as strings. Most overloads accept UUIDs, strings, summaries or scope entities
 * and hand off to a string-based variant, so the type constant each method picks decides what kind
 * of object the reference names. Converters turn entity references, short summaries and summaries
 * into object references, and the list forms map element by element in order. All methods are
 * static and keep no state.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationIdScopedNameNaturalKey;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.model.ConfigMetadata;
import com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl.JdbiBackendConfigDao;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleKey;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

class ReferenceFactory {
    private ReferenceFactory() {
        /* not called */
    }

    static EntityReference<UuidEntityId> createApplicationEntityReference(UUID applicationId, UUID accountId) {
        return new EntityReference<UuidEntityId>(new UuidEntityId(applicationId), TopologyMetadata.APPLICATION_ENTITY_TYPE_ID,
                new UuidEntityId(accountId));
    }

    /**
     * The type id comes from JdbiBackendConfigDao.ENTITY_ID rather than from a metadata class, so
     * it always matches the id that DAO uses.
     */
    static EntityReference<UuidEntityId> createBackendConfigEntityReference(UUID backendConfigRuleId, UUID accountId) {
        return new EntityReference<UuidEntityId>(new UuidEntityId(backendConfigRuleId),
                JdbiBackendConfigDao.ENTITY_ID, new UuidEntityId(accountId));
    }
    
    /**
     * String form of the application reference. For the same two strings it builds the same
     * reference as createApplicationEntityRef.
     */
    static EntityReference<UuidEntityId> createApplicationEntityReference(String applicationId, String accountId) {
        return new EntityReference<UuidEntityId>(new UuidEntityId(applicationId), TopologyMetadata.APPLICATION_ENTITY_TYPE_ID,
                new UuidEntityId(accountId));
    }

    static EntityReference<UuidEntityId> createTierEntityReference(UUID tierId, UUID accountId) {
        return new EntityReference<UuidEntityId>(new UuidEntityId(tierId), TopologyMetadata.TIER_ENTITY_TYPE_ID,
                new UuidEntityId(accountId));
    }

    /**
     * Both ids are checked before toString, so a null input fails with a NullPointerException
     * carrying the message below. The account is checked first, so when both are null the message
     * names accountId.
     */
    static CommonModel.ObjectReference createTierObjectReference(UUID tierId, UUID accountId) {
        Preconditions.checkNotNull(accountId, "Cannot create ObjectReference for a tier because accountId is null.");
        Preconditions.checkNotNull(tierId, "Cannot create ObjectReference for a tier because tierId is null.");

        return createTierObjectReference(tierId.toString(), accountId.toString());
    }

    /**
     * The checks repeat here because string callers reach this method directly. The type field is
     * the tier type id rendered as a string.
     */
    static CommonModel.ObjectReference createTierObjectReference(String tierId, String accountId) {
        Preconditions.checkNotNull(accountId, "Cannot create ObjectReference for a tier because accountId is null.");
        Preconditions.checkNotNull(tierId, "Cannot create ObjectReference for a tier because tierId is null.");

        return CommonModel.ObjectReference.newBuilder()
                .setAccountId(accountId)
                .setId(tierId)
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
                .build();
    }

    static EntityReference<UuidEntityId> createTierEntityRef(String tierId, String accountId) {
        return new EntityReference<UuidEntityId>(new UuidEntityId(tierId), TopologyMetadata.TIER_ENTITY_TYPE_ID,
                new UuidEntityId(accountId));
    }

    /**
     * Only the summary's id and account id are read; its type is ignored and the result is always
     * typed as a config rule.
     */
    static EntityReference<UuidEntityId> createRuleEntityRef(CommonModel.ObjectSummary objectSummary) {
        return createRuleEntityRef(objectSummary.getId(), objectSummary.getAccountId());
    }

    static EntityReference<UuidEntityId> createRuleEntityRef(String ruleId, String accountId) {
        return new EntityReference<UuidEntityId>(new UuidEntityId(ruleId), ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID,
                new UuidEntityId(accountId));
    }

    /**
     * Builds a reference that names the rule by natural key (application id, name, description)
     * instead of by UUID. appId goes through safeGetUUIDEntityId, while the account id uses the
     * plain UuidEntityId constructor.
     */
    static EntityNaturalReference<ConfigRuleKey> createRuleNaturalEntityRef(String ruleName, String ruleDescription,
                                                                      String appId, String accountIdStr) {
        return new EntityNaturalReference<ConfigRuleKey>(
                new ConfigRuleKey(
                        UuidEntityId.safeGetUUIDEntityId(appId), ruleName, ruleDescription),
                ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID, new UuidEntityId(accountIdStr)
        );
    }

    /**
     * Turns the entity's typed id and account id into strings so the string overload can build the
     * message.
     */
    static CommonModel.ObjectReference createScopeObjectReference(ConfigScopeEntity scopeEntity) {
        return createScopeObjectReference(scopeEntity.getId().getIdString(), scopeEntity.getAccountId().getIdString());
    }

    static CommonModel.ObjectReference createScopeObjectReference(String scopeId, String accountId) {
        return CommonModel.ObjectReference.newBuilder()
                .setAccountId(accountId)
                .setId(scopeId)
                .setType(ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString())
                .build();
    }

    /**
     * Unlike the tier variant there is no null check here, so a null UUID throws a plain
     * NullPointerException from toString.
     */
    static CommonModel.ObjectReference createScopeObjectReference(UUID scopeId, UUID accountId) {
        return createScopeObjectReference(scopeId.toString(), accountId.toString());
    }

    /**
     * As with rules, the summary's own type is ignored and the reference is always typed as a
     * config scope.
     */
    static EntityReference<UuidEntityId> createScopeEntityRef(CommonModel.ObjectSummary objectSummary) {
        return createScopeEntityRef(objectSummary.getId(), objectSummary.getAccountId());
    }

    static EntityReference<UuidEntityId> createScopeEntityRef(String scopeId, String accountId) {
        return new EntityReference<UuidEntityId>(new UuidEntityId(scopeId), ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID,
                new UuidEntityId(accountId));
    }

    /**
     * The scope is named by application id and scope name rather than by UUID.
     */
    static EntityNaturalReference<ApplicationIdScopedNameNaturalKey> createScopeNaturalEntityRef(String scopeName,
                                                                      String appId, String accountIdStr) {
        // This single account id object is used twice: inside the natural key and as the owner of
        // the reference.
        UuidEntityId accountId = new UuidEntityId(accountIdStr);
        return new EntityNaturalReference<ApplicationIdScopedNameNaturalKey>(
                new ApplicationIdScopedNameNaturalKey(UuidEntityId.safeGetUUIDEntityId(appId), scopeName, accountId),
                ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID, accountId
        );
    }

    /**
     * The same id serves as both the entity id and the owning account, so an account reference is
     * owned by itself.
     */
    static EntityReference<UuidEntityId> createAccountEntityRef(UuidEntityId accountId) {
        return new EntityReference<UuidEntityId>(accountId, AuthMetadata.Account_ENTITY_TYPE_ID,
                accountId);
    }

    /**
     * The passed account id becomes the object id, while the owner account is the fixed constant
     * set below rather than the argument.
     */
    static CommonModel.ObjectReference createAccountObjectRef(String accountId) {
        return CommonModel.ObjectReference.newBuilder()
                .setAccountId("00000000-0000-0000-0000-000000000002")
                .setType(AuthMetadata.Account_ENTITY_TYPE_ID.getIdString())
                .setId(accountId)
                .build();
    }

    static EntityReference<UuidEntityId> createApplicationEntityRef(String appId, String accountId) {
        return new EntityReference<UuidEntityId>(new UuidEntityId(appId), TopologyMetadata.APPLICATION_ENTITY_TYPE_ID,
                new UuidEntityId(accountId));
    }

    /**
     * The caller's accountId replaces whatever account the entity reference carries. Use the
     * one-argument overload to keep the reference's own account.
     */
    static CommonModel.ObjectReference convertEntityRefToObjectRef(EntityReference<?> entityRef, String accountId) {
        return CommonModel.ObjectReference.newBuilder()
                .setType(entityRef.getTypeId().getIdString())
                .setId(entityRef.getId().getIdString())
                .setAccountId(accountId)
                .build();
    }

    /**
     * Null or empty input returns Collections.emptyList(), which cannot be modified, so callers
     * must not add to the result. Otherwise the output keeps input order, e.g. refs [A, B] with
     * account X give [A@X, B@X].
     */
    static List<CommonModel.ObjectReference> convertEntityRefToObjectRef(List<EntityReference<?>> entityRefList, String accountId) {
        if (entityRefList == null || entityRefList.isEmpty()) {
            return Collections.emptyList();
        }

        // The list is presized to the input count because exactly one object reference is added
        // per entity reference.
        List<CommonModel.ObjectReference> objectRefList = new ArrayList<CommonModel.ObjectReference>(entityRefList.size());
        for (EntityReference<?> entityRef : entityRefList) {
            objectRefList.add(convertEntityRefToObjectRef(entityRef, accountId));
        }
        return objectRefList;
    }

    /**
     * Generic builder used by getScopeRef and getRuleRef, which pass the matching entity type id
     * string as type.
     */
    static CommonModel.ObjectReference getObjectRefOfType(String id, String type, String accountId) {
        return CommonModel.ObjectReference.newBuilder()
                .setId(id)
                .setType(type)
                .setAccountId(accountId)
                .build();
    }

    /**
     * For the same strings this gives the same message as createScopeObjectReference(String,
     * String); only the order of the setter calls differs.
     */
    static CommonModel.ObjectReference getScopeRef(String scopeId, String accountId) {
        return getObjectRefOfType(scopeId, ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString(), accountId);
    }

    static CommonModel.ObjectReference getRuleRef(String ruleId, String accountId) {
        return getObjectRefOfType(ruleId, ConfigMetadata.CONFIG_RULE_ENTITY_TYPE_ID.getIdString(), accountId);
    }

    /**
     * Same as getObjectRefOfType, except the type is taken from a NameEntityId rather than a raw
     * string.
     */
    static CommonModel.ObjectReference createObjectRef(String id, String accountId, NameEntityId entityType) {
        return CommonModel.ObjectReference.newBuilder()
                .setId(id)
                .setAccountId(accountId)
                .setType(entityType.getIdString())
                .build();
    }

    /**
     * Null or empty input again yields the unmodifiable Collections.emptyList(). Otherwise each
     * short summary maps to one reference, in the collection's iteration order.
     */
    static List<CommonModel.ObjectReference> convertObjectSSToObjectRef(Collection<CommonModel.ObjectShortSummary> objectShortSummaryList) {
        if (objectShortSummaryList == null || objectShortSummaryList.size() == 0) {
            return Collections.emptyList();
        }

        List<CommonModel.ObjectReference> objectRefList = new ArrayList<CommonModel.ObjectReference>(objectShortSummaryList.size());
        for (CommonModel.ObjectShortSummary objectShortSummary : objectShortSummaryList) {
            objectRefList.add(convertObjectSSToObjectRef(objectShortSummary));
        }
        return objectRefList;
    }

    /**
     * Copies account id, type and id unchanged, so the summary's own type carries over instead of
     * a fixed constant.
     */
    static CommonModel.ObjectReference convertObjectSSToObjectRef(CommonModel.ObjectShortSummary objectShortSummary) {
        return CommonModel.ObjectReference.newBuilder()
                .setAccountId(objectShortSummary.getAccountId())
                .setType(objectShortSummary.getType())
                .setId(objectShortSummary.getId())
                .build();
    }

    /**
     * All three fields come from the reference itself, including the account, unlike the overload
     * that takes an explicit accountId.
     */
    static CommonModel.ObjectReference convertEntityRefToObjectRef(EntityReference<?> entityRef) {
        return CommonModel.ObjectReference.newBuilder()
                .setType(entityRef.getTypeId().getIdString())
                .setId(entityRef.getId().getIdString())
                .setAccountId(entityRef.getAccountId().getIdString())
                .build();
    }

    /**
     * Mirrors the short-summary converter for full ObjectSummary messages, copying account id,
     * type and id as they are.
     */
    static CommonModel.ObjectReference convertObjectSummaryToObjectRef(CommonModel.ObjectSummary objectSummary) {
        CommonModel.ObjectReference.Builder objectRef = CommonModel.ObjectReference.newBuilder();
        objectRef.setAccountId(objectSummary.getAccountId());
        objectRef.setType(objectSummary.getType());
        objectRef.setId(objectSummary.getId());
        return objectRef.build();
    }
}
