/*
 * Relationship record that links one tier, as the first entity, to one node, as the second, under
 * the tier–node relationship id for an account.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;

public class TierNodeEntityRelationshipItem extends EntityRelationshipItem {
    static {
        // Checked once at class initialisation, and only with assertions enabled: the relationship
        // id's string must equal this class's fully qualified name.
        assert TopologyMetadata.Tier_TierNodeRelationship_Node_ENTITY_RELATIONSHIP_ID.getIdString().equals(TierNodeEntityRelationshipItem.class.getName());
    }

    public TierNodeEntityRelationshipItem(UuidEntityId tierId, UuidEntityId nodeId, UuidEntityId accountId) {
        // Fills in both entity type ids and the relationship id, so callers pass only the tier id,
        // the node id and the account id, in that order.
        super(tierId, TopologyMetadata.TIER_ENTITY_TYPE_ID, -1, nodeId, TopologyMetadata.NODE_ENTITY_TYPE_ID, TopologyMetadata.Tier_TierNodeRelationship_Node_ENTITY_RELATIONSHIP_ID, accountId);
    }
}
