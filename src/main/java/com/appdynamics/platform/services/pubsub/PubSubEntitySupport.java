/*
 * Turns an entity reference into three string arguments for a topic and parses them back. The
 * argument order matches the indexes of TopicFilter's ENTITY_ID, ENTITY_TYPE and ACCOUNT_ID, so
 * filter conditions can match on them.
 */
package com.appdynamics.platform.services.pubsub;

import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

/**
 * Publishes entity references as topic arguments and reads them back. The arguments are the
 * prefixed entity id, the entity type id and the account id, in that order.
 */
public final class PubSubEntitySupport {

    private PubSubEntitySupport() {
    }

    public static void publish(PubSubService pubSubService, Topic topic, EntityReference<?> entityReference) {
        pubSubService.publish(topic, serialize(entityReference));
    }

    public static String[] serialize(EntityReference<?> entityReference) {
        // A missing type or account id becomes a null element, which deSerialize reads back as
        // null. The entity id is written with toString and read back with EntityId.fromString.
        return new String[] {
                entityReference.getId().toString(),
                entityReference.getTypeId() == null ? null : entityReference.getTypeId().getIdString(),
                entityReference.getAccountId() == null ? null : entityReference.getAccountId().getIdString()
        };
    }

    @SuppressWarnings("unchecked")
    public static <T extends EntityId> EntityReference<T> deSerialize(String... args) {
        // Fewer than three arguments fail here, and any argument after the third is ignored.
        if (args == null || args.length < 3) {
            throw new IllegalArgumentException("An entity reference needs id, type and account arguments");
        }
        // The cast is unchecked, so the caller's choice of T is not verified here; a mismatch
        // shows up as a ClassCastException where the id is used as a T.
        T id = (T) EntityId.fromString(args[0]);
        if (id == null) {
            throw new IllegalArgumentException("Invalid entity id " + args[0]);
        }
        NameEntityId typeId = args[1] == null ? null : new NameEntityId(args[1]);
        UuidEntityId accountId = args[2] == null ? null : new UuidEntityId(args[2]);
        return new EntityReference<>(id, typeId, accountId);
    }
}
