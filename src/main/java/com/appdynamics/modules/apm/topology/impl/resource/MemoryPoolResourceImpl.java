/*
 * Stores memory pool records in the entity store, reads them back by id, by account and name, or
 * by owning application, and links them to applications. Each public operation except
 * associateWithApplication runs its work in an EntityStoreTransactionCallback passed to the
 * inherited entityStore, and reads use the read-only variant. Entities leave through entityToDTO,
 * which rebuilds the ObjectReference with the fixed memory pool type id. Applications sit on the
 * left side and pools on the right side of the APP_MEMORY_POOL relationship, and delete relies on
 * that direction when it clears a pool's links before removing it.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.metricmetadata.jvm.dto.MemoryPool;
import com.appdynamics.modules.apm.metricmetadata.jvm.service.MemoryPoolResource;
import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.JdbiMemoryPoolDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MemoryPoolEntity;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.NameNaturalReference;
import com.appdynamics.platform.services.common.dto.ObjectReference;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.helpers.EntityRelationshipHelper;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.resource.common.BaseResource;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class MemoryPoolResourceImpl extends BaseResource implements MemoryPoolResource {

  /**
   * Both get overloads report to these two paths, so lookups by id and by name land in the same
   * average and count.
   */
  private static final String MEMORY_POOL_READ_ART_METRIC_PATH = "MDS|MMS|Memory Pool|Read|Average Response Time";
  private static final String MEMORY_POOL_READ_COUNT_METRIC_PATH = "MDS|MMS|Memory Pool|Read|Calls per Minute";

  /**
   * Reported only by getMemoryPoolsForApplication, and only when appRef is non-null.
   */
  private static final String MEMORY_POOL_GET_FOR_APP_ART_METRIC_PATH = "MDS|MMS|Memory Pool|Read for App|Average Response Time";
  private static final String MEMORY_POOL_GET_FOR_APP_COUNT_METRIC_PATH = "MDS|MMS|Memory Pool|Read for App|Calls per Minute";

  private static final Logger logger = LoggerFactory.getLogger(MemoryPoolResourceImpl.class.getName());

  private final EntityHelper entityHelper;
  private final EntityRelationshipHelper relationshipHelper;


  @Inject
  public MemoryPoolResourceImpl(EntityStore entityStore, EntityHelper entityHelper, EntityRelationshipHelper relationshipHelper, RequestContextSessionService requestContextService) {
    super(entityStore, requestContextService);
    this.entityHelper = entityHelper;
    this.relationshipHelper = relationshipHelper;
  }

  /**
   * Upserts a pool using the id and account id the caller put in its ObjectReference; no id is
   * generated here, so a repeated id reaches createOrUpdateEntity as the same entity. The returned
   * DTO is built from the entity that createOrUpdateEntity hands back, so its reference carries
   * that entity's version rather than the version in the input.
   */
  @Override
  public MemoryPool create(final MemoryPool memoryPool) {
    EntityStoreTransactionCallback<MemoryPool> tx = new EntityStoreTransactionCallback<MemoryPool>() {

      @Override
      public MemoryPool doTransaction(TransactionContext entityStore) {
        ObjectReference objectReference = memoryPool.getObjectReference();
        UuidEntityId id = EntityId.createEntityId(objectReference.getId(), UuidEntityId.class);
        UuidEntityId accountId = EntityId.createEntityId(objectReference.getAccountId(), UuidEntityId.class);
        MemoryPoolEntity memoryPoolEntity = new MemoryPoolEntity(id, memoryPool.getName(), accountId);
        // Stamped on the new entity object on every call, before createOrUpdateEntity is asked to
        // insert or update it.
        memoryPoolEntity.setCreatedOn(System.currentTimeMillis());

        memoryPoolEntity = entityHelper.createOrUpdateEntity(memoryPoolEntity);
        return entityToDTO(memoryPoolEntity);
      }
    };

    return entityStore.executeTransaction(tx);
  }

  /**
   * Runs outside any transaction callback. The application goes on the left and the pool on the
   * right; in the test, two pools associated one after another with the same app are both listed
   * afterwards.
   */
  @Override
  public void associateWithApplication(MemoryPool memoryPool, ObjectReference appRef) {
    relationshipHelper.setRelatedEntities(convertObjectRefToEntityRef(appRef), convertObjectRefToEntityRef(memoryPool.getObjectReference()), TopologyMetadata.APP_MEMORY_POOL_RELATIONSHIP_ID);
  }

  @Override
  public void delete(final ObjectReference memoryPoolRef) {
    EntityStoreTransactionCallback<Void> tx = new EntityStoreTransactionCallback<Void>() {

      @Override
      public Void doTransaction(TransactionContext entityStore) {

        // The pool's links are cleared with the pool as the right-hand entity first, then the pool
        // itself is deleted, so getMemoryPoolsForApplication stops listing it. Both steps run
        // inside the one callback given to executeTransaction.
        EntityReference<?> entityReference = convertObjectRefToEntityRef(memoryPoolRef);

        // Delete the relationship
        relationshipHelper.clearRhsRelatedEntities(entityReference, TopologyMetadata.APP_MEMORY_POOL_RELATIONSHIP_ID);

        // Delete the memory pool
        entityHelper.deleteEntity(entityReference);

        return null;
      }
    };

    entityStore.executeTransaction(tx);
  }

  /**
   * Looks up by id and account id only, with the type fixed to MEMORY_POOL_ENTITY_TYPE_ID, so the
   * reference's type and version are ignored. A missing pool yields null, and the time and count
   * are still reported. If the transaction throws, nothing is reported.
   */
  @Override
  public MemoryPool get(ObjectReference reference) {
    long startTime = System.currentTimeMillis();
    EntityStoreTransactionCallback<MemoryPool> tx = new EntityStoreTransactionCallback<MemoryPool>() {

      @Override
      public MemoryPool doTransaction(TransactionContext entityStore) {
        MemoryPoolEntity memoryPoolEntity = entityHelper.getEntityByReference(
          new EntityReference<>(
            EntityId.createEntityId(reference.getId(), UuidEntityId.class),
            TopologyMetadata.MEMORY_POOL_ENTITY_TYPE_ID,
            EntityId.createEntityId(reference.getAccountId(), UuidEntityId.class)
          )
        );
        if (memoryPoolEntity == null) {
          return null;
        }

        return entityToDTO(memoryPoolEntity);
      }
    };
    MemoryPool memoryPool = entityStore.executeTransactionReadOnly(tx);
    long endTime = System.currentTimeMillis();
    AgentReportingHelper.reportAverageMetric(MEMORY_POOL_READ_ART_METRIC_PATH, endTime - startTime);
    AgentReportingHelper.reportCountMetric(MEMORY_POOL_READ_COUNT_METRIC_PATH, 1);

    return memoryPool;
  }

  /**
   * Finds a pool by account plus name, taking the account from the scoped reference's id; the
   * natural ref's own type string is not read. A null scoped reference logs a warning and returns
   * null before any metric is reported, unlike a lookup that simply finds nothing.
   */
  @Override
  public MemoryPool get(NameNaturalReference naturalRef) {
    long startTime = System.currentTimeMillis();

    if(naturalRef.getScopedReference() == null) {
      logger.warn("Scoped reference is set as null in natural ref while querying for memory pool");
      return null;
    }

    UuidEntityId accountId = EntityId.createEntityId(naturalRef.getScopedReference().getId(), UuidEntityId.class);
    AccountAndNameNaturalKey entityNaturalKey = new AccountAndNameNaturalKey(accountId, naturalRef.getName());
    // Built outside the callback and held in a final local so the anonymous class can capture it.
    final EntityNaturalReference<AccountAndNameNaturalKey> entityNaturalRef = new EntityNaturalReference<>(entityNaturalKey, TopologyMetadata.MEMORY_POOL_ENTITY_TYPE_ID, accountId);

    EntityStoreTransactionCallback<MemoryPool> tx = new EntityStoreTransactionCallback<MemoryPool>() {

      @Override
      public MemoryPool doTransaction(TransactionContext entityStore) {
        MemoryPoolEntity memoryPoolEntity = entityHelper.getEntityByNaturalReference(entityNaturalRef,
          MemoryPoolEntity.class);
        if(memoryPoolEntity == null) {
          return null;
        }

        return entityToDTO(memoryPoolEntity);
      }
    };

    MemoryPool memoryPool =  entityStore.executeTransactionReadOnly(tx);
    long totalTime = System.currentTimeMillis() - startTime;
    AgentReportingHelper.reportAverageMetric(MEMORY_POOL_READ_ART_METRIC_PATH, totalTime);
    AgentReportingHelper.reportCountMetric(MEMORY_POOL_READ_COUNT_METRIC_PATH, 1);

    return memoryPool;
  }

  /**
   * Returns the pools linked to appRef in the order the DAO query gives, which the test expects to
   * be by name. A null appRef returns an immutable empty list and reports no metrics.
   */
  @Override
  public List<MemoryPool> getMemoryPoolsForApplication(final ObjectReference appRef) {
    long startTime = System.currentTimeMillis();
    if (appRef == null) {
      if (logger.isDebugEnabled()) {
        logger.debug("app reference is null for getMemoryPoolsForApplication(), returning empty list ");
      }
      return Collections.emptyList();
    }

    List<MemoryPoolEntity> memoryPoolEntityList = entityStore.executeTransactionReadOnly(new EntityStoreTransactionCallback<List<MemoryPoolEntity>>() {
      @Override
      public List<MemoryPoolEntity> doTransaction(TransactionContext entityStore) {
        // getDao is looked up by entity class, and the result is used as JdbiMemoryPoolDao to
        // reach the app-scoped query. appRef is converted to its proto form first by
        // convertJavaDTOToProto.
        JdbiMemoryPoolDao dao = entityStore.getDao(MemoryPoolEntity.class);
        return dao.getMemoryPoolsForApplicationOrderedByName(convertJavaDTOToProto(appRef));
      }
    });
    // Conversion happens after the read-only transaction returns but still inside the timed span.
    List<MemoryPool> memoryPools = entityToDTO(memoryPoolEntityList);
    AgentReportingHelper.reportAverageMetric(MEMORY_POOL_GET_FOR_APP_ART_METRIC_PATH, System.currentTimeMillis()-startTime);
    AgentReportingHelper.reportCountMetric(MEMORY_POOL_GET_FOR_APP_COUNT_METRIC_PATH, 1);

    return memoryPools;

  }

  /**
   * The type id is always the memory pool type, while the id, account and version come from the
   * entity.
   */
  protected MemoryPool entityToDTO(MemoryPoolEntity entity) {
    ObjectReference objectReference = new ObjectReference(entity.getId().getIdString(), TopologyMetadata.MEMORY_POOL_ENTITY_TYPE_ID.getIdString(), entity.getAccountId().getIdString(), entity.getVersion());
    return new MemoryPool(objectReference, entity.getName());

  }

  /**
   * Keeps the input order, so the DAO's ordering survives. An empty input gives a new, empty,
   * mutable list.
   */
  protected List<MemoryPool> entityToDTO(List<MemoryPoolEntity> entityList) {
    List<MemoryPool> memoryPoolList = new ArrayList<>();
    for (MemoryPoolEntity entity : entityList) {
      memoryPoolList.add(entityToDTO(entity));
    }
    return memoryPoolList;
  }

}
