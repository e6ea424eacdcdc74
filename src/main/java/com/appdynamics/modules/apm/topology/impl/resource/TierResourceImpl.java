/*
 * Serves the tier resource API. It turns CommonModel references into entity-store references,
 * reads or writes TierEntity records, and converts results back to Tier DTOs through
 * TierEntityMapper. Writes run inside entityStore.executeTransaction and most reads inside
 * executeTransactionReadOnly. Creating a tier also writes an application-to-tier relationship
 * item, and deleting a tier clears its relationship items. Before anything is written, validation
 * checks that the request's tier, its parent application reference and the stored application all
 * agree on account. Summary queries get tier ids from TierDao and resolve each one through get.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.dto.Model.Tier;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.ApplicationTierEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.TierDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationIdScopedNameNaturalKey;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationTierEntityRelationshipItem;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers.TierEntityMapper;
import com.appdynamics.modules.apm.topology.model.TierType;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.TierResource;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.helpers.EntityRelationshipHelper;
import com.appdynamics.platform.services.entitystore.mappers.EntityMapper;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.relationship.Relationship;
import com.appdynamics.platform.services.resource.common.BaseResource;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared as a Guice singleton whose fields are all final collaborators. Every call derives its
 * references from its arguments or from the request context service.
 */
@Singleton
public class TierResourceImpl extends BaseResource implements TierResource, MdsIntercepted {
    private static final Logger logger = LoggerFactory.getLogger(TierResourceImpl.class.getName());

    private final EntityHelper entityHelper;
    /**
     * Resolves relationship records: the tiers of an application, and the parent tier of a node.
     */
    private final EntityRelationshipHelper entityRelationshipHelper;
    /**
     * Supplies the timestamps set on create, and is passed to incrementVersion on update.
     */
    private final SystemTime systemTime;

    @Inject
    public TierResourceImpl(EntityStore entityStore, EntityHelper entityHelper,
                            EntityRelationshipHelper entityRelationshipHelper, RequestContextSessionService requestContextService, SystemTime systemTime) {
        super(entityStore, requestContextService);
        this.entityHelper = entityHelper;
        this.entityRelationshipHelper = entityRelationshipHelper;
        this.systemTime = systemTime;
    }

    /**
     * Runs inside the transaction opened by create. The parent application is resolved first
     * because validation and the mapped entity both need its stored id and account. A missing
     * application or a failed check throws IllegalArgumentException before any write.
     */
    protected Tier createInternal(Tier tier, TransactionContext mutableEntityStore) {
        final ApplicationEntity appEntity = entityHelper.getEntityByReference(getApplicationEntityRef(tier.getParentApplicationReference()), ApplicationEntity.class);
        if (appEntity == null) {
            throw new IllegalArgumentException("Application not found");
        }

        validateTierForCreate(tier, appEntity);

        TierEntity newTierEntity = TierEntityMapper.convert(tier, appEntity.getId());
        // One clock reading fills both fields, so a new tier starts with createdOn equal to
        // modifiedOn.
        long currentTime = systemTime.getSystemTime();
        newTierEntity.setCreatedOn(currentTime);
        newTierEntity.setModifiedOn(currentTime);

        // Identity for tier is already set on client side
        newTierEntity = entityHelper.createOrUpdateEntity(newTierEntity);

        // create relationship between app and tier
        final ApplicationTierEntityRelationshipItem rel =
                new ApplicationTierEntityRelationshipItem(appEntity.getId(), newTierEntity.getId(), appEntity.getAccountId());
        // The relationship DAO is taken from the transaction context handed in by create, so the
        // link item is written under that transaction. It carries the app id, the tier id and the
        // app's account id.
        final ApplicationTierEntityRelationshipDao dao = (ApplicationTierEntityRelationshipDao) mutableEntityStore.getDao(ApplicationTierEntityRelationshipItem.class);
        dao.create(rel);

        // Converts the entity returned by createOrUpdateEntity rather than the input, so the DTO
        // reflects what the store returned.
        return TierEntityMapper.convert(newTierEntity);
    }

