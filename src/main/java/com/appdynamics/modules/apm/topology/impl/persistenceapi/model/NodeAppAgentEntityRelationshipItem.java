/*
 * Links a node to an app agent as a relationship record: the node id and node type go on the first
 * side, and the app agent id and type on the second, under a fixed relationship type id within one
 * account.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;

public class NodeAppAgentEntityRelationshipItem extends EntityRelationshipItem {
  static {
    assert TopologyMetadata.Node_appAgent_AppAgent_ENTITY_RELATIONSHIP_TYPE_ID.getIdString().equals(NodeAppAgentEntityRelationshipItem.class.getName());
  }

  public NodeAppAgentEntityRelationshipItem(UuidEntityId nodeId, UuidEntityId appAgentId, UuidEntityId accountId) {
    super(nodeId, TopologyMetadata.NODE_ENTITY_TYPE_ID, -1, appAgentId, TopologyMetadata.APP_AGENT_ENTITY_TYPE_ID, TopologyMetadata.Node_appAgent_AppAgent_ENTITY_RELATIONSHIP_TYPE_ID, accountId);
  }
}
