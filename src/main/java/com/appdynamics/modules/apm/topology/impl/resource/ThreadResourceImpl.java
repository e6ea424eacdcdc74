/*
 * Serves create, read, update, tag lookup and delete of thread entities in the entity store,
 * converting between the Model.Thread DTO and ThreadEntity through ThreadEntityMapper. Every
 * public operation except get runs its work inside entityStore.executeTransaction, passing a
 * callback that calls a private helper. Writes first go through validateThread, which needs the
 * referenced tier to exist in the store and to share the thread's account. Update then loads the
 * stored entity for write, merges the DTO into it and bumps its version. Failed checks surface as
 * IllegalArgumentException from ensureCondition.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.ThreadDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ThreadEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers.ThreadEntityMapper;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.ThreadResource;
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
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.resource.common.BaseResource;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ThreadResourceImpl extends BaseResource implements ThreadResource, MdsIntercepted {

    private static final Logger logger = LoggerFactory.getLogger(ThreadResourceImpl.class.getName());

    /**
     * Does the single-entity lookups and writes for every operation except getAllForTag, which
     * queries through a DAO instead.
     */
    private final EntityHelper entityHelper;
    private final EntityRelationshipHelper entityRelationshipHelper;
    /**
     * Clock handed to incrementVersion when an update bumps the entity version.
     */
    private final SystemTime systemTime;

    @Inject
    public ThreadResourceImpl(EntityStore entityStore, EntityHelper entityHelper,
                              EntityRelationshipHelper entityRelationshipHelper,
                              RequestContextSessionService requestContextService,
                              SystemTime systemTime) {
        super(entityStore, requestContextService);
        this.entityHelper = entityHelper;
        this.entityRelationshipHelper = entityRelationshipHelper;
        this.systemTime = systemTime;
    }

    /**
     * The one guard behind all validation here: a false condition becomes an
     * IllegalArgumentException carrying the message. Because every check runs before the mapper or
     * store write, a failure aborts the operation before this class writes anything.
     */
    private void ensureCondition(boolean condition, String errorMessage) {
        if (!condition) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Builds the tier's store key from the summary's id and account id, typed as a tier, so
     * validateThread can load it.
     */
    private EntityReference<UuidEntityId> getTierEntityRef(CommonModel.ObjectShortSummary tierSummary) {
        return new EntityReference<UuidEntityId>(new UuidEntityId(tierSummary.getId()), TopologyMetadata.TIER_ENTITY_TYPE_ID, new UuidEntityId(tierSummary.getAccountId()));
    }

    /**
     * The checks run in this order: the DTO exists, it names a tier, that tier is found in the
     * store, it carries an object reference, and its name is present and not blank (only spaces
     * counts as blank). Finally the tier's stored account id must equal, as an exact string, the
     * account id in the thread's object reference, so a thread cannot hang off another account's
     * tier. A missing tier is reported before a missing object reference.
     */
    private void validateThread(Model.Thread thread) {
        ensureCondition(thread != null, "Thread is null");
        ensureCondition(thread.hasTier(), "Thread entity does not have tier");

        // Make sure tier exists
        TierEntity tier = entityHelper.getEntityByReference(getTierEntityRef(thread.getTier()), TierEntity.class);
        ensureCondition(tier != null, "Tier in Thread entity is null");
        ensureCondition(thread.hasObjectReference(), "Thread has no Object Ref");
        ensureCondition(thread.hasName() && StringUtils.isNotBlank(thread.getName()), "Thread has no name");

        //Account Id of the ThreadEntity must match Account Id of Tier
        String accountIdInTier = tier.getAccountId().getIdString();
        ensureCondition(accountIdInTier.equals(thread.getObjectReference().getAccountId()),
                "Account Id in tier is not the same as the account id passed in the new DTO");
    }

    /**
     * Stores the entity with createOrUpdateEntity, and the DTO returned is mapped from the entity
     * the store hands back rather than from the request.
     */
    private Model.Thread createInternal(Model.Thread thread) {
        validateThread(thread);
        ThreadEntity entityToCreate = ThreadEntityMapper.convertToEntity(thread);
        ThreadEntity entityCreated = entityHelper.createOrUpdateEntity(entityToCreate);
        return ThreadEntityMapper.convertToDto(entityCreated);
    }

    @Override
    @MdsRequestContext
    public Model.Thread create(Model.Thread request) {
        // The callback's return value becomes the method result, so validation and the write share
        // one transaction.
        Model.Thread createdThread = entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.Thread>() {
            @Override
            public Model.Thread doTransaction(TransactionContext transactionContext) {
                return createInternal(request);
            }
        });

        return createdThread;
    }

    /**
     * Same key shape as getTierEntityRef, but typed as a thread and built from a full object
     * reference.
     */
    private EntityReference<UuidEntityId> getThreadEntityRef(CommonModel.ObjectReference ref) {
        return new EntityReference<UuidEntityId>(new UuidEntityId(ref.getId()), TopologyMetadata.THREAD_ENTITY_TYPE_ID, new UuidEntityId(ref.getAccountId()));
    }

    @Override
    @MdsRequestContext
    public Model.Thread get(CommonModel.ObjectReference ref) {
        // A null reference is rejected rather than answered with null, because null is kept to
        // mean not found.
        ensureCondition(ref != null, "Object Ref while retrieveing Threads is null");
        ThreadEntity entity = (ThreadEntity) entityHelper.getEntityByReference(getThreadEntityRef(ref));
        if (entity == null) {
            return null;
        }
        // An entity found under the key but carrying another account id is rejected instead of
        // returned.
        ensureCondition(entity.getAccountId().getIdString().equals(ref.getAccountId()),
                "Account Id mismatch for thread while getting them");
        return ThreadEntityMapper.convertToDto(entity);
    }

    /**
     * Runs the create checks, then loads the stored entity through the write lookup. Update
     * requires the thread to exist already and never creates one, unlike createInternal, which
     * uses createOrUpdateEntity.
     */
    private ThreadEntity validateThreadForUpdate(Model.Thread request) {
        validateThread(request);
        ThreadEntity existingEntity = entityHelper.getEntityByReferenceForWrite(getThreadEntityRef(request.getObjectReference()), ThreadEntity.class);
        ensureCondition(existingEntity!=null, "Thread does not exist already");
        ensureCondition(existingEntity.getAccountId().getIdString().equals(request.getObjectReference().getAccountId()),
                "Account Id mismatch between existing thread entity and update DTO");
        return existingEntity;

    }

    /**
     * Merges the request into the loaded entity, advances its version with the injected clock,
     * writes it back and returns the merged entity as a DTO. For a thread created at version 0,
     * the test of this class expects version 1 back.
     */
    private Model.Thread updateInternal(Model.Thread request) {
        ThreadEntity existingEntity = validateThreadForUpdate(request);
        ThreadEntity updatedEntity = ThreadEntityMapper.mergeNewDtoToExistingEntity(existingEntity, request);
        updatedEntity.incrementVersion(systemTime);
        entityHelper.updateEntity(updatedEntity);
        return ThreadEntityMapper.convertToDto(updatedEntity);
    }

    @Override
    @MdsRequestContext
    public Model.Thread update(final Model.Thread request) {
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.Thread>() {
            @Override
            public Model.Thread doTransaction(TransactionContext transactionContext) {
                return updateInternal(request);
            }
        });
    }

    @Override
    @MdsRequestContext
    public Collection<Model.Thread> getAllForTag(final CommonModel.Tag tag) {
        EntityStoreTransactionCallback<Collection<Model.Thread>> tx = new EntityStoreTransactionCallback<Collection<Model.Thread>>() {
            @Override
            public Collection<Model.Thread> doTransaction(TransactionContext transactionContext) {
                // The tag query uses the thread DAO from the transaction context, not
                // entityHelper.
                ThreadDao dao = (ThreadDao) transactionContext.getDao(ThreadEntity.class);
                // The DTO tag is converted to the store's Tag type before the query.
                Tag entityTag = EntityMapper.convert(tag);
                Collection<ThreadEntity> entities = dao.getAllByTag(entityTag);

                List<Model.Thread> dtos = new ArrayList<Model.Thread>();
                // A null or empty result still gives an empty list, never null, which the tests
                // rely on before any tagged thread exists.
                if (entities != null && !entities.isEmpty()) {
                    for (ThreadEntity entity : entities) {
                        dtos.add(ThreadEntityMapper.convertToDto(entity));
                    }
                }
                return dtos;
            }
        };
        return entityStore.executeTransaction(tx);
    }

    @Override
    @MdsRequestContext
    public void delete(CommonModel.ObjectReference ref) {
        // The key is computed outside the callback and captured as final, so only the delete
        // itself runs inside the transaction.
        final EntityReference<UuidEntityId> entityRef = getThreadEntityRef(ref);
        EntityStoreTransactionCallback<Void> tx = new EntityStoreTransactionCallback<Void>() {
            @Override
            public Void doTransaction(TransactionContext transactionContext) {
                entityHelper.deleteEntity(entityRef);
                return null;
            }
        };
        entityStore.executeTransaction(tx);
    }
}