    @MdsRequestContext
    @Override
    public Tier create(Tier tier) {
        // Wraps createInternal in a read-write transaction and returns its result unchanged.
        return entityStore.executeTransaction(transactionContext -> createInternal(tier, transactionContext));
    }

    /**
     * The application is looked up from the request's parent reference, as in create. The stored
     * tier is read with getEntityByReferenceForWrite, checked, and then merged with the request
     * through TierEntityMapper.mergeFromTier.
     */
    protected Tier updateInternal(Tier tier, EntityReference<UuidEntityId> tierEntityRef) {
        ApplicationEntity appEntity = entityHelper.getEntityByReference(getApplicationEntityRef(tier.getParentApplicationReference()), ApplicationEntity.class);

        if (appEntity == null) {
            throw new IllegalArgumentException("Application not found");
        }

        TierEntity currentEntity = entityHelper.getEntityByReferenceForWrite(tierEntityRef, TierEntity.class);
        if (currentEntity == null) {
            throw new IllegalArgumentException("Tier not found");
        }

        // Validation runs against the stored tier before merging. A request that names another
        // application or account fails here and nothing is written.
        validateTierForUpdate(tier, currentEntity, appEntity);
        TierEntity updatedEntity = TierEntityMapper.mergeFromTier(tier, currentEntity);
        // The version is bumped with the injected clock before the entity is saved.
        updatedEntity.incrementVersion(systemTime);
        entityHelper.updateEntity(updatedEntity);
        return TierEntityMapper.convert(updatedEntity);
    }

    @MdsRequestContext
    @Override
    public Tier update(Tier tier) {
        // The tier reference is built from the request before the transaction opens.
        // updateInternal receives only the tier and this reference, not the transaction context.
        final EntityReference<UuidEntityId> tierEntityRef = getTierEntityRef(tier.getObjectReference());
        return entityStore.executeTransaction(transactionContext -> updateInternal(tier, tierEntityRef));
    }

    @MdsRequestContext
    @Override
    public void delete(CommonModel.ObjectReference tierRef) {
        // Deletes the tier and then clears the relationship items that hold it on either side, all
        // in one read-write transaction.
        final EntityReference<UuidEntityId> tierEntityRef = getTierEntityRef(tierRef);
        entityStore.executeTransaction(transactionContext -> {
            // first delete the tier entity
            entityHelper.deleteEntity(tierEntityRef);
            // then delete the relationship item
            final ApplicationTierEntityRelationshipDao dao = (ApplicationTierEntityRelationshipDao) transactionContext.getDao(ApplicationTierEntityRelationshipItem.class);
            dao.clearRhsRelatedEntities(tierEntityRef);
            dao.clearLhsRelatedEntities(tierEntityRef);
            // Null is returned only because the transaction callback must produce a value.
            return null;
        });
    }

    @MdsRequestContext
    @Override
    public Tier get(final CommonModel.ObjectReference tierRef) {
        // Fetch MDS entity and convert to model tier
        final EntityReference<UuidEntityId> tierEntityRef = getTierEntityRef(tierRef);
        // A missing tier yields null. A tier stored under a different account than the reference
        // names is rejected with IllegalArgumentException rather than returned.
        TierEntity entity = entityHelper.getEntityByReference(tierEntityRef);
        if (entity == null) {
            return null;
        } else if (!entity.getAccountId().equals(tierEntityRef.getAccountId())) {
            throw new IllegalArgumentException("Account specified in tier reference is not consistent with tier entity's account");
        }
        return TierEntityMapper.convert(entity);
    }

    @MdsRequestContext
    @Override
    public Model.Tier get(final CommonModel.NameNaturalReference tierNaturalRef) {
        // Finds a tier by name within its application. The scope reference supplies the
        // application id and account id, which form the natural key together with the name.
        // Returns null when no tier with that name exists in that application.
        final CommonModel.ObjectReference appScope = tierNaturalRef.getScopedReference();
        final String name = tierNaturalRef.getName();

        final UuidEntityId appId = UuidEntityId.createEntityId(appScope.getId(), UuidEntityId.class);
        final UuidEntityId accountId = UuidEntityId.createEntityId(appScope.getAccountId(), UuidEntityId.class);
        final ApplicationIdScopedNameNaturalKey key = new ApplicationIdScopedNameNaturalKey(appId, name, accountId);
        final EntityNaturalReference<ApplicationIdScopedNameNaturalKey> naturalRef =
                new EntityNaturalReference<>(key, TopologyMetadata.TIER_ENTITY_TYPE_ID, accountId);
        TierEntity entity = entityHelper.getEntityByNaturalReference(naturalRef, TierEntity.class);
        return entity == null ? null : TierEntityMapper.convert(entity);
    }

