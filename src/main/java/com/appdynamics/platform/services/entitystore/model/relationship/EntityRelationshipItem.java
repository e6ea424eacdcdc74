/*
 * Describes one stored relationship: a left entity and its type, a right entity and its type, a
 * relationship type name, an ordinal and an owning account, all held in mutable fields behind
 * getters and setters. Equality and hashing are final here and read all seven fields, so every
 * subclass compares by value alone, and isValueEqual reuses the same test.
 */
package com.appdynamics.platform.services.entitystore.model.relationship;

import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

public abstract class EntityRelationshipItem implements Persistable {

    /**
     * Seed for hashCode. Each field's hash is then multiplied by 31 and added to it.
     */
    public static final int HASH_START = 17;
    public static final int DEFAULT_UNORDERED_ORDINAL = -1;

    private EntityId lhsEntity;
    private NameEntityId lhsType;

    private int ordinal;

    private EntityId rhsEntity;
    private NameEntityId rhsType;

    //This really should be an enum instead.
    private NameEntityId relationshipType;

    private UuidEntityId accountId;

    /**
     * No argument is checked here. Yet equals and hashCode call methods on every object field, so
     * each one must be non-null before the item is compared, hashed or placed in a set.
     */
    public EntityRelationshipItem(EntityId lhsEntity, NameEntityId lhsType, int ordinal, EntityId rhsEntity,NameEntityId rhsType,
                                  NameEntityId relationshipType,UuidEntityId accountId) {
        this.lhsEntity = lhsEntity;
        this.lhsType = lhsType;
        this.ordinal = ordinal;
        this.rhsEntity = rhsEntity;
        this.rhsType = rhsType;
        this.relationshipType = relationshipType;
        this.accountId = accountId;
    }

    public EntityId getLhsEntity() {
        return lhsEntity;
    }

    /**
     * Every setter changes a field that feeds hashCode. Changing one while the item sits in a
     * hash-based collection leaves the item filed under its old hash.
     */
    public void setLhsEntity(EntityId lhsEntity) {
        this.lhsEntity = lhsEntity;
    }

    public NameEntityId getLhsType() {
        return lhsType;
    }

    public void setLhsType(NameEntityId lhsType) {
        this.lhsType = lhsType;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public EntityId getRhsEntity() {
        return rhsEntity;
    }

    public void setRhsEntity(EntityId rhsEntity) {
        this.rhsEntity = rhsEntity;
    }

    public NameEntityId getRhsType() {
        return rhsType;
    }

    public void setRhsType(NameEntityId rhsType) {
        this.rhsType = rhsType;
    }

    // This really should be an enum instead
    public NameEntityId getRelationshipType() {
        return relationshipType;
    }

    public void setRelationshipType(NameEntityId relationshipType) {
        this.relationshipType = relationshipType;
    }

    public UuidEntityId getAccountId() {
        return accountId;
    }

    public void setAccountId(UuidEntityId accountId) {
        this.accountId = accountId;
    }

    @Override
    public boolean isValueEqual(Persistable obj) {
        // Value equality here is the full field-by-field equals.
        return equals(obj);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result;
        if(obj == this) {
            result = true;
        } else if(!(obj instanceof EntityRelationshipItem)) {
            result = false;
        } else {
            EntityRelationshipItem other = (EntityRelationshipItem) obj;
            // The runtime subclass is never compared, so items of two different subclasses with
            // equal fields are equal.
            result = this.lhsEntity.equals(other.lhsEntity) &&
                    this.lhsType.equals(other.lhsType) &&
                    this.ordinal == other.ordinal &&
                    this.rhsEntity.equals(other.rhsEntity) &&
                    this.rhsType.equals(other.rhsType) &&
                    this.relationshipType.equals(other.relationshipType) &&
                    accountId.equals(other.accountId);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // The terms are summed rather than chained, so their order does not matter. Swapping the
        // left entity and type with the right entity and type gives the same hash, while equals
        // still tells the two items apart. Sums that pass the int range wrap around.
        int hash = HASH_START;
        hash += 31 * lhsEntity.hashCode();
        hash += 31 * lhsType.hashCode();
        hash += 31 * ordinal;

        hash += 31 * rhsEntity.hashCode();
        hash += 31 * rhsType.hashCode();

        hash += 31 * relationshipType.hashCode();
        hash += 31 * accountId.hashCode();

        return hash;
    }
}
