/*
 * Concrete relationship item that adds nothing to EntityRelationshipItem. The base equals is final
 * and checks only for EntityRelationshipItem, so an instance of this class equals an instance of
 * any other subclass that has the same seven field values.
 */
package com.appdynamics.platform.services.entitystore.model.relationship;

import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

public class DefaultEntityRelationshipItem extends EntityRelationshipItem {

    public DefaultEntityRelationshipItem(EntityId lhsEntity, NameEntityId lhsType, int ordinal, EntityId rhsEntity, NameEntityId rhsType,
                                         NameEntityId relationshipType, UuidEntityId accountId) {
        super(lhsEntity, lhsType, ordinal, rhsEntity, rhsType, relationshipType, accountId);
    }
}