    /**
     * Called inside the read-only transaction of getAllForApplication. Fails when the application
     * is missing or belongs to an account other than the one in the request. Returns an empty list
     * when the application has no tier relationship at all.
     */
    private Collection<Tier> getAllForApplicationInternal(EntityReference<UuidEntityId> appEntityRef, EntityReference<UuidEntityId> accountEntityRef) {
        final ApplicationEntity appEntity = entityHelper.getEntityByReference(appEntityRef, ApplicationEntity.class);
        if (appEntity == null) {
            throw new IllegalArgumentException("Application not found");
        } else if (!appEntity.getAccountId().equals(accountEntityRef.getId())) {
            throw new IllegalArgumentException("Account specified in application reference is not consistent with application entity's account");
        }
        // Fetches the application-to-tier relationship by app reference and relationship type id.
        // Each related TierEntity is then mapped to a DTO in the relationship's order.
        Relationship<TierEntity, UuidEntityId> relationship = entityRelationshipHelper.getRelationship(
                appEntityRef, TopologyMetadata.APPLICATION_TIER_ENTITY_RELATIONSHIP_TYPE_ID);

        if (relationship == null) {
            return Collections.emptyList();
        }
        final List<Tier> tiers = new ArrayList<>(relationship.getRelatedEntities().size());
        for (TierEntity tierEntity : relationship.getRelatedEntities()) {
            tiers.add(TierEntityMapper.convert(tierEntity));
        }

        return tiers;
    }

    @MdsRequestContext
    @Override
    public Collection<Tier> getAllForApplication(CommonModel.ObjectReference appRef) {
        // The account reference's getId() is what getAllForApplicationInternal compares with the
        // stored application's account id.
        final EntityReference<UuidEntityId> appEntityRef = getApplicationEntityRef(appRef);
        final EntityReference<UuidEntityId> accountEntityRef = getAccountEntityRef(appRef.getAccountId());

        return entityStore.executeTransactionReadOnly(transactionContext -> getAllForApplicationInternal(appEntityRef, accountEntityRef));
    }

    @MdsRequestContext
    @Override
    public Collection<CommonModel.ObjectShortSummary> getSelectedTiersSummary(List<CommonModel.ObjectReference> tierRefs) {
        // Null or empty input returns an empty list without opening a transaction.
        if (tierRefs == null || tierRefs.isEmpty()) {
            return Collections.emptyList();
        }

        final Collection<CommonModel.ObjectShortSummary> tierObjectSummaryList = new ArrayList<>(tierRefs.size());
        // All references are built before the read-only transaction. The summaries come from the
        // entities the store returns, not from the input list, so the output size follows the
        // store's answer.
        final Collection<EntityReference<UuidEntityId>> entityReferences = new ArrayList<>(tierRefs.size());
        for (CommonModel.ObjectReference tierRef : tierRefs) {
            entityReferences.add(getTierEntityRef(tierRef));
        }
        final Collection<TierEntity> tierEntities = entityStore.executeTransactionReadOnly(transactionContext ->
                entityHelper.getEntitiesByReferences(entityReferences,
                        TierEntity.class));

        for (TierEntity tierEntity : tierEntities) {
            tierObjectSummaryList.add(getObjShortSummary(TierEntityMapper.convert(tierEntity)));
        }
        return tierObjectSummaryList;
    }

