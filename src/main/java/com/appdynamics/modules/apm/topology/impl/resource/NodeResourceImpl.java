/*
 * Creates, updates, deletes and reads topology nodes in an entity store, converting between the
 * Model.Node transport form and the NodeEntity storage form through the mappers. Each write runs
 * inside entityStore.executeTransaction, which passes a TransactionContext to an internal method.
 * That method saves the node and then links it to its app agent, parent tier and machine through
 * relationship DAOs taken from the same context. Single reads find a node by id or by a
 * machine-scoped name, then follow relationships to attach the app agent and, if the stored entity
 * has no tier id, the tier. List reads load nodes first and then open one read-only transaction
 * per node to fetch its agent.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.MachineNodeEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.NodeAppAgentEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.NodeDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.TierNodeEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.AppAgentEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineIdScopedNameNaturalKey;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineNodeEntityRelationshipItem;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeAppAgentEntityRelationshipItem;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierNodeEntityRelationshipItem;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers.AppAgentEntityMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers.NodeEntityMapper;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.NodeResource;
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
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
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

/**
 * Shared as one instance; its only own state is the injected helpers and clock, all set in the
 * constructor and never reassigned.
 */
@Singleton
public class NodeResourceImpl extends BaseResource implements NodeResource, MdsIntercepted {
  /**
   * Handles entity lookups and saves by reference, natural key or type.
   */
  private final EntityHelper entityHelper;
  /**
   * Follows typed relationships from a node to its app agent and tier, and from an application or
   * tier to its members.
   */
  private final EntityRelationshipHelper entityRelationshipHelper;
  /**
   * Clock for createdOn and modifiedOn and for version increments, so writes take their times from
   * this one source.
   */
  private final SystemTime systemTime;

  @Inject
  public NodeResourceImpl(EntityStore entityStore, EntityHelper entityHelper, EntityRelationshipHelper entityRelationshipHelper,
                          RequestContextSessionService requestContextService, SystemTime systemTime) {
    // Passes the store and request-context service to BaseResource; the methods below use them as
    // the entityStore and requestContextService fields.
    super(entityStore, requestContextService);
    this.entityHelper = entityHelper;
    this.entityRelationshipHelper = entityRelationshipHelper;
    this.systemTime = systemTime;
  }

  /**
   * The parameter named entityStore is the transaction context and hides the inherited field, so
   * every getDao call in this method gets DAOs bound to the caller's transaction. The node is
   * saved first, because the relationship rows need its stored id.
   */
  protected Model.Node createInternal(Model.Node node, TransactionContext entityStore) {
    // The caller's account is applied to the node, the agent and the agent relationship, while the
    // tier and machine links take the account carried in their own references.
    UuidEntityId currentAccountId = EntityId.createEntityId(requestContextService.getCurrentAccountId(), UuidEntityId.class);
    // A null tier reference means no tier link is created and the agent is mapped without a tier.
    CommonModel.ObjectReference tierReference = node.hasParentTierReference() ? node.getParentTierReference() : null;
    Model.AppAgent agent = null;
    AppAgentEntity appAgentEntity = null;
    if (node.hasAppAgent()) {
      agent = node.getAppAgent();
      // The agent is saved before the node so that its stored id exists for the relationship. It
      // is then converted back so the response shows what was persisted.
      appAgentEntity = AppAgentEntityMapper.convert(agent, tierReference, currentAccountId);
      appAgentEntity = entityHelper.createOrUpdateEntity(appAgentEntity);
      agent = AppAgentEntityMapper.convert(appAgentEntity);
    }
    NodeEntity entity = NodeEntityMapper.convert(node, currentAccountId);
    // One timestamp feeds both fields, so a freshly created node has equal created and modified
    // times.
    long currentTime = systemTime.getSystemTime();
    entity.setCreatedOn(currentTime);
    entity.setModifiedOn(currentTime);

    // Relationships below use the id of the entity returned here, not the id of the mapped input.
    NodeEntity createdEntity = entityHelper.createOrUpdateEntity(entity);
    if (!entity.equals(createdEntity)) {

    }
    // Set only when the request carried an agent, so nodes without an agent get no agent
    // relationship.
    if (appAgentEntity != null) {
      NodeAppAgentEntityRelationshipDao nodeAppAgentEntityRelationshipDao =
          (NodeAppAgentEntityRelationshipDao) entityStore.getDao(NodeAppAgentEntityRelationshipItem.class);

      NodeAppAgentEntityRelationshipItem rel =
          new NodeAppAgentEntityRelationshipItem(createdEntity.getId(), appAgentEntity.getId(), currentAccountId);
      nodeAppAgentEntityRelationshipDao.create(rel);
    }

    // The tier is the left side and the node the right side of the tier link, which is the side
    // that clearRhsRelatedEntities clears in updateInternal.
    if (tierReference != null) {
      UuidEntityId tierId = EntityId.createEntityId(tierReference.getId(), UuidEntityId.class);
      UuidEntityId accountId = EntityId.createEntityId(tierReference.getAccountId(), UuidEntityId.class);
      TierNodeEntityRelationshipItem rel = new TierNodeEntityRelationshipItem(tierId, createdEntity.getId(), accountId);
      TierNodeEntityRelationshipDao tierNodeEntityRelationshipDao =
          (TierNodeEntityRelationshipDao) entityStore.getDao(TierNodeEntityRelationshipItem.class);

      tierNodeEntityRelationshipDao.create(rel);
    }

    // Links the node to its machine, with the machine's id and account taken from the reference.
    if (node.hasMachineReference()) {
      CommonModel.ObjectReference machineRef = node.getMachineReference();
      UuidEntityId machineId = EntityId.createEntityId(machineRef.getId(), UuidEntityId.class);
      UuidEntityId accountId = EntityId.createEntityId(machineRef.getAccountId(), UuidEntityId.class);
      MachineNodeEntityRelationshipItem rel = new MachineNodeEntityRelationshipItem(machineId, createdEntity.getId(), accountId);
      MachineNodeEntityRelationshipDao machineNodeEntityRelationshipDao =
          (MachineNodeEntityRelationshipDao) entityStore.getDao(MachineNodeEntityRelationshipItem.class);
      machineNodeEntityRelationshipDao.create(rel);
    }
    // Returns the stored node with the persisted agent, or with a null agent if none was given.
    return NodeEntityMapper.convert(createdEntity, agent);
  }

