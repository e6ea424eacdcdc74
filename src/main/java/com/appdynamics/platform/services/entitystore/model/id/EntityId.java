/*
 * Defines the common base for entity IDs and the static factories that turn either a string plus a
 * target class, or a bracketed string alone, into a NameEntityId or a UuidEntityId. IDs are
 * ordered by the bracketed toString form each subclass produces. Jackson serialization goes
 * through the serializer and deserializer classes named in the annotations.
 */
package com.appdynamics.platform.services.entitystore.model.id;

import com.appdynamics.platform.services.entitystore.customserialization.EntityIdDeserializer;
import com.appdynamics.platform.services.entitystore.customserialization.EntityIdSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.UUID;

/**
 * An opaque entity ID that is either a {@link UuidEntityId GUID} or a {@link NameEntityId Name}.
 */
@JsonSerialize(using = EntityIdSerializer.class)
@JsonDeserialize(using = EntityIdDeserializer.class)
public abstract class EntityId implements Serializable, Comparable<EntityId> {

    /**
     * The kind is matched by exact class name, so a subclass of either ID type falls to the
     * exception branch. For a UUID kind the identity must be UUID text, or UUID.fromString throws.
     */
    @SuppressWarnings("unchecked")
    public static <T extends EntityId> T createEntityId(String identity, Class<T> kind) {
        T result;
        if(NameEntityId.class.getName().equals(kind.getName())) {
            result = (T) new NameEntityId(identity);
        } else if(UuidEntityId.class.getName().equals(kind.getName())) {
            result = (T) new UuidEntityId(UUID.fromString(identity));
        } else {
            throw new IllegalArgumentException("unknown kind "+kind);
        }
        return result;
    }

    /**
     * The random UUID text is also accepted for NameEntityId, which then gets a name that reads
     * like a UUID.
     */
    public static <T extends EntityId> T createRandomEntityId(Class<T> kind) {
        String identity = UUID.randomUUID().toString();
        return createEntityId(identity, kind);
    }

    public static <T extends EntityId> T fromString(String toString, Class<T> kind) {
        T result;
        if (NameEntityId.class.getName().equals(kind.getName())) {
            result = (T) NameEntityId.fromNameString(toString);
        } else if (UuidEntityId.class.getName().equals(kind.getName())) {
            result = (T) UuidEntityId.fromUUIDString(toString);
        } else {
            throw new IllegalArgumentException("unknown kind "+kind);
        }
        return result;
    }

    /**
     * The kind is read from the prefix. Null, empty or unknown-prefix input gives null, while a
     * uuid prefix with a bad body throws from UuidEntityId.fromUUIDString.
     */
    public static EntityId fromString(String toString) {
        EntityId result;
        if (toString == null || toString.isEmpty()) {
            result = null;
        } else {
            if (toString.startsWith(NameEntityId.PREFIX)) {
                result = NameEntityId.fromNameString(toString);
            } else if (toString.startsWith(UuidEntityId.PREFIX)) {
                result = UuidEntityId.fromUUIDString(toString);
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns a String that uniquely represents the {@link EntityId}.
     */
    public abstract String getIdString();

    /**
     * Compares toString forms, so every name ID sorts before every UUID ID, because "[name:" and
     * "[uuid:" first differ at 'n' versus 'u'.
     */
    @Override
    public final int compareTo(EntityId o) {
        return toString().compareTo(o.toString());
    }
}
