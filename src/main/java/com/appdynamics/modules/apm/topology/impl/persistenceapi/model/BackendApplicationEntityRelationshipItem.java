/*
 * Relationship item linking a backend to an application within an account.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;

public class BackendApplicationEntityRelationshipItem extends EntityRelationshipItem {
    public BackendApplicationEntityRelationshipItem(UuidEntityId backendId,
                                                    UuidEntityId appId,
                                                    UuidEntityId accountId) {
        // The backend id and its type fill the first pair, and the application id and its type
        // fill the second. Both parameters are UuidEntityId, so swapped arguments still compile.
        super(backendId, TopologyMetadata.BACKEND_ENTITY_TYPE_ID, -1,
              appId, TopologyMetadata.APPLICATION_ENTITY_TYPE_ID,
                TopologyMetadata.BACKEND_APP_ENTITY_RELATIONSHIP_ID,
                accountId);
    }
}