  @Override
  @MdsRequestContext
  public Model.Node create(Model.Node node) {
    // Runs the node save and all relationship inserts in one transaction context.
    return entityStore.executeTransaction(transactionContext -> createInternal(node, transactionContext));
  }

  /**
   * Always uses the node entity type, whatever type the reference carries, and builds the ids
   * directly from the reference strings.
   */
  private EntityReference<UuidEntityId> getNodeEntityRef(CommonModel.ObjectReference nodeRef) {
    return new EntityReference<>(new UuidEntityId(nodeRef.getId()), TopologyMetadata.NODE_ENTITY_TYPE_ID,
        new UuidEntityId(nodeRef.getAccountId()));
  }

  /**
   * Loads the node for write, merges the request into it, bumps its version and saves it, then
   * replaces the tier and machine links only when the request names them. The app agent link is
   * not touched, and the returned node has no agent.
   */
  protected Model.Node updateInternal(Model.Node node, TransactionContext context) {
    UuidEntityId currentAccountId = EntityId.createEntityId(requestContextService.getCurrentAccountId(), UuidEntityId.class);

    EntityReference<UuidEntityId> nodeEntityRef = getNodeEntityRef(node.getObjectReference());
    // A missing node throws IllegalArgumentException, which leaves executeTransaction before any
    // write is made.
    NodeEntity currentEntity = entityHelper.getEntityByReferenceForWrite(nodeEntityRef, NodeEntity.class);
    if (currentEntity == null) {
      throw new IllegalArgumentException("Node not found");
    }

    // The merge result, not currentEntity, is what gets versioned, saved and linked below.
    NodeEntity updatedEntity = NodeEntityMapper.merge(node, currentEntity, currentAccountId);

    // The version is bumped before the save so the saved entity carries it.
    updatedEntity.incrementVersion(systemTime);
    entityHelper.updateEntity(updatedEntity);
    // Clearing all links where this node is the right side before inserting the new one leaves the
    // node with exactly one tier link. This tier link uses the caller's account, whereas
    // createInternal uses the tier reference's account.
    if (node.hasParentTierReference()) {
      CommonModel.ObjectReference tierReference = node.getParentTierReference();
      UuidEntityId tierId = EntityId.createEntityId(tierReference.getId(), UuidEntityId.class);

      TierNodeEntityRelationshipDao dao = (TierNodeEntityRelationshipDao) context.getDao(TierNodeEntityRelationshipItem.class);

      dao.clearRhsRelatedEntities(updatedEntity.getEntityReference());
      TierNodeEntityRelationshipItem rel = new TierNodeEntityRelationshipItem(tierId, updatedEntity.getId(), currentAccountId);
      dao.create(rel);
    }
    // Uses the same clear-then-create order as the tier branch, but here the account comes from
    // the machine reference.
    if (node.hasMachineReference()) {
      CommonModel.ObjectReference machineRef = node.getMachineReference();
      UuidEntityId machineId = EntityId.createEntityId(machineRef.getId(), UuidEntityId.class);
      UuidEntityId accountId = EntityId.createEntityId(machineRef.getAccountId(), UuidEntityId.class);

      MachineNodeEntityRelationshipDao dao = (MachineNodeEntityRelationshipDao) context.getDao(MachineNodeEntityRelationshipItem.class);
      dao.clearRhsRelatedEntities(updatedEntity.getEntityReference());

      MachineNodeEntityRelationshipItem rel = new MachineNodeEntityRelationshipItem(machineId, updatedEntity.getId(), accountId);
      dao.create(rel);
    }
    // A null agent is passed because this method never loads the agent relationship.
    return NodeEntityMapper.convert(updatedEntity, null);
  }

