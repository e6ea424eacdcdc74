/*
 * Creates, reads, updates, lists by tag and deletes backend entities in the entity store,
 * converting between the Model.Backend DTO and BackendEntity through BackendEntityMapper. Create,
 * update, tag listing and delete run inside entity store transaction callbacks, while get reads
 * outside one. Create looks up the owning application, checks that account ids agree, stores the
 * entity and then records a backend-to-application relationship. Delete removes the entity and
 * then clears those relationship rows. Failed checks throw IllegalArgumentException through
 * ensureCondition, and lookups key entities by the DTO's id and account id together with a fixed
 * entity type id.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.BackendApplicationEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.BackendDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendApplicationEntityRelationshipItem;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers.BackendEntityMapper;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.BackendResource;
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

/**
 * Implements Backend resource services
 */
@Singleton
public class BackendResourceImpl extends BaseResource implements BackendResource, MdsIntercepted {
    private static final Logger logger = LoggerFactory.getLogger(BackendResourceImpl.class.getName());

    private final EntityHelper entityHelper;
    private final EntityRelationshipHelper entityRelationshipHelper;
    /**
     * Passed to incrementVersion in updateInternal to stamp the new version with the current time.
     */
    private final SystemTime systemTime;

    @Inject
    public BackendResourceImpl(EntityStore entityStore, EntityHelper entityHelper, EntityRelationshipHelper entityRelationshipHelper, RequestContextSessionService requestContextService, SystemTime systemTime) {
        super(entityStore, requestContextService);
        this.entityHelper = entityHelper;
        this.entityRelationshipHelper =entityRelationshipHelper;
        this.systemTime = systemTime;
    }

    /**
     * Runs createInternal inside one entity store transaction. The callback's TransactionContext
     * is handed over so the relationship DAO comes from the same transaction as the entity write.
     */
    @MdsRequestContext
    @Override
    public Model.Backend create(final Model.Backend backend) {
        final Model.Backend createdBackend = entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.Backend>() {
            @Override
            public Model.Backend doTransaction(TransactionContext transactionContext) {
                return createInternal(backend, transactionContext);
            }
        });