    @Override
    public Collection<Tier> getSelectedTiers(List<CommonModel.ObjectReference> tierRefs) {
        // Uses the same empty-input shortcut as getSelectedTiersSummary. Here the lookup goes
        // straight through TierDao.get inside the read-only transaction.
        if (tierRefs == null || tierRefs.isEmpty()) {
            return Collections.emptyList();
        }

        return entityStore.executeTransactionReadOnly(transactionContext -> {
            final Collection<Tier> tierList = new ArrayList<>(tierRefs.size());
            final TierDao dao = (TierDao) transactionContext.getDao(TierEntity.class);
            final List<EntityReference<UuidEntityId>> entityReferences = convertObjectRefToEntityRefWithUuid(tierRefs);
            final Collection<TierEntity> tierEntities = dao.get(entityReferences);
            for (TierEntity tierEntity : tierEntities) {
                tierList.add(TierEntityMapper.convert(tierEntity));
            }
            return tierList;
        });
    }

    /**
     * Takes the account id, id and type from the tier's object reference and the name from the
     * tier itself.
     */
    private static CommonModel.ObjectShortSummary getObjShortSummary(Tier tier) {
        final CommonModel.ObjectReference tierObjectRef = tier.getObjectReference();
        return CommonModel.ObjectShortSummary.newBuilder()
                .setAccountId(tierObjectRef.getAccountId())
                .setId(tierObjectRef.getId())
                .setName(tier.getName())
                .setType(tierObjectRef.getType()).build();
    }

    @MdsRequestContext
    @Override
    public Collection<CommonModel.ObjectShortSummary> getAllTiersSummaryButExclusions(Tier.TierType tierType,
                                                                                      CommonModel.ObjectReference appRef,
                                                                                      List<CommonModel.ObjectReference> excludedTierRefList) {
        // The application and its account are validated first, inside the same read-only
        // transaction. With a tier type, the id query is also filtered by that type after
        // conversion through getTierType. With a null type, every tier of the application except
        // the excluded ones is returned.
        final EntityReference<UuidEntityId> appEntityRef = getApplicationEntityRef(appRef);
        final EntityReference<UuidEntityId> accountEntityRef = getAccountEntityRef(appRef.getAccountId());

        return entityStore.executeTransactionReadOnly(transactionContext -> {
            final ApplicationEntity appEntity = entityHelper.getEntityByReference(appEntityRef, ApplicationEntity.class);
            checkIfAppIsValidAndValidateAccount(appEntity, accountEntityRef);
            final TierDao dao = (TierDao) transactionContext.getDao(TierEntity.class);
            final List<String> tierIdList;
            if (tierType != null) {
                tierIdList = dao.getAllTierIdsWithExclusions(getTierType(tierType),
                        appEntityRef, constructIdListFromObjectRefList(excludedTierRefList));
            } else {
                tierIdList = dao.getAllTierIdsWithExclusions(appEntityRef, constructIdListFromObjectRefList(excludedTierRefList));
            }
            final Collection<CommonModel.ObjectShortSummary> tierObjectSummaryList = new ArrayList<>();
            for (String tierId : tierIdList) {
                // Each id is resolved through get, using a reference under the request's current
                // account. An id that resolves to nothing is logged and skipped rather than
                // failing the whole call.
                Tier tier = get(createObjectRefFromTierId(tierId));
                if (tier != null) {
                    tierObjectSummaryList.add(getObjShortSummary(tier));
                } else {
                    logger.warn("Selected tier id not found:" + tierId);
                }
            }
            return tierObjectSummaryList;
        });
    }