  @Override
  @MdsRequestContext
  public Model.Node update(Model.Node node) {
    return entityStore.executeTransaction(transactionContext -> updateInternal(node, transactionContext));
  }

  @Override
  @MdsRequestContext
  public void delete(CommonModel.ObjectReference nodeRef) {
    // The stored node is read first because its tierId and machineId decide which relationship
    // rows to remove. Each row is rebuilt from those ids plus the node reference's account. The
    // lambda returns null only because executeTransaction expects a value.
    entityStore.executeTransaction(transactionContext -> {
      UuidEntityId nodeId = EntityId.createEntityId(nodeRef.getId(), UuidEntityId.class);
      NameEntityId typeId = TopologyMetadata.NODE_ENTITY_TYPE_ID;
      UuidEntityId accountId = EntityId.createEntityId(nodeRef.getAccountId(), UuidEntityId.class);
      EntityReference<UuidEntityId> nodeEntityReference = new EntityReference<>(nodeId, typeId, accountId);

      // fetch node so we know where to remove connections
      NodeEntity entity = entityHelper.getEntityByReference(nodeEntityReference, NodeEntity.class);

      // delete relationships
      UuidEntityId tierId = entity.getTierId();
      // A node with no stored tier id has no tier row to delete here.
      if (tierId != null) {
        TierNodeEntityRelationshipDao dao = (TierNodeEntityRelationshipDao) transactionContext.getDao(
            TierNodeEntityRelationshipItem.class);

        TierNodeEntityRelationshipItem item = new TierNodeEntityRelationshipItem(tierId, nodeId, accountId);
        dao.delete(item);
      }

      UuidEntityId machineId = entity.getMachineId();
      if (machineId != null) {
        MachineNodeEntityRelationshipDao dao = (MachineNodeEntityRelationshipDao) transactionContext.getDao(
            MachineNodeEntityRelationshipItem.class);

        MachineNodeEntityRelationshipItem item = new MachineNodeEntityRelationshipItem(machineId, nodeId, accountId);
        dao.delete(item);
      }
      // The entity is deleted last, after the rows that point to it.
      entityHelper.deleteEntity(nodeEntityReference);
      return null;
    });
  }

  @Override
  @MdsRequestContext
  public List<Model.Node> getAll() {
    // A null result from the helper becomes an empty list. convertNodes then opens its own
    // read-only transaction for each node.
    Collection<NodeEntity> entities = entityHelper.getAllEntitiesOfType(TopologyMetadata.NODE_ENTITY_TYPE_ID);
    return entities == null ? Collections.emptyList() : convertNodes(entities);
  }

  @Override
  @MdsRequestContext
  public Collection<Model.Node> getAllForTag(CommonModel.Tag tag) {
    // Runs the whole tag query in one read-only transaction. convertNodesNoAppAgent is used, so
    // the returned nodes carry no app agent and no per-node relationship lookups are made.
    return entityStore.executeTransactionReadOnly(transactionContext -> {
      NodeDao dao = (NodeDao) transactionContext.getDao(NodeEntity.class);
      Tag entityTag = EntityMapper.convert(tag);
      Collection<NodeEntity> nodeEntities = dao.getAllByTag(entityTag);
      return NodeEntityMapper.convertNodesNoAppAgent(nodeEntities);
    });
  }

