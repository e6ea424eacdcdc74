/*
 * Creates, reads, updates, deletes and lists applications in the entity store, mapping between
 * Model.Application DTOs and ApplicationEntity through ApplicationEntityMapper. Writes run inside
 * executeTransaction callbacks and listings inside read-only transactions. Single reads skip
 * transactions and look up the ApplicationEntity id cache; lookups by name first resolve the name
 * to a reference through the natural-key cache. Reads by id check READ permission unless the
 * request runs in root context. createInternal and updateInternal expect to be called inside a
 * transaction opened by their public wrappers.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.ApplicationDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.ApplicationTierEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEumProperties;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationTierEntityRelationshipItem;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers.ApplicationEntityMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers.ApplicationEumPropertiesMapper;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.ApplicationResource;
import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.helpers.EntityRelationshipHelper;
import com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache.CacheRepository;
import com.appdynamics.platform.services.entitystore.mappers.EntityMapper;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.appdynamics.platform.services.resource.common.BaseResource;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link ApplicationResource}
 */
@Singleton
public class ApplicationResourceImpl extends BaseResource implements
        ApplicationResource, MdsIntercepted {

    /**
     * Used only to trace cache reads at debug level.
     */
    private static final Logger logger = LoggerFactory
            .getLogger(ApplicationResourceImpl.class);

    private final EntityHelper entityHelper;
    private final EntityRelationshipHelper relationshipHelper;
    /**
     * Supplies the creation and modification times in createInternal and drives the version
     * increment in updateInternal.
     */
    private final SystemTime systemTime;
    /**
     * Provides the id cache and the natural-key cache for ApplicationEntity; when the needed cache
     * is absent, both get methods return null rather than reading the store.
     */
    private final CacheRepository cacheRepository;
    /**
     * Consulted by validateRead to check READ permission on an application id.
     */
    private final IdentityAccessClient identityAccessClient;

    /**
     * Constructor.
     * 
     * @param entityStore entity store
     * @param entityHelper entity helper
     * @param relationshipHelper relationship helper
     * @param requestContextService context info from a request
     * @param cacheRepository used to access ApplicationEntity cache by id
     * @param identityAccessClient used to check permission for applications
     * @param systemTime source of the current time
     */
    @Inject
    public ApplicationResourceImpl(EntityStore entityStore, EntityHelper entityHelper,
            EntityRelationshipHelper relationshipHelper,
            RequestContextSessionService requestContextService,
            CacheRepository cacheRepository,
            IdentityAccessClient identityAccessClient,
            SystemTime systemTime) {
        // The base class keeps entityStore and requestContextService, which the methods below use
        // as inherited fields.
        super(entityStore, requestContextService);
        this.entityHelper = entityHelper;
        this.relationshipHelper = relationshipHelper;
        this.cacheRepository = cacheRepository;
        this.identityAccessClient = identityAccessClient;
        this.systemTime = systemTime;
    }

    /**
     * Internal method to create an application. Must be executed within a
     * transaction context
     *
     * @param application data transfer object that has been converted from protobuf
     * @param entityStore transaction context used to access DAOs
     * @return the created application, converted back into a data transfer object
     */
    protected Model.Application createInternal(Model.Application application, TransactionContext entityStore) {
        // Validation runs before any id is generated, so an empty name or an empty EUM app name
        // fails with IllegalArgumentException before the store is touched.
        validateApplicationForCreate(application);
        // Only the account id is read from the caller's reference; the new application's own id
        // comes from generateNewAppReference.
        UuidEntityId accountId = UuidEntityId.createEntityId(
                application.getObjectReference().getAccountId(), UuidEntityId.class);
        CommonModel.ObjectReference appRef = generateNewAppReference(accountId);
        ApplicationDao applicationDao = entityStore.getDao(ApplicationEntity.class);
        ApplicationEntity entity = ApplicationEntityMapper.convert(appRef,
                application);
        // One timestamp and one principal fill both the created and the modified fields, so a new
        // application starts with them equal.
        final long currentTime = systemTime.getSystemTime();
        final UuidEntityId currentUserId =
                EntityId.createEntityId(requestContextService.getCurrentPrincipalId(), UuidEntityId.class);
        entity.setCreatedOn(currentTime);
        entity.setModifiedOn(currentTime);
        entity.setCreatedBy(currentUserId);
        entity.setModifiedBy(currentUserId);

        // EUM properties are keyed by the new entity's id and account; when the request carries
        // none, null is set on the entity.
        ApplicationEumProperties eumProperties = null;
        if (application.hasEumProperties()) {
            eumProperties = ApplicationEumPropertiesMapper.convert(
                    entity.getId(), accountId, application.getEumProperties());
        }
        entity.setEumProperties(eumProperties);
        // The returned entity replaces the local one, and that returned entity is what gets
        // converted back to a DTO.
        entity = entityHelper.createOrUpdateEntity(entity);

        return ApplicationEntityMapper.convert(entity);
    }
    
    @Override
    @MdsRequestContext
    public Model.Application create(final Model.Application application) {

        // The callback parameter is named entityStore and shadows the inherited field, so
        // createInternal receives the transaction context, not the store.
        Model.Application newApp = entityStore
                .executeTransaction(new EntityStoreTransactionCallback<Model.Application>() {
                    @Override
                    public Model.Application doTransaction(TransactionContext entityStore) {
                        return createInternal(application, entityStore);
                    }
                });

        return newApp;
    }

    @Override
    @MdsRequestContext
    public Model.Application get(CommonModel.ObjectReference applicationObjectRef) {
        // Builds an application-typed reference from the DTO's id and account id, then reuses the
        // private lookup and its permission check.
        EntityReference<UuidEntityId> appRef =
                new EntityReference<UuidEntityId>(new UuidEntityId(
                        applicationObjectRef.getId()),
                        TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, new UuidEntityId(
                        applicationObjectRef.getAccountId()));
        
        return get(appRef);
    }
    
    /**
     * The permission check runs before the cache lookup, so a caller without READ gets an
     * exception even for an id that does not exist. The result is null both when no id cache is
     * registered and when the cache has no entry.
     */
    private Model.Application get(EntityReference<UuidEntityId> appRef) {
        validateRead(appRef.getId().getIdString());
        ApplicationEntity applicationEntity = null;
        
        Optional<? extends StoreBackedCache<EntityReference<?>, ? extends
                Entity<?, ?>>> idCacheOptional = cacheRepository
                .getIdCache(ApplicationEntity.class);
        
        if (idCacheOptional.isPresent()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Retrieving application with id {} from cache",
                        appRef.getId());
            }
            // The repository hands back a cache of generic entities, so the hit is cast to
            // ApplicationEntity.
            applicationEntity = (ApplicationEntity) idCacheOptional
                    .get().get(appRef);
        }
        
        if (applicationEntity == null) {
            // Application does not exist
            return null;
        }
        return ApplicationEntityMapper.convert(applicationEntity);
    }
    
    @Override
    @MdsRequestContext
    public Model.Application get(CommonModel.NameNaturalReference nameRef) {
        
        // The natural key combines the scoped reference's id, used as the account id, with the
        // application name.
        EntityNaturalReference<AccountAndNameNaturalKey> appNaturalRef =
                getNaturalReference(nameRef);

        Optional<? extends StoreBackedCache<EntityNaturalReference<?>,
                EntityReference<?>>> naturalKeyCache = cacheRepository
                .getNaturalKeyCache(ApplicationEntity.class);
        
        // A name hit is turned into an entity reference and passed to the private get, so the
        // permission check applies only once the name has resolved; a name with no entry returns
        // null without any check.
        if (naturalKeyCache != null && naturalKeyCache.isPresent()) {
            EntityReference<UuidEntityId> entityReference = (EntityReference<UuidEntityId>) naturalKeyCache
                    .get().get(appNaturalRef);
            if (entityReference == null) {
                // Application does not exist. 
                return null;
            }
            return get(entityReference);
        }
        
        // With no natural-key cache available, a name lookup yields null.
        return null;
    }

    /**
     * Internally update the application in the entity store. Function must be
     * wrapped inside of a transaction context
     *
     * @param application application object returned from protobuf converted into DTO
     * @return updated ApplicationEntity, converted back into DTO
     */
    protected Model.Application updateInternal(Model.Application application) {
        // Runs through entityHelper inside the wrapper's transaction; the reference type is fixed
        // to the application type whatever type the DTO carries.
        EntityReference<UuidEntityId> appEntityRef = getAppEntityRef(application.getObjectReference());
        
        // The current entity is read for write; a missing application fails with
        // IllegalArgumentException before validation.
        ApplicationEntity currentEntity = entityHelper.getEntityByReferenceForWrite(appEntityRef, ApplicationEntity.class);
        if (currentEntity == null) {
            throw new IllegalArgumentException("Application not found");
        }
        // Validation runs after the load because it compares the request's account id with the
        // stored entity's; for example, a request naming account A for an entity stored under
        // account B is rejected.
        validateApplicationForUpdate(application, currentEntity);
        final UuidEntityId currentUserId =
                EntityId.createEntityId(
                        requestContextService.getCurrentPrincipalId(),
                        UuidEntityId.class);
        
        // The DTO is merged over the stored entity; the modifier and the version, stamped from
        // systemTime, are then set on the merged result before it is written.
        ApplicationEntity updatedEntity = ApplicationEntityMapper.merge(
                application, currentEntity);

        updatedEntity.setModifiedBy(currentUserId);
        updatedEntity.incrementVersion(systemTime);
        entityHelper.updateEntity(updatedEntity);

        return ApplicationEntityMapper.convert(updatedEntity);
    }

    @Override
    @MdsRequestContext
    public Model.Application update(final Model.Application application) {
        Model.Application updatedApp = entityStore
                .executeTransaction(new EntityStoreTransactionCallback<Model.Application>() {
                    @Override
                    public Model.Application doTransaction(TransactionContext entityStore) {
                        return updateInternal(application);
                    }
                });

        return updatedApp;
    }

    @Override
    @MdsRequestContext
    public void delete(final CommonModel.ObjectReference applicationRef) {
        // All three removals run in one transaction callback. Tier relationships go through their
        // dedicated DAO and memory-pool relationships through the generic helper keyed by
        // relationship id, and only then is the application entity deleted.
        EntityStoreTransactionCallback<Void> tx = new EntityStoreTransactionCallback<Void>() {
            @Override
            public Void doTransaction(TransactionContext entityStore) {
                EntityReference<UuidEntityId> appRef = getAppEntityRef(applicationRef);
                
                // Clear the application's relationships before deleting the application itself
                ApplicationTierEntityRelationshipDao dao = entityStore.getDao(
                        ApplicationTierEntityRelationshipItem.class);
                dao.clearLhsRelatedEntities(appRef);
                
                relationshipHelper.clearLhsRelatedEntities(appRef,
                        TopologyMetadata.APP_MEMORY_POOL_RELATIONSHIP_ID);
                entityHelper.deleteEntity(appRef);
                return null;
            }
        };

        entityStore.executeTransaction(tx);
    }

    @Override
    @MdsRequestContext
    public Collection<Model.Application> getAll() {
        // Converts every stored application in DAO order into a list presized to the entity count;
        // no permission filtering is applied here.
        EntityStoreTransactionCallback<Collection<Model.Application>> tx =
                new EntityStoreTransactionCallback<Collection<Model.Application>>() {
                    @Override
                    public Collection<Model.Application> doTransaction(TransactionContext entityStore) {
                        ApplicationDao dao = entityStore.getDao(ApplicationEntity.class);
                        Collection<ApplicationEntity> entities = dao.getAll();
                        List<Model.Application> result = new ArrayList<Model.Application>(entities.size());
                        for (ApplicationEntity app : entities) {
                            Model.Application dto = ApplicationEntityMapper.convert(app);
                            result.add(dto);
                        }
                        return result;
                    }
                };
        return entityStore.executeTransactionReadOnly(tx);
    }

    /**
     * get all active apm applications. Applications whose name starts with one of
     * {@link com.appdynamics.modules.apm.topology.model.TopologyMetadata#HIDDEN_APPLICATION_NAMES} are excluded.
     *
     * @return the active apm applications
     */
    @Override
    @MdsRequestContext
    public Collection<Model.Application> getAllActiveApmApplications() {
        // Active entities are converted inside a read-only transaction, and the APM and
        // hidden-name filtering then runs in memory on the returned DTOs.
        EntityStoreTransactionCallback<Collection<Model.Application>> tx =
                new EntityStoreTransactionCallback<Collection<Model.Application>>() {
                    @Override
                    public Collection<Model.Application> doTransaction(TransactionContext entityStore) {
                        ApplicationDao dao = entityStore.getDao(ApplicationEntity.class);
                        Collection<ApplicationEntity> entities = dao.getAllActive();
                        List<Model.Application> result = new ArrayList<>(entities.size());
                        for (ApplicationEntity app : entities) {
                            Model.Application dto = ApplicationEntityMapper.convert(app);
                            result.add(dto);
                        }
                        return result;
                    }
                };
        Collection<Model.Application> allApplications = entityStore.executeTransactionReadOnly(tx);
        Collection<Model.Application> allActiveApmApplications = new ArrayList<>();

        for (Model.Application application : allApplications) {
            Model.Application.ApplicationType type = application.getType();
            // A null type counts as APM; any non-APM type is skipped.
            boolean isApm = (type == null ? true : Model.Application.ApplicationType.APM.equals(type));
            if (isApm) {
                // applications with a reserved name prefix are not reported as active apm applications
                String applicationName = application.getName();
                boolean isHidden = false;
                // Prefix match: for a hidden name H, both H itself and any name starting with H
                // are left out, and the loop stops at the first matching prefix.
                for (String hiddenApplicationName : TopologyMetadata.HIDDEN_APPLICATION_NAMES) {
                    if (applicationName.startsWith(hiddenApplicationName)) {
                        isHidden = true;
                        break;
                    }
                }
                if (isHidden == false) {
                    allActiveApmApplications.add(application);
                }
            }
        }
        return allActiveApmApplications;
    }

    @Override
    @MdsRequestContext
    public Collection<Model.Application> getAllForTag(final CommonModel.Tag tag) {
        EntityStoreTransactionCallback<Collection<Model.Application>> tx =
                new EntityStoreTransactionCallback<Collection<Model.Application>>() {
                    @Override
                    public Collection<Model.Application> doTransaction(TransactionContext entityStore) {
                        ApplicationDao dao = entityStore.getDao(ApplicationEntity.class);
                        // The DTO tag is converted to the entity-store Tag before the DAO query.
                        Tag entityTag = EntityMapper.convert(tag);
                        Collection<ApplicationEntity> entities = dao.getAllByTag(entityTag);
                        List<Model.Application> result = new ArrayList<Model.Application>(entities.size());
                        for (ApplicationEntity app : entities) {
                            Model.Application dto = ApplicationEntityMapper.convert(app);
                            result.add(dto);
                        }
                        return result;
                    }
                };
        return entityStore.executeTransactionReadOnly(tx);
    }

    /**
     * Only the EUM app name is checked; any other EUM field passes unchecked.
     */
    private void validateEumProperties(Model.ApplicationEumProperties properties) {
        if (properties.getEumAppName().isEmpty()) {
            throw new IllegalArgumentException("Eum app name cannot be empty");
        }
    }

    /**
     * validate application object, make sure that name is present and verify eum properties if they exist
     * @param application an application object that got converted from protobuf
     */
    private void validateApplication(Model.Application application) {
        // isEmpty also rejects an unset protobuf name, because an unset string field reads as the
        // empty string.
        if (application.getName().isEmpty()) {
            throw new IllegalArgumentException("Application name must not be empty");
        }
        if (application.hasEumProperties()) {
            validateEumProperties(application.getEumProperties());
        }
    }

    /**
     * validate application for create, making sure that name is present
     * @param application new application object
     */
    private void validateApplicationForCreate(Model.Application application) {
        validateApplication(application);
        if (application.hasObjectReference()) {
        }
    }

    /**
     * Runs the shared name and EUM checks, then requires the request's account id to equal the
     * stored entity's account id as strings.
     */
    private void validateApplicationForUpdate(Model.Application application, ApplicationEntity entity) {
        validateApplication(application);
        if (!entity.getAccountId().getIdString().equals(application.getObjectReference().getAccountId())) {
            throw new IllegalArgumentException("Account specified in request reference is not " +
                    "consistent with application entity's account");
        }
    }

    /**
     * The type is always the application type from TopologyMetadata; only the id and the account
     * id come from the DTO.
     */
    private EntityReference<UuidEntityId> getAppEntityRef(CommonModel.ObjectReference applicationRef) {
        return new EntityReference<>(new UuidEntityId(
                applicationRef.getId()), TopologyMetadata.APPLICATION_ENTITY_TYPE_ID,
                new UuidEntityId(applicationRef.getAccountId()));
        
    }

    /**
     * Each call gives a fresh random id, typed as an application and scoped to the given account.
     */
    private CommonModel.ObjectReference generateNewAppReference(UuidEntityId accountId) {
        return CommonModel.ObjectReference.newBuilder()
                .setId(UuidEntityId.createRandomEntityId(UuidEntityId.class).getIdString())
                .setType(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString())
                .setAccountId(accountId.getIdString())
                .build();
    }
    
    /**
     * The scoped reference's id serves as the account id both inside the key and as the
     * reference's account.
     */
    private EntityNaturalReference<AccountAndNameNaturalKey> getNaturalReference(
            CommonModel.NameNaturalReference nameRef) {
        UuidEntityId accountId = new UuidEntityId(nameRef.getScopedReference().getId());
        AccountAndNameNaturalKey key = new AccountAndNameNaturalKey(accountId,
                nameRef.getName());

        EntityNaturalReference<AccountAndNameNaturalKey> entityKey = new EntityNaturalReference
                <>(key, TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, accountId);

        return entityKey;
    }
    
    /**
     * Root-context requests skip the check; any other caller needs READ on this application id in
     * the current account, or a RuntimeException naming the id is thrown.
     */
    private void validateRead(String appId) {
        if (requestContextService.isRootUserContext()) {
            // permission check applies only to tenant users
            return;
        }
        if (!identityAccessClient.checkPermission(requestContextService.getCurrentAccountId(), 
                appId, AccessibleEntityType.APPLICATION,
                AccessManagement.Permission.Action.READ)) {
            throw new RuntimeException("Permission check failed for reading application id:"+appId);
        }
    }
}
