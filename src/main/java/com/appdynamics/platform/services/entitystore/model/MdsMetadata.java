/*
 * Holds the fixed identifiers the entity store uses for its own built-in types and accounts, plus
 * a helper that builds relationship type ids. Each type id is a NameEntityId made from a model
 * class's fully qualified name, so renaming or moving one of those classes changes the id it
 * produces. Relationship ids join the short class names of both ends around a relationship name.
 */
package com.appdynamics.platform.services.entitystore.model;

import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entity.EntityPredicateEntity;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityJournalItem;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityRelationshipJournalItem;
import com.appdynamics.platform.services.entitystore.model.features.Auditable;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.Relationship;

public final class MdsMetadata {

    /**
     * Private so the class serves only as a holder of constants and static helpers.
     */
    private MdsMetadata(){

    }

    public static final NameEntityId Entity_ENTITY_TYPE_ID = EntityId.createEntityId(Entity.class.getName(),
            NameEntityId.class);
    public static final NameEntityId EntityRelationship_ENTITY_TYPE_ID = EntityId.createEntityId(Relationship.class.getName(),
            NameEntityId.class);
    public static final NameEntityId EntityPredicate_ENTITY_TYPE_ID = EntityId.createEntityId(EntityPredicateEntity.class.getName(),
            NameEntityId.class);
    public static final NameEntityId Audit_PERSISTABLE_ID = EntityId.createEntityId(Auditable.class.getName(),
            NameEntityId.class);
    public static final NameEntityId EntityJournalItem_PERSISTABLE_ID = EntityId.createEntityId(EntityJournalItem.class.getName(), NameEntityId.class);
    public static final NameEntityId EntityRelationshipJournalItem_PERSISTABLE_ID = EntityId.createEntityId(EntityRelationshipJournalItem.class.getName(), NameEntityId.class);

    public static final String Entity_typeId_PROPERTY = "typeId";

    /**
     * Both account ids come from fixed UUID strings, so every process derives the same values.
     */
    public static final UuidEntityId ROOT_ACCOUNT_ID = EntityId.createEntityId("00000000-0000-0000-0000-000000000002", UuidEntityId.class);
    public static final UuidEntityId SYSTEM_ACCOUNT_ID = EntityId.createEntityId("00000000-0000-0000-0000-000000000001", UuidEntityId.class);

    /**
     * Builds the id as lhsShort:name:rhsShort; for type names "com.x.Host" and "com.x.Service"
     * with name "runs" the result is "Host:runs:Service". A null type id fails with a
     * NullPointerException.
     */
    public static NameEntityId createRelationshipId(NameEntityId lhsTypeId, NameEntityId rhsTypeId, String name){
        return EntityId.createEntityId(getShortName(lhsTypeId.getName()) + ":" + name + ":" + getShortName(rhsTypeId.getName()), NameEntityId.class);
    }

    private static String getShortName(String name) {
        String shortName = name;
        int lastDotPosition = name.lastIndexOf('.');
        // The test is > 0, not >= 0, so a name whose only dot is its first character comes back
        // whole, as does a name with no dot.
        if (lastDotPosition > 0) {
            shortName = name.substring(lastDotPosition + 1);
        }
        return shortName;
    }

}