  /**
   * Returns null when no node has this id. Otherwise it attaches the agent when both the
   * relationship and its related entity exist.
   */
  private Model.Node getInternal(CommonModel.ObjectReference nodeReference) {
    UuidEntityId nodeId = EntityId.createEntityId(nodeReference.getId(), UuidEntityId.class);
    NameEntityId typeId = TopologyMetadata.NODE_ENTITY_TYPE_ID;
    UuidEntityId accountId = EntityId.createEntityId(nodeReference.getAccountId(), UuidEntityId.class);
    EntityReference<UuidEntityId> nodeEntityReference = new EntityReference<>(nodeId, typeId, accountId);

    final NodeEntity entity = entityHelper.getEntityByReference(nodeEntityReference, NodeEntity.class);
    if (entity == null) {
      return null;
    }
    Relationship<AppAgentEntity, UuidEntityId> rel = entityRelationshipHelper.getRelationship(entity.getEntityReference(),
        TopologyMetadata.Node_appAgent_AppAgent_ENTITY_RELATIONSHIP_TYPE_ID);
    Model.AppAgent appAgent = null;
    if (rel != null) {
      AppAgentEntity appAgentEntity = rel.getRelatedEntity();
      if (appAgentEntity != null) {
        appAgent = AppAgentEntityMapper.convert(appAgentEntity);
      }
    }
    // If the stored entity has no tier id, it is taken from the tier relationship, with the node
    // passed as the second argument. The value is set only on the in-memory entity, and nothing is
    // written back in this method.
    if (entity.getTierId() == null) {
      com.appdynamics.platform.services.entitystore.model.relationship.Relationship<TierEntity, UuidEntityId> tierRel =
          entityRelationshipHelper.getRelationship(TopologyMetadata.Tier_TierNodeRelationship_Node_ENTITY_RELATIONSHIP_ID,
              entity.getEntityReference());

      if (tierRel != null && tierRel.getRelatedEntity() != null) {
        entity.setTierId(tierRel.getRelatedEntity().getId());
      }
    }
    return NodeEntityMapper.convert(entity, appAgent);
  }

  @Override
  @MdsRequestContext
  public Model.Node get(CommonModel.ObjectReference nodeReference) {
    // The transaction context is unused; the helper calls inside getInternal run while the
    // read-only transaction is open.
    return entityStore.executeTransactionReadOnly(transactionContext -> getInternal(nodeReference));
  }

  /**
   * Builds the natural key from the scoped reference's id and the node name. For example, name
   * "n1" scoped to machine M in account A gives the key (M, "n1"), looked up with the reference's
   * type and account A. The agent and tier steps then match the id-based getInternal, and the
   * method returns null when nothing matches.
   */
  private Model.Node getInternal(CommonModel.NameNaturalReference reference) {
    MachineIdScopedNameNaturalKey key = new MachineIdScopedNameNaturalKey(EntityId.createEntityId(reference.getScopedReference()
        .getId(), UuidEntityId.class), reference.getName());
    EntityNaturalReference<MachineIdScopedNameNaturalKey> entityRef =
        new EntityNaturalReference<>(key, EntityId.createEntityId(reference.getType(),
            NameEntityId.class), EntityId.createEntityId(reference.getScopedReference().getAccountId(),
            UuidEntityId.class));

    Model.Node result = null;
    final NodeEntity entity = entityHelper.getEntityByNaturalReference(entityRef, NodeEntity.class);
    if (entity != null) {
      Relationship<AppAgentEntity, UuidEntityId> rel = entityRelationshipHelper.getRelationship(entity.getEntityReference(),
          TopologyMetadata.Node_appAgent_AppAgent_ENTITY_RELATIONSHIP_TYPE_ID);
      Model.AppAgent appAgent = null;
      if (rel != null) {
        AppAgentEntity appAgentEntity = rel.getRelatedEntity();
        if (appAgentEntity != null) {
          appAgent = AppAgentEntityMapper.convert(appAgentEntity);
        }
      }
      if (entity.getTierId() == null) {
        com.appdynamics.platform.services.entitystore.model.relationship.Relationship<TierEntity, UuidEntityId> tierRel =
            entityRelationshipHelper.getRelationship(TopologyMetadata.Tier_TierNodeRelationship_Node_ENTITY_RELATIONSHIP_ID,
                entity.getEntityReference());

        if (tierRel != null && tierRel.getRelatedEntity() != null) {
          entity.setTierId(tierRel.getRelatedEntity().getId());
        }
      }
      result = NodeEntityMapper.convert(entity, appAgent);
    }
    return result;
  }

