/*
 * Creates, reads, updates, deletes and queries business transactions held in the entity store,
 * converting between request DTOs and stored entities through BusinessTransactionEntityMapper.
 * Create, update and delete each run their work inside an entity store transaction callback.
 * Create stores the entity and then two relationship rows, one linking it to its application and
 * one to its originating tier; delete removes the entity and clears both sets of rows. Create and
 * update first validate the DTO against the owning application, requiring matching account ids,
 * and reject bad input with IllegalArgumentException.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.BTApplicationEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.BTOriginatingTierEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BTApplicationEntityRelationshipItem;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BTOriginatingTierEntityRelationshipItem;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers.BusinessTransactionEntityMapper;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.BusinessTransactionResource;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.query.EntityPredicate;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.helpers.EntityRelationshipHelper;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.resource.common.BaseResource;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance is shared by Guice; it keeps no per-request state, only injected collaborators.
 */
@Singleton
public class BusinessTransactionResourceImpl extends BaseResource implements BusinessTransactionResource
        , MdsIntercepted
{
    private static final Logger logger = LoggerFactory.getLogger(BusinessTransactionResourceImpl.class.getName());
    private final EntityHelper entityHelper;
    private final EntityRelationshipHelper entityRelationshipHelper;
    /**
     * Supplies the timestamps for createdOn and modifiedOn on create and for the version bump on
     * update.
     */
    private final SystemTime systemTime;

    @Inject
    public BusinessTransactionResourceImpl(EntityStore entityStore,EntityHelper entityHelper,
                                           EntityRelationshipHelper entityRelationshipHelper, RequestContextSessionService requestContextService,
                                           SystemTime systemTime) {
        // The entity store goes to BaseResource, which holds the entityStore field that create,
        // update and delete use to run their transactions.
        super(entityStore,requestContextService);
        this.entityHelper=entityHelper;
        this.entityRelationshipHelper=entityRelationshipHelper;
        this.systemTime=systemTime;
    }

    @MdsRequestContext
    @Override
    public Model.BusinessTransaction create(final Model.BusinessTransaction request)
    {
        // The callback's TransactionContext is passed on so that createInternal can get the
        // relationship DAOs from it, within the same transaction as the entity write.
        final Model.BusinessTransaction createdBT =  entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.BusinessTransaction>(){
            @Override
            public Model.BusinessTransaction doTransaction(TransactionContext transactionContext)
            {
                return createInternal(request,transactionContext);
            }
        });
        return createdBT;
    }

    private Model.BusinessTransaction createInternal(final Model.BusinessTransaction bt,TransactionContext mutableEntityStore)
    {
        // Checked before validateBT because the application summary is needed to look up the
        // application, and validation needs that entity.
        if(!bt.hasApplication())
        {
            String message="Create BT called with no application in the Aip Dto";
            logger.warn("Create BT called with no application in the Aip Dto");
            throw new IllegalArgumentException("Create BT called with no application in the Aip Dto");
        }
        final ApplicationEntity app = entityHelper.getEntityByReference(getApplicationEntityReference(bt.getApplication()),
                ApplicationEntity.class);
        if(app==null)
        {
            String message="App with id: "+bt.getApplication().getId() + " not found";
            logger.warn(message);
            throw new IllegalArgumentException(message);
        }
        // Validation needs the loaded application because it compares the application's account id
        // with the account ids in the DTO.
        validateBTForCreate(bt,app);

        BusinessTransactionEntity btEntity =BusinessTransactionEntityMapper.convertToEntity(bt,app.getId());
        // Time is read once so that createdOn and modifiedOn are equal on a newly created BT.
        final long currentTime = systemTime.getSystemTime();
        btEntity.setCreatedOn(currentTime);
        btEntity.setModifiedOn(currentTime);
        // The helper also gets a callback that builds a copy of the request renamed "BT Overflow"
        // for the same application; the returned entity, not btEntity, supplies the id used below.
        BusinessTransactionEntity btEntityCreated= (BusinessTransactionEntity) entityHelper.createOrUpdateEntity(btEntity,
                app.getEntityReference(), new Callable<Entity<?, ?>>() {
                    @Override
                    public Entity<?, ?> call() throws Exception
                    {
                        return BusinessTransactionEntityMapper.convertToEntity(Model.BusinessTransaction.newBuilder(bt)
                                .setName("BT Overflow")
                                .build(), app.getId());

                    }
                });
        // Links the stored BT id to the application id, stamped with the application's account id.
        BTApplicationEntityRelationshipItem btApplicationEntityRelationshipItem = new BTApplicationEntityRelationshipItem(btEntityCreated.getId(), app.getId(),app.getAccountId());

        BTApplicationEntityRelationshipDao btApplicationEntityRelationshipDao = (BTApplicationEntityRelationshipDao) mutableEntityStore.getDao(BTApplicationEntityRelationshipItem.class);
        btApplicationEntityRelationshipDao.create(btApplicationEntityRelationshipItem);

        // Only the tier id from the DTO is used, parsed as a UuidEntityId; the tier entity is not
        // read here.
        BTOriginatingTierEntityRelationshipItem btOriginatingTierEntityRelationshipItem = new BTOriginatingTierEntityRelationshipItem(btEntityCreated.getId(),
                EntityId.createEntityId(bt.getOriginatingTier().getId(),UuidEntityId.class),app.getAccountId());
        BTOriginatingTierEntityRelationshipDao btOriginatingTierEntityRelationshipDao = (BTOriginatingTierEntityRelationshipDao) mutableEntityStore.getDao(BTOriginatingTierEntityRelationshipItem.class);
        btOriginatingTierEntityRelationshipDao.create(btOriginatingTierEntityRelationshipItem);

        // Converted from the entity the helper returned rather than from the request.
        return BusinessTransactionEntityMapper.convertToDTO(btEntityCreated);
    }

    private void ensureCondition(boolean condition,String errorMessage)
    {
        // Every validation rule goes through here, so a failed rule always surfaces as
        // IllegalArgumentException carrying its message.
        if(!condition) throw new IllegalArgumentException(errorMessage);
    }

    private void validateBTForCreate(Model.BusinessTransaction bt, ApplicationEntity app)
    {
        // The shared checks run first, so a request with a blank id and a mismatched account
        // reports the account error, not "BT has no id".
        validateBT(bt,app);
        ensureCondition(StringUtils.isNotBlank(bt.getObjectReference().getId()),"BT has no id");
    }

    private void validateBT(Model.BusinessTransaction bt, ApplicationEntity app)
    {
        // Checks run in order and stop at the first failure, so later checks can rely on the
        // fields confirmed by earlier ones.
        ensureCondition(bt!=null,"BT is null");
        ensureCondition(bt.hasObjectReference(),"BT does not have Object ref");
        ensureCondition(bt.hasApplication(),"BT does not have application");
        ensureCondition(bt.hasName() && !StringUtils.isBlank(bt.getName()),"BT does not have name");
        ensureCondition(bt.hasOriginatingTier(),"BT does not have originating tier");

        // Example: if the app's account is "a1" and the BT's object reference carries "a2", the
        // check at 141 throws; if both carry "a1" but the app summary carries "a2", the check at
        // 142 throws.
        String accountIdInApp = app.getAccountId().getIdString();

        ensureCondition(accountIdInApp.equals(bt.getObjectReference().getAccountId()),"BT does not have the same account Id as the account Id in the app");
        ensureCondition(accountIdInApp.equals(bt.getApplication().getAccountId()),"App in the BT does not have the same account Id");
    }

    private EntityReference<UuidEntityId> getBTEntityReference(CommonModel.ObjectReference btRef) {
        // Both the id and the account id come as strings from the reference and are wrapped as
        // UuidEntityId, and the type id marks the reference as a business transaction.
        return new EntityReference<UuidEntityId>(new UuidEntityId(btRef.getId()),
                TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID, new UuidEntityId(btRef.getAccountId()));
    }

    private EntityReference<UuidEntityId> getApplicationEntityReference(CommonModel.ObjectShortSummary appSummary) {
        // Same construction as for a BT, but from an application summary and with the application
        // entity type id.
        return new EntityReference<UuidEntityId>(new UuidEntityId(appSummary.getId())
                , TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, new UuidEntityId(appSummary.getAccountId()));
    }

    @Override
    @MdsRequestContext
    public  Model.BusinessTransaction get(CommonModel.ObjectReference btRef)
    {
        EntityReference<UuidEntityId> btEntityRef = getBTEntityReference(btRef);
        BusinessTransactionEntity btEntity = entityHelper.getEntityByReference(btEntityRef);
        // A missing BT is reported as null, not as an exception.
        if(btEntity==null) return null;
        // Guards against a stored entity whose account differs from the account in the caller's
        // reference; that case throws instead of returning the entity.
        if(!btEntity.getAccountId().equals(btEntityRef.getAccountId()))
        {
            throw new IllegalArgumentException("Account mentioned in the ref: "+btEntityRef.getAccountId() + " is not same as account id on the entity: "+btEntity.getAccountId());
        }
        return BusinessTransactionEntityMapper.convertToDTO(btEntity);
    }

    @Override
    @MdsRequestContext
    public Collection<Model.BusinessTransaction> getAllBusinessTransactionsMatchingPredicate(String entityPredicate)
    {
        // The string predicate is handed to the helper as is and scoped to the business
        // transaction entity type; the mapper converts every matching entity.
        Collection<BusinessTransactionEntity> businessTransactionEntities = entityHelper.getEntitiesMatchingPredicate(
                TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID, entityPredicate);
        return BusinessTransactionEntityMapper.toBusinessTransactions(businessTransactionEntities);
    }
    @Override
    @MdsRequestContext
    public Collection<Model.BusinessTransaction> getAllBusinessTransactionsMatchingPredicate(EntityPredicate entityPredicate)
    {
        // Same flow as the string overload, but with an already built EntityPredicate.
        Collection<BusinessTransactionEntity> businessTransactionEntities = entityHelper.getEntitiesMatchingPredicate(
                TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID, entityPredicate);
        return BusinessTransactionEntityMapper.toBusinessTransactions(businessTransactionEntities);
    }

    @Override
    @MdsRequestContext
    public Collection<Model.BusinessTransaction> getAllForTag(CommonModel.Tag tag)
    {
        // Tags are not consulted; every call returns the same empty, immutable list.
        return Collections.emptyList();
    }

    @Override
    @MdsRequestContext
    public Model.BusinessTransaction update(final Model.BusinessTransaction request)
    {
        // The reference is built from the request before the transaction opens.
        final EntityReference<UuidEntityId> btEntityReference = getBTEntityReference(request.getObjectReference());
        return entityStore.executeTransaction(new EntityStoreTransactionCallback<Model.BusinessTransaction>() {
            @Override
            public Model.BusinessTransaction doTransaction(TransactionContext transactionContext) {
                return updateInternal(request,btEntityReference);
            }
        });
    }

    private Model.BusinessTransaction updateInternal(final Model.BusinessTransaction newDto,final EntityReference<UuidEntityId> existingRef)
    {
        // The application is looked up from the new DTO, so validation below compares the existing
        // BT against the application the request names.
        final ApplicationEntity applicationEntity = entityHelper.getEntityByReference(getApplicationEntityReference(newDto.getApplication()));
        if(applicationEntity==null)
        {
            throw new IllegalArgumentException("Application with id: " + newDto.getApplication().getId() + " not found");
        }
        // Read for write because the entity is merged, versioned and written back in the steps
        // that follow.
        BusinessTransactionEntity existingBTEntity = entityHelper.getEntityByReferenceForWrite(getBTEntityReference(newDto.getObjectReference()),BusinessTransactionEntity.class);
        if(existingBTEntity==null)
        {
            throw new IllegalArgumentException("BT with id: "+newDto.getObjectReference().getId() + " not found.");
        }

        validateBTForUpdate(newDto,existingBTEntity,applicationEntity);

        // The new DTO's fields are merged onto the loaded entity, so the result keeps the stored
        // id and account of the existing BT.
        BusinessTransactionEntity updatedEntity = BusinessTransactionEntityMapper.mergeNewDtoToExistingEntity(newDto, existingBTEntity);
        // The version is bumped using the injected clock before the write, so each successful
        // update yields a new version.
        updatedEntity.incrementVersion(systemTime);
        // The merged entity is written back, and the returned DTO is built from this same entity.
        entityHelper.updateEntity(updatedEntity);
        return BusinessTransactionEntityMapper.convertToDTO(updatedEntity);
    }

    private void validateBTForUpdate(Model.BusinessTransaction newDto, BusinessTransactionEntity existingEntity, ApplicationEntity applicationEntity)
    {
        // Beyond the shared checks, an update may not move a BT to another application or account:
        // the stored application id must match both the looked-up application and the DTO's
        // application id, and the stored account must match the DTO's account.
        validateBT(newDto,applicationEntity);
        ensureCondition(existingEntity.getApplicationId().equals(applicationEntity.getId()),"Existing entity does not have the same app Id as the one as the app Id in new Dto");
        ensureCondition(existingEntity.getAccountId().getIdString().equals(newDto.getObjectReference().getAccountId()),"Existing entity does not have the same account id in new Dto");
        ensureCondition(existingEntity.getApplicationId().getIdString().equals(newDto.getApplication().getId()),"Exising entity does not have the same application as the new Dto");
    }

    @Override
    @MdsRequestContext
    public void delete(final CommonModel.ObjectReference btRef)
    {
        final EntityReference<UuidEntityId> btEntityRef = getBTEntityReference(btRef);

        // The entity and both relationship cleanups run in one callback, so they share a single
        // transaction.
        EntityStoreTransactionCallback<Void> tx = new EntityStoreTransactionCallback<Void>(){

            @Override
            public Void doTransaction(TransactionContext entityStore)
            {
                // The entity goes first, then the rows stored for this BT in the application and
                // originating tier relationship DAOs, the two kinds of rows written by
                // createInternal.
                entityHelper.deleteEntity(btEntityRef);
                BTApplicationEntityRelationshipDao btApplicationEntityRelationshipDao = (BTApplicationEntityRelationshipDao) entityStore.getDao(BTApplicationEntityRelationshipItem.class);
                btApplicationEntityRelationshipDao.clearLhsRelatedEntities(btEntityRef);
                BTOriginatingTierEntityRelationshipDao btOriginatingTierEntityRelationshipDao = (BTOriginatingTierEntityRelationshipDao) entityStore.getDao(BTOriginatingTierEntityRelationshipItem.class);
                btOriginatingTierEntityRelationshipDao.clearLhsRelatedEntities(btEntityRef);
                return null;
            }
        };
        // Nothing is returned; the callback's Void result is dropped.
        entityStore.executeTransaction(tx);
    }

}
