/*
 * Ties a machine to a node as a relationship record: the machine id and machine type go on the
 * first side, and the node id and node type on the second, under a fixed relationship type id and
 * scoped to one account.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;

public class MachineNodeEntityRelationshipItem extends EntityRelationshipItem {
  static {
    assert TopologyMetadata.Machine_MachineNodeRelationship_Node_ENTITY_RELATIONSHIP_ID.getIdString().equals(MachineNodeEntityRelationshipItem.class.getName());
  }

  public MachineNodeEntityRelationshipItem(UuidEntityId machineId, UuidEntityId nodeId, UuidEntityId accountId) {
    super(machineId, TopologyMetadata.MACHINE_ENTITY_TYPE_ID, -1, nodeId, TopologyMetadata.NODE_ENTITY_TYPE_ID, TopologyMetadata.Machine_MachineNodeRelationship_Node_ENTITY_RELATIONSHIP_ID, accountId);
  }
}