  @Override
  @MdsRequestContext
  public Model.Node get(CommonModel.NameNaturalReference reference) {
    return entityStore.executeTransactionReadOnly(transactionContext -> getInternal(reference));
  }

  @Override
  @MdsRequestContext
  public List<Model.Node> getAllForTier(CommonModel.ObjectReference tierReference) {
    // Unlike node references, the tier reference's own type is used to build the entity reference.
    UuidEntityId tierId = EntityId.createEntityId(tierReference.getId(), UuidEntityId.class);
    NameEntityId typeId = EntityId.createEntityId(tierReference.getType(), NameEntityId.class);
    UuidEntityId accountId = EntityId.createEntityId(tierReference.getAccountId(), UuidEntityId.class);

    EntityReference<UuidEntityId> tierRef = new EntityReference<>(tierId, typeId, accountId);
    return getNodes(tierRef);
  }

  /**
   * Keeps the input order and yields one node per entity. It opens one read-only transaction per
   * node to fetch that node's agent. Unlike getInternal, it does not fill in a missing tier id.
   */
  private List<Model.Node> convertNodes(Collection<NodeEntity> nodeEntities) {
    List<Model.Node> result = new ArrayList<>(nodeEntities.size());
    for (NodeEntity nodeEntity : nodeEntities) {
      final NodeEntity forTx = nodeEntity;

      com.appdynamics.platform.services.entitystore.model.relationship.Relationship<AppAgentEntity, UuidEntityId> appAgentRel =
          entityStore.executeTransactionReadOnly(transactionContext -> entityRelationshipHelper.getRelationship(forTx.getEntityReference(),
              TopologyMetadata.Node_appAgent_AppAgent_ENTITY_RELATIONSHIP_TYPE_ID));
      // Either a missing relationship or a missing related entity leaves the agent null.
      AppAgentEntity appAgentEntity = appAgentRel == null ? null : appAgentRel.getRelatedEntity();

      Model.AppAgent appAgent = null;
      if (appAgentEntity != null) {
        appAgent = AppAgentEntityMapper.convert(appAgentEntity);
      }

      Model.Node node = NodeEntityMapper.convert(nodeEntity, appAgent);
      result.add(node);
    }
    return result;
  }

  /**
   * Reads the tier-to-node relationship in a separate transaction, then converts the nodes outside
   * it. A null relationship yields an empty list.
   */
  private List<Model.Node> getNodes(EntityReference<UuidEntityId> tierRef) {
    Relationship<NodeEntity, UuidEntityId> nodes = entityStore.executeTransaction(transactionContext -> entityRelationshipHelper.getRelationship
        (tierRef, TopologyMetadata.Tier_TierNodeRelationship_Node_ENTITY_RELATIONSHIP_ID));

    List<NodeEntity> nodeEntities = nodes == null ? Collections.emptyList() : nodes.getRelatedEntities();
    return convertNodes(nodeEntities);
  }

  @Override
  @MdsRequestContext
  public List<Model.Node> getAllForApplication(CommonModel.ObjectReference applicationRef) {
    // Collects the application's tiers and then the nodes of each tier, joined in tier order. A
    // node reached through two tiers appears twice. For example, 2 tiers with 3 and 1 nodes give 4
    // nodes and 7 transactions: 1 for the tiers, 1 per tier, and 1 per node.
    UuidEntityId appId = EntityId.createEntityId(applicationRef.getId(), UuidEntityId.class);
    NameEntityId typeId = EntityId.createEntityId(applicationRef.getType(), NameEntityId.class);
    UuidEntityId accountId = EntityId.createEntityId(applicationRef.getAccountId(), UuidEntityId.class);
    EntityReference<UuidEntityId> appRef = new EntityReference<>(appId, typeId, accountId);

    com.appdynamics.platform.services.entitystore.model.relationship.Relationship<TierEntity, UuidEntityId> tierEntityRelationship =
        entityStore.executeTransactionReadOnly(transactionContext -> entityRelationshipHelper.getRelationship(appRef,
            TopologyMetadata.APPLICATION_TIER_ENTITY_RELATIONSHIP_TYPE_ID));
    // An application with no tier relationship returns an empty list without further lookups.
    List<TierEntity> tierEntities = tierEntityRelationship == null ? Collections.emptyList()
        : tierEntityRelationship.getRelatedEntities();

    List<Model.Node> result = new ArrayList<>();
    for (TierEntity tierEntity : tierEntities) {
      List<Model.Node> nodesForTier = getNodes(tierEntity.getEntityReference());
      result.addAll(nodesForTier);
    }
    return result;
  }
}
