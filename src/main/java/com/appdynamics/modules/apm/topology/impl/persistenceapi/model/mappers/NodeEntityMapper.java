/*
 * Converts nodes between the topology DTO (Model.Node) and NodeEntity. Entity-to-DTO rebuilds the
 * node reference and turns the stored tier and machine ids into references typed from
 * TopologyMetadata under the node's account; DTO-to-entity parses those references back into ids.
 * One static EnumMapperHelper, filled at class load, translates the node type enum in both
 * directions. The merge path runs the DTO-to-entity conversion and then restores bookkeeping
 * fields from the stored entity.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeEntity;
import com.appdynamics.modules.apm.topology.model.NodeType;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.mappers.EntityMapper;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class NodeEntityMapper {
  /**
   * Shared by both conversion directions; the static block below pairs the two enum value sets
   * during class initialization, which happens before any static method here can run.
   */
  private static EnumMapperHelper<NodeType, Model.Node.NodeType> nodeTypeMapper = new EnumMapperHelper<NodeType, Model.Node.NodeType>();
  static {
    nodeTypeMapper.generateEnumMaps(NodeType.values(), Model.Node.NodeType.values());
  }

  // This produces nodes, but potentially incomplete ones.
  // They do not have app agent info (since an entity alone cannot have that info) hence its name.
  public static Collection<Model.Node> convertNodesNoAppAgent(Collection<NodeEntity> entities) {
    // Each entity maps to one node in iteration order, and none of them gets an app agent.
    List<Model.Node> result = new ArrayList<>(entities.size());
    for (NodeEntity nodeEntity:entities) {
      Model.Node node = convert(nodeEntity,  /* appAgent = */ null);
      result.add(node);
    }
    return result;
  }

  public static Model.Node convert(NodeEntity entity, Model.AppAgent appAgent) {

    // Fetched once because the node reference and the tier and machine references all reuse the
    // node's account.
    String accountId = entity.getAccountId().getIdString();
    CommonModel.ObjectReference nodeId = CommonModel.ObjectReference.newBuilder()
            .setId(entity.getId().getIdString())
            .setType(entity.getTypeId().getIdString())
            .setAccountId(accountId)
            .build();
    com.appdynamics.modules.apm.topology.dto.Model.Node.Builder builder =
            Model.Node.newBuilder()
                    .setObjectReference(nodeId)
                    .setName(entity.getName())
                    .setVersion(entity.getVersion())
                    .setActive(entity.isActive())
                    .setNumberOfLicenseUnits(entity.getNumberOfLicenseUnits());

    // Type, unique local id, tier and machine are optional on the entity; each is copied only when
    // non-null, so the builder never receives null and the DTO field stays unset.
    if (entity.getType() != null) {
      builder.setType(nodeTypeMapper.convertFromEntity(entity.getType()));
    }

    if (entity.getUniqueLocalId() != null) {
      builder.setUniqueLocalId(entity.getUniqueLocalId());
    }

    if (entity.getTierId() != null) {
      CommonModel.ObjectReference tierId = CommonModel.ObjectReference.newBuilder()
              .setId(entity.getTierId().getIdString())
              .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString())
              .setAccountId(accountId)
              .build();
      builder.setParentTierReference(tierId);
    }

    if (entity.getMachineId() != null) {
      CommonModel.ObjectReference machineId = CommonModel.ObjectReference.newBuilder()
              .setId(entity.getMachineId().getIdString())
              .setType(TopologyMetadata.MACHINE_ENTITY_TYPE_ID.getIdString())
              .setAccountId(accountId)
              .build();
      builder.setMachineReference(machineId);
    }
    Set<Tag> tags = entity.getTags();
    builder.addAllTags(EntityMapper.convert(tags));

    // A null appAgent leaves hasAppAgent false on the result, which convertNodesNoAppAgent relies
    // on.
    Model.Node result = appAgent == null? builder.build() : builder.setAppAgent(appAgent).build();
    return result;
  }

  // Converts the node and keeps the version and creation date of the current entity.
  public static NodeEntity merge(Model.Node node, NodeEntity currentEntity,
                              UuidEntityId currentAccountId) {
    // The DTO's version is replaced by the stored one afterwards, so the version sent in the node
    // has no effect through this path.
    NodeEntity mergedEntity = convert(node, currentAccountId);
    mergedEntity.setVersion(currentEntity.getVersion());
    mergedEntity.setCreatedOn(currentEntity.getCreatedOn());
    return mergedEntity;
  }

  // currentAccountId is used when the node has no object reference.
  public static NodeEntity convert(Model.Node node, UuidEntityId currentAccountId) {
    // Without an object reference the node is treated as new: it gets a random id, and below its
    // account falls back to currentAccountId.
    UuidEntityId id = node.hasObjectReference()?
            EntityId.createEntityId(node.getObjectReference().getId(), UuidEntityId.class) :
              EntityId.createRandomEntityId(UuidEntityId.class);
    UuidEntityId tierId = null;
    if (node.hasParentTierReference()) {
      tierId = EntityId.createEntityId(node.getParentTierReference().getId(), UuidEntityId.class);
    }
    String name = node.getName();
    UuidEntityId accountId = node.hasObjectReference()?
            EntityId.createEntityId(node.getObjectReference().getAccountId(), UuidEntityId.class) :
              currentAccountId;

    // Tier id is null when the DTO has no parent tier reference, and the constructor receives it
    // as is.
    NodeEntity result = new NodeEntity(id, tierId, name, accountId);
    result.setVersion(node.getVersion());
    if (node.hasType()) {
      result.setType(nodeTypeMapper.convertToEntity(node.getType()));
    }
    result.setActive(node.getActive());
    result.setNumberOfLicenseUnits(node.getNumberOfLicenseUnits());
    result.setUniqueLocalId(node.getUniqueLocalId());

    // Stays null when the DTO has no machine reference.
    UuidEntityId machineId = null;
    if (node.hasMachineReference()){
      machineId = EntityId.createEntityId(node.getMachineReference().getId(), UuidEntityId.class);
    }

    result.setMachineId(machineId);

    Set<Tag> tags = EntityMapper.convert(node.getTagsList());
    result.addAllTags(tags);

    return result;
  }
}
