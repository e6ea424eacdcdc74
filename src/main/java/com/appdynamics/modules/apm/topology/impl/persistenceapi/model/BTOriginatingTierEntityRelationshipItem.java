/*
 * Relationship item linking a business transaction to the tier where it originates, scoped to an
 * account.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;

public class BTOriginatingTierEntityRelationshipItem extends EntityRelationshipItem {
    public BTOriginatingTierEntityRelationshipItem(UuidEntityId businessTransactionId,
                                                   UuidEntityId tierId,
                                                   UuidEntityId accountId) {
        // The business transaction id and its type fill the first pair, and the tier id and its
        // type fill the second. Both parameters are UuidEntityId, so swapped arguments still
        // compile.
        super(businessTransactionId, TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID, -1,
                tierId, TopologyMetadata.TIER_ENTITY_TYPE_ID,
                TopologyMetadata.BT_ORIGINATING_TIER_ENTITY_RELATIONSHIP_ID,
                accountId);
    }
}
