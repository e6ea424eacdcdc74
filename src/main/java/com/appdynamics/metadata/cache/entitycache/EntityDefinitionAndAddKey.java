/*
 * Builds a cache key from an entity definition, a diagnostic data type and a lowercased additional
 * key string, with equality and hashing over all three. The nested factory interns the string part
 * and serializes the key as UTF-8 text for the cache store.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.platform.services.cache.StructuredKeyFactory;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.base.Charsets;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.util.collections.HashCodeUtil;

/**
 * Define the key for cache that is composed of entity definition and additional type id and key
 *
 */
public class EntityDefinitionAndAddKey {

    private final MemoryEfficientEntityDefinition entityDefinition;
    private final byte addType;
    /**
     * Left non-final because Factory.intern swaps in an interned copy of the same string after
     * construction.
     */
    private String addKey;

    public EntityDefinitionAndAddKey(MemoryEfficientEntityDefinition definition, ApplicationDiagnosticDataType addType,
            String addKey) {
        this.entityDefinition = definition;
        // Only ordinals from 0 to 127 fit in the byte field; a larger ordinal throws rather than
        // wrapping to a negative value.
        if (addType.ordinal() > Byte.MAX_VALUE) {
            throw new RuntimeException("Change addType to short");
        }
        this.addType = (byte) addType.ordinal();
        // Lowercasing here makes two keys that differ only in case equal, and fails with a
        // NullPointerException if addKey is null.
        this.addKey = addKey.toLowerCase();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EntityDefinitionAndAddKey)) {
            return false;
        }

        EntityDefinitionAndAddKey otherKey = (EntityDefinitionAndAddKey) o;

        // A null argument fails the instanceof check above, so it returns false without reaching
        // these field reads.
        return addType == otherKey.addType && addKey.equals(otherKey.addKey) &&
                entityDefinition.equals(otherKey.entityDefinition);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields equals compares.
        return HashCodeUtil.calculateHashCode3(entityDefinition, addType, addKey);
    }

    public long getEntityId() {
        return entityDefinition.getEntityId();
    }

    public EntityType getEntityType() {
        return entityDefinition.getEntityType();
    }

    public String getAddKey() {
        return addKey;
    }

    public ApplicationDiagnosticDataType getAddType() {
        // Turns the stored byte back into the enum, so an ordinal of 3 saved in the constructor
        // comes back as the constant with ordinal 3.
        return ApplicationDiagnosticDataType.fromOrdinal(addType);
    }

    public static class Factory implements StructuredKeyFactory<EntityDefinitionAndAddKey> {

        @Override
        public EntityDefinitionAndAddKey intern(EntityDefinitionAndAddKey key) {
            key.addKey = InternedObjectsStore.intern(key.addKey);
            return key;
        }

        @Override
        public byte[] serialize(EntityDefinitionAndAddKey key) {
            // The leading empty string forces string concatenation, giving entity definition text,
            // the numeric type and the key joined by colons.
            return ("" + key.entityDefinition + ':' + key.addType + ':' + key.addKey).getBytes(Charsets.UTF_8);
        }

    }

}