    /**
     * Follows the same flow as the typed overload with a null type: an unfiltered id query, a
     * per-id lookup through get, and a warning for any id that does not resolve.
     */
    @Override
    public Collection<CommonModel.ObjectShortSummary> getAllTiersSummaryButExclusions(CommonModel.ObjectReference appRef,
                                                                                      List<CommonModel.ObjectReference> excludedTierRefList) {
        final EntityReference<UuidEntityId> appEntityRef = getApplicationEntityRef(appRef);
        final EntityReference<UuidEntityId> accountEntityRef = getAccountEntityRef(appRef.getAccountId());

        return entityStore.executeTransactionReadOnly(transactionContext -> {
            final ApplicationEntity appEntity = entityHelper.getEntityByReference(appEntityRef, ApplicationEntity.class);
            checkIfAppIsValidAndValidateAccount(appEntity, accountEntityRef);
            final TierDao dao = (TierDao) transactionContext.getDao(TierEntity.class);
            final List<String> tierIdList = dao.getAllTierIdsWithExclusions(appEntityRef, constructIdListFromObjectRefList(excludedTierRefList));
            final Collection<CommonModel.ObjectShortSummary> tierObjectSummaryList = new ArrayList<>();
            for (String tierId : tierIdList) {
                Tier tier = get(createObjectRefFromTierId(tierId));
                if (tier != null) {
                    tierObjectSummaryList.add(getObjShortSummary(tier));
                } else {
                    logger.warn("Selected tier id not found:" + tierId);
                }
            }
            return tierObjectSummaryList;
        });
    }


    @MdsRequestContext
    @Override
    public Tier getForNode(CommonModel.ObjectReference nodeRef) {
        // The node reference becomes a node entity reference. The tier is the related entity of
        // the tier-to-node relationship that holds this node on its right-hand side. A node with
        // no such relationship raises IllegalArgumentException rather than returning null.
        final UuidEntityId nodeId = EntityId.createEntityId(nodeRef.getId(), UuidEntityId.class);
        final UuidEntityId accountId = EntityId.createEntityId(nodeRef.getAccountId(), UuidEntityId.class);
        final EntityReference<UuidEntityId> rhsId = new EntityReference<>(nodeId, TopologyMetadata.NODE_ENTITY_TYPE_ID, accountId);

        Relationship<TierEntity, UuidEntityId> tierNodeRelationship = entityStore.executeTransactionReadOnly(transactionContext -> entityRelationshipHelper.getRelationship(
                TopologyMetadata.Tier_TierNodeRelationship_Node_ENTITY_RELATIONSHIP_ID, rhsId));
        if (tierNodeRelationship == null) {
            throw new IllegalArgumentException("No parent tier found for node: " + nodeRef.getId());
        }

        return TierEntityMapper.convert(tierNodeRelationship.getRelatedEntity());
    }

    @Override
    public Collection<Tier> getAllTierMatchingPredicate(final String entityPredicate) {
        final Collection<TierEntity> tierEntities = entityHelper.getEntitiesMatchingPredicate(TopologyMetadata.TIER_ENTITY_TYPE_ID,
                entityPredicate);
        return TierEntityMapper.toTiers(tierEntities);
    }

    /**
     * Maps the DTO enum to the model TierType by constant name. Enum.valueOf throws
     * IllegalArgumentException when the model enum has no constant with that name, so both enums
     * must share the names used.
     */
    private static String getTierType(Tier.TierType tierType) {
        return TierType.valueOf(tierType.toString()).toString();
    }

    /**
     * Returns true whenever it returns at all. Failures surface only as IllegalArgumentException,
     * and callers ignore the result.
     */
    private boolean checkIfAppIsValidAndValidateAccount(ApplicationEntity appEntity, EntityReference<UuidEntityId> accountEntityRef) {
        if (appEntity == null) {
            throw new IllegalArgumentException("Application not found");
        } else if (!appEntity.getAccountId().equals(accountEntityRef.getId())) {
            throw new IllegalArgumentException("Account specified in application reference is not consistent with application entity's account");
        }
        return true;
    }

    /**
     * Builds a tier reference from a bare id string returned by the DAO, adding the request's
     * current account and the tier type id.
     */
    private CommonModel.ObjectReference createObjectRefFromTierId(final String tierId) {
        // tier belongs to current account.
        return CommonModel.ObjectReference.newBuilder()
                .setId(tierId)
                .setAccountId(requestContextService.getCurrentAccountId())
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
                .build();
    }

    @MdsRequestContext
    @Override
    public Collection<Model.Tier> getAllForTag(CommonModel.Tag tag) {
        // Converts the DTO tag to the entity-store Tag and queries tiers by it through TierDao,
        // inside a read-only transaction.
        return entityStore.executeTransactionReadOnly(transactionContext -> {
            Tag entityTag =
            EntityMapper.convert(tag);
            final TierDao dao = (TierDao) transactionContext.getDao(TierEntity.class);
            final Collection<TierEntity> tiers = dao.getAllByTag(entityTag);
            return TierEntityMapper.toTiers(tiers);
        });
    }

