/*
 * Defines the map key for a bucket entry: an entity id plus a type, a to-component type and a
 * to-component id. The base class returns fixed defaults for the last three fields. Each nested
 * subclass stores only the fields that differ from those defaults, and TssKeyFactory picks which
 * subclass to build. Equality and hashing read every field through the getters, so keys of
 * different classes that report the same four values are interchangeable in a map.
 */
package com.fenvetra.ee.controller.beans.agent.tss.cache;

import com.appdynamics.platform.services.common.interning.InternedObjectsStore;

import java.io.Serializable;

/**
 * Key for our Cache map that represents is the entity-id, type and ToComponent identifier
 */
public class TssKey implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults returned by the base class; TssKeyFactory compares its input against them, ignoring
	 * case, to choose the smallest subclass that fits.
	 */
	protected static final String TSS_CACHE_DEFAULT_TYPE = "ALL";
    protected static final String TSS_CACHE_DEFAULT_TO_IDENTIFIER_TYPE = "NONE";
    protected static final String TSS_CACHE_UNRESOLVED_TO_IDENTIFIER_TYPE = "UNRESOLVED";
    protected static final String TSS_CACHE_RESOLVED_TO_IDENTIFIER_TYPE = "RESOLVED";
    protected static final int TSS_CACHE_DEFAULT_TO_IDENTIFIER_ID = -1;
    protected long entityId;

    protected TssKey(long entityId)
    {
        this.entityId = entityId;
    }

    long getEntityId() {
        return entityId;
    }
    public String getType()
    {
        return TSS_CACHE_DEFAULT_TYPE;
    }

    public long getToComponentId() {
        return TSS_CACHE_DEFAULT_TO_IDENTIFIER_ID;
    }

    public String getToComponentType() {
        return TSS_CACHE_DEFAULT_TO_IDENTIFIER_TYPE;
    }

    /**
     * Mixes the four getter values with multiplier 31. Both type strings are upper-cased first, so
     * keys that equals treats as the same, such as type "jdbc" and type "JDBC", also hash the
     * same.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int)getEntityId();
        result = prime * result
                + getType().toUpperCase().hashCode();
        result = prime * result
                + getToComponentType().toUpperCase().hashCode();
        result = prime * result + (int)getToComponentId();
        return result;
    }

    /**
     * Compares through the getters, not the class. So new TssKey(5) equals a FullTssKey(5, "all",
     * "none", -1): the entity ids match, "ALL" and "all" match ignoring case, "NONE" and "none"
     * match ignoring case, and both ids are -1.
     */
    @Override
    public boolean equals(Object other)
    {
        if(other == this) {
            return true;
        }
        if(!(other instanceof TssKey)) {
            return false;
        }
        TssKey otherKey = (TssKey)other;

        return this.getEntityId() == otherKey.getEntityId() &&
               this.getType().equalsIgnoreCase(otherKey.getType()) &&
               this.getToComponentId() == otherKey.getToComponentId() &&
               this.getToComponentType().equalsIgnoreCase(otherKey.getToComponentType());
    }

    /**
     * Key with its own type but default to-component values; the type is passed through
     * InternedObjectsStore.intern before it is stored.
     */
    static class TypeOverRiddenTssKey extends TssKey {

        private String type;
        TypeOverRiddenTssKey(long entityId, String type) {
            super(entityId);
            this.type = InternedObjectsStore.intern(type);
        }

        @Override
        public String getType()
        {
            return this.type;
        }
    }

    /**
     * Adds a stored to-component id to the custom type and always reports the to-component type as
     * RESOLVED.
     */
    static class ResolvedToTypeTssKey extends TypeOverRiddenTssKey {
        private final long toComponentId;

        ResolvedToTypeTssKey(long entityId, String type, long toComponentId) {
            super(entityId, type);
            this.toComponentId = toComponentId;
        }

        @Override
        public String getToComponentType()
        {
            return TSS_CACHE_RESOLVED_TO_IDENTIFIER_TYPE;
        }

        @Override
        public long getToComponentId()
        {
            return this.toComponentId;
        }
    }

    /**
     * RESOLVED key that keeps the default type "ALL", so no type string is stored.
     */
    static class DefaultTypeResolvedToTypeTssKey extends TssKey {
        private final long toComponentId;

        DefaultTypeResolvedToTypeTssKey(long entityId, long toComponentId) {
            super(entityId);
            this.toComponentId = toComponentId;
        }

        @Override
        public long getToComponentId()
        {
            return this.toComponentId;
        }
        @Override
        public String getToComponentType()
        {
            return TSS_CACHE_RESOLVED_TO_IDENTIFIER_TYPE;
        }
    }

    /**
     * Like ResolvedToTypeTssKey, but always reports the to-component type as UNRESOLVED.
     */
    static class UnResolvedToTypeTssKey extends TypeOverRiddenTssKey {
        private final long toComponentId;

        UnResolvedToTypeTssKey(long entityId, String type, long toComponentId) {
            super(entityId, type);
            this.toComponentId = toComponentId;
        }

        @Override
        public String getToComponentType()
        {
            return TSS_CACHE_UNRESOLVED_TO_IDENTIFIER_TYPE;
        }

        @Override
        public long getToComponentId()
        {
            return this.toComponentId;
        }
    }

    /**
     * UNRESOLVED key that keeps the default type "ALL", storing only the to-component id.
     */
    static class DefaultTypeUnResolvedToTypeTssKey extends TssKey {
        private final long toComponentId;

        DefaultTypeUnResolvedToTypeTssKey(long entityId, long toComponentId) {
            super(entityId);
            this.toComponentId = toComponentId;
        }

        @Override
        public String getToComponentType()
        {
            return TSS_CACHE_UNRESOLVED_TO_IDENTIFIER_TYPE;
        }

        @Override
        public long getToComponentId()
        {
            return this.toComponentId;
        }
    }

    /**
     * Stores all four values itself; TssKeyFactory falls back to it when none of the narrower
     * classes fits the input.
     */
    static class FullTssKey extends TssKey {
        private static final long serialVersionUID = 1L;

        private String type;
        private String toComponentType;
        private long toComponentId;

        FullTssKey(long entityId, String type, String toComponentType, long toComponentId) {
            super(entityId);
            this.toComponentId = toComponentId;
            this.type = InternedObjectsStore.intern(type);
            this.toComponentType = InternedObjectsStore.intern(toComponentType);
        }

        @Override
        public String getType()
        {
            return this.type;
        }

        @Override
        public String getToComponentType()
        {
            return this.toComponentType;
        }

        @Override
        public long getToComponentId()
        {
            return this.toComponentId;
        }
    }
}
