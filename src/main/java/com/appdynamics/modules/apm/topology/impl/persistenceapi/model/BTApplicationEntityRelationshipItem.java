/*
 * Relationship item linking a business transaction to its application within an account.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;

public class BTApplicationEntityRelationshipItem extends EntityRelationshipItem {
    public BTApplicationEntityRelationshipItem(UuidEntityId businessTransactionId,
                                               UuidEntityId appId,
                                               UuidEntityId accountId) {
        // The business transaction id and its type fill the first pair, and the application id and
        // its type fill the second. Both parameters are UuidEntityId, so swapped arguments still
        // compile.
        super(businessTransactionId, TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID, -1,
                appId, TopologyMetadata.APPLICATION_ENTITY_TYPE_ID,
                TopologyMetadata.BT_APP_ENTITY_RELATIONSHIP_ID,
                accountId);
    }
}