    /**
     * Parses the reference's id and account id strings into UuidEntityId values and types the
     * result as an application reference.
     */
    private EntityReference<UuidEntityId> getApplicationEntityRef(final CommonModel.ObjectReference objectReference) {
        return new EntityReference<>(
                new UuidEntityId(objectReference.getId()),
                TopologyMetadata.APPLICATION_ENTITY_TYPE_ID,
                new UuidEntityId(objectReference.getAccountId()));
    }

    private EntityReference<UuidEntityId> getAccountEntityRef(final String accountIdString) {
        final UuidEntityId accountId = new UuidEntityId(accountIdString);
        // An account entity is scoped to itself, so the same id fills both the entity id and the
        // account field.
        return new EntityReference<>(accountId, AuthMetadata.Account_ENTITY_TYPE_ID, accountId);
    }

    private EntityReference<UuidEntityId> getTierEntityRef(final CommonModel.ObjectReference objectReference) {
        return getTierEntityRef(objectReference.getId(), objectReference.getAccountId());
    }

    /**
     * Both strings become UuidEntityId values, and the reference is typed with the tier entity
     * type id.
     */
    private EntityReference<UuidEntityId> getTierEntityRef(final String tierId, final String accountId) {
        return new EntityReference<>(new UuidEntityId(tierId),
                TopologyMetadata.TIER_ENTITY_TYPE_ID,
                new UuidEntityId(accountId));
    }

    /**
     * Shared by create and update, and run in this order: parent application reference present,
     * name not empty, parent reference account equal to the stored application's account, tier
     * account equal to that same account, type not UNKNOWN. For example, a stored app in account A
     * with a request parent reference naming B fails the third check even if the tier itself says
     * A.
     */
    private void validateTier(final Tier tier, final ApplicationEntity app) {
        if (!tier.hasParentApplicationReference()) {
            throw new IllegalArgumentException("Tier must have a parent application");
        }

        if (tier.getName().isEmpty()) {
            throw new IllegalArgumentException("Tier name must not be empty");
        }

        final String accountInApp = app.getAccountId().getIdString();
        if (!accountInApp.equals(tier.getParentApplicationReference().getAccountId())) {
            throw new IllegalArgumentException(
                    "Account specified in application reference is not consistent with application entity's account");
        }

        if (!tier.getObjectReference().getAccountId().equals(accountInApp)) {
            throw new IllegalArgumentException("Tier should be in the same account as the application");
        }

        if (tier.getType() == Tier.TierType.UNKNOWN) {
            throw new IllegalArgumentException("Tier must have a known type");
        }
    }

    /**
     * Adds to the shared checks that the stored tier belongs to this application and account. It
     * also requires the request's parent application id to match the stored one, so an update
     * cannot move a tier to another application.
     */
    private void validateTierForUpdate(Tier tier, TierEntity currentTier, final ApplicationEntity app) {
        validateTier(tier, app);

        if (!currentTier.getApplicationId().equals(app.getId())) {
            throw new IllegalArgumentException("Request application id not consistent with tier");
        }

        if (!currentTier.getAccountId().getIdString().equals(tier.getObjectReference().getAccountId())) {
            throw new IllegalArgumentException("Request account id not consistent with tier");
        }

        if (!tier.getParentApplicationReference().getId().equals(currentTier.getApplicationId().getIdString())) {
            throw new IllegalArgumentException("Tier parent application is not allowd to be updated");
        }
    }

    /**
     * Create also requires a non-empty tier id, because the entity is stored under the id given in
     * the request.
     */
    private void validateTierForCreate(final Tier tier, final ApplicationEntity app) {
        validateTier(tier, app);

        if (tier.getObjectReference().getId().isEmpty()) {
            throw new IllegalArgumentException("Tier must have Id for create API, IDs are set on the client");
        }
    }
}
