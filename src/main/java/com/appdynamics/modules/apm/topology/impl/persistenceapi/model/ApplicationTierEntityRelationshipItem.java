/*
 * Relationship item linking an application to a tier within an account, typed with the
 * application, tier and application-tier relationship ids.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;

public class ApplicationTierEntityRelationshipItem extends EntityRelationshipItem {
    static {
        // Assertion-only check, run once when the class loads, that the relationship type id
        // string is this class's name.
        assert TopologyMetadata.APPLICATION_TIER_ENTITY_RELATIONSHIP_TYPE_ID.getIdString().equals(ApplicationTierEntityRelationshipItem.class.getName());
    }

    public ApplicationTierEntityRelationshipItem(UuidEntityId appId,
                                                 UuidEntityId tierId,
                                                 UuidEntityId accountId) {
        // The application id goes first and the tier id second.
        super(appId, TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, -1, tierId, TopologyMetadata.TIER_ENTITY_TYPE_ID,
                TopologyMetadata.APPLICATION_TIER_ENTITY_RELATIONSHIP_TYPE_ID, accountId);
    }
}
