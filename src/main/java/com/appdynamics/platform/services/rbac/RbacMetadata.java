package com.appdynamics.platform.services.rbac;

import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;

/**
 * Static holder of RBAC entity type ids. As for the other services, a type id is the fully
 * qualified name of the entity class it stands for.
 */
public final class RbacMetadata {

    public static final NameEntityId USER_GROUP_ENTITY_TYPE_ID = EntityId.createEntityId(
            "com.appdynamics.platform.services.rbac.impl.persistenceapi.model.UserGroupEntity", NameEntityId.class);

    private RbacMetadata() {
    }
}