        return createdBackend;
    }

    /**
     * Key for the owning application: the summary's id and account id wrapped as UuidEntityId,
     * with the application entity type id.
     */
    private EntityReference<UuidEntityId> getApplicationEntityReference(CommonModel.ObjectShortSummary appSummary) {
        return new EntityReference<>(new UuidEntityId(appSummary.getId()),
                TopologyMetadata.APPLICATION_ENTITY_TYPE_ID,
                new UuidEntityId(appSummary.getAccountId()));
    }

    /**
     * The application is resolved first because both validation and the new entity's application
     * id need the stored ApplicationEntity. A missing application on the DTO, or no stored
     * application, throws IllegalArgumentException before anything is written.
     */
    private Model.Backend createInternal(Model.Backend backend, TransactionContext mutableEntityStore) {
        if(!backend.hasApplication()) {
            String message = "Create Backend called with no application in the Aip Dto";
            logger.warn(message);
            throw new IllegalArgumentException(message);
        }

        // A null result means no stored application matches the reference; it is rejected just
        // below.
        ApplicationEntity app = entityHelper.getEntityByReference(getApplicationEntityReference(backend.getApplication()), ApplicationEntity.class);

        if (app == null) {
            String message = "App with id: " + backend.getApplication().getId() + " not found";
            logger.warn(message);
            throw new IllegalArgumentException(message);
        }

        // Validation runs before conversion so a request with mismatched account ids or a blank id
        // never reaches the store.
        validateBackendForCreate(backend, app);

        // The entity takes its application id from the stored application, not from the DTO's
        // summary.
        BackendEntity backendEntity = BackendEntityMapper.convertToEntity(backend, app.getId());

        //create backend entity
        backendEntity = entityHelper.createOrUpdateEntity(backendEntity);

        //connect backend to app
        BackendApplicationEntityRelationshipItem backendApplicationEntityRelationShipItem =
                new BackendApplicationEntityRelationshipItem(backendEntity.getId(), app.getId(), app.getAccountId());

        // The relationship row pairs the id of the entity returned by createOrUpdateEntity with
        // the application's id and account, so it must be built after the entity is stored. Its
        // DAO comes from the transaction context.
        BackendApplicationEntityRelationshipDao dao = mutableEntityStore.getDao(BackendApplicationEntityRelationshipItem.class);

        dao.create(backendApplicationEntityRelationShipItem);

        // Returns a DTO built from the stored entity rather than echoing the request.
        return BackendEntityMapper.convertToDTO(backendEntity);
    }

    /**
     * Adds the create-only rule that the backend reference carries an id; StringUtils.isNotBlank
     * rejects null, empty and whitespace-only ids.
     */
    private void validateBackendForCreate(Model.Backend backend, ApplicationEntity app) {
        validateBackend(backend, app);
        ensureCondition(StringUtils.isNotBlank(backend.getObjectReference().getId()), "Backend has no id");
    }

    /**
     * All three account ids must agree: the stored application's account id string must equal both
     * the backend reference's account id and the account id in the backend's application summary.
     * For example, an application in account A with a backend reference in account B fails at the
     * first account comparison.
     */
    private void validateBackend(Model.Backend backend, ApplicationEntity app) {
        //Ensure all backendEntity have the same account id
        ensureCondition(backend != null, "Backend is null");
        ensureCondition(backend.hasObjectReference(), "Backend does not have Object ref");
        ensureCondition(backend.hasApplication(), "Backend does not have application");
        String accountIdInApp = app.getAccountId().getIdString();
        ensureCondition(accountIdInApp.equals(backend.getObjectReference().getAccountId()) , "Backend does not have the same account Id as the account Id in the app");
        ensureCondition(accountIdInApp.equals(backend.getApplication().getAccountId()) , "App in the Backend does not have the same account Id");
    }

    /**
     * Shared guard for every validation here: throws IllegalArgumentException with the given
     * message when the condition is false, and otherwise does nothing.
     */
    private void ensureCondition(boolean condition, String errorMessage) {
        if(!condition) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Returns null when no backend matches the reference. Otherwise the stored entity's account
     * must equal the requested account before it is converted to a DTO.
     */
    @MdsRequestContext
    @Override
    public Model.Backend get(CommonModel.ObjectReference reference) {
        //The account id of the stored entity must be equal to the one in the passed in reference
        EntityReference ref = getBackendEntityReference(reference);
        BackendEntity entity = entityHelper.getEntityByReference(ref);
        if (entity == null) {
            return null;
        }
        // Account ids are compared as strings; a mismatch throws instead of returning the entity.
        ensureCondition(entity.getAccountId().getIdString().equals(ref.getAccountId().getIdString()), "Account id in entity is not the same as the one in the passed in DTO");
        return BackendEntityMapper.convertToDTO(entity);
    }

    /**
     * Key for a backend: the reference's id and account id with the backend entity type id. The
     * reference's own type field is not read.
     */
    private EntityReference<UuidEntityId> getBackendEntityReference(CommonModel.ObjectReference ref) {
        return new EntityReference<>(new UuidEntityId(ref.getId()), TopologyMetadata.BACKEND_ENTITY_TYPE_ID, new UuidEntityId(ref.getAccountId()));
    }

    /**
     * Builds the backend reference from the DTO before the transaction starts, then runs
     * updateInternal inside it and returns its DTO.
     */
    @MdsRequestContext
    @Override
    public Model.Backend update(final Model.Backend backend) {
        final EntityReference<UuidEntityId> reference = getBackendEntityReference(backend.getObjectReference());
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.Backend>() {
            @Override
            public Model.Backend doTransaction(TransactionContext transactionContext) {
                return updateInternal(backend, reference);
            }
        });
    }

    /**
     * On top of the shared account checks, the stored backend must already belong to the looked-up
     * application and to the DTO's account. This is checked both against the application entity's
     * id and against the DTO's id strings, so an update cannot move a backend to another
     * application or account.
     */
    private void validateBackendForUpdate(Model.Backend backend, BackendEntity backendEntity, ApplicationEntity applicationEntity) {
        validateBackend(backend, applicationEntity);
        ensureCondition(backendEntity.getApplicationId().equals(applicationEntity.getId()), "Existing entity does not have the same app as the app in the new DTO");
        ensureCondition(backendEntity.getAccountId().getIdString().equals(backend.getObjectReference().getAccountId()), "Existing backend entity does not have the same account as the account in the new passed DTO");
        ensureCondition(backendEntity.getApplicationId().getIdString().equals(backend.getApplication().getId()), "Existing backend entity does not have the same application as the application in the new passed in DTO");
    }

    /**
     * Loads the application and then the backend for write, validates, merges the DTO into the
     * stored entity, raises its version and saves it. A missing application or backend throws
     * IllegalArgumentException before anything is changed.
     */
    private Model.Backend updateInternal(Model.Backend backend, EntityReference<UuidEntityId> reference) {
        //Ensure all backendEntity have the same account id and have application
        ApplicationEntity applicationEntity = entityHelper.getEntityByReference(getApplicationEntityReference(backend.getApplication()));
        ensureCondition(applicationEntity != null, "Application does not exist");
        BackendEntity entity = entityHelper.getEntityByReferenceForWrite(getBackendEntityReference(backend.getObjectReference()), BackendEntity.class);
        ensureCondition(entity != null, "Existing backend entity does not exist");
        validateBackendForUpdate(backend, entity, applicationEntity);

        BackendEntity updatedEntity = BackendEntityMapper.mergeNewDtoToExistingEntity(backend, entity);
        // The version is raised before updateEntity so that both the saved entity and the returned
        // DTO carry the new version.
        updatedEntity.incrementVersion(systemTime);
        entityHelper.updateEntity(updatedEntity);
        return BackendEntityMapper.convertToDTO(updatedEntity);
    }

    /**
     * Reads through the transaction's BackendDao after converting the tag DTO to the entity store
     * Tag. Returns a new list, which is empty when no backend has the tag.
     */
    @MdsRequestContext
    @Override
    public Collection<Model.Backend> getAllForTag(final CommonModel.Tag tag) {
        EntityStoreTransactionCallback<Collection<Model.Backend>> tx = new EntityStoreTransactionCallback<Collection<Model.Backend>>() {
            @Override
            public Collection<Model.Backend> doTransaction(TransactionContext entityStore) {
                BackendDao backendDao = entityStore.getDao(BackendEntity.class);
                Tag entityTag = EntityMapper.convert(tag);
                Collection<BackendEntity> entities = backendDao.getAllByTag(entityTag);
                List<Model.Backend> backendList = new ArrayList<>();

                if(!entities.isEmpty()) {

                    for(BackendEntity entity : entities) {
                        backendList.add(BackendEntityMapper.convertToDTO(entity));
                    }
                }

                return backendList;
            }
        };

        return entityStore.executeTransaction(tx);
    }

    /**
     * Deletes the backend and its relationship rows in one transaction, with the reference built
     * once from the given id and account id.
     */
    @MdsRequestContext
    @Override
    public void delete(CommonModel.ObjectReference reference) {
        final EntityReference<UuidEntityId> entityReference = getBackendEntityReference(reference);
        EntityStoreTransactionCallback<Void> tx = new EntityStoreTransactionCallback<Void>() {
            @Override
            public Void doTransaction(TransactionContext entityStore) {
                entityHelper.deleteEntity(entityReference);
                //Remove any relationship
                BackendApplicationEntityRelationshipDao dao =entityStore.getDao(BackendApplicationEntityRelationshipItem.class);
                // Clears relationship rows keyed by this backend, which create placed first in
                // each relationship item.
                dao.clearLhsRelatedEntities(entityReference);
                return null;
            }
        };
        entityStore.executeTransaction(tx);
    }
}
