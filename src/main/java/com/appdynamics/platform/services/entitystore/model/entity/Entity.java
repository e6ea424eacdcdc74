/*
 * Base class for stored entities: identity lives in one EntityReference built from id, type id and
 * account id, while a mutable active flag and a set of tags ride alongside it. Subclasses supply
 * the natural key, which getNaturalReference pairs with the same type and account. Equality and
 * hash code use only the reference, so two objects with the same id, type and account are equal
 * even when their tags or active flag differ; tagsMatch lets subclasses compare tags separately.
 */
package com.appdynamics.platform.services.entitystore.model.entity;

import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public abstract class Entity<I extends EntityId, K extends NaturalKey> implements Persistable {

    private EntityReference<I> entityReference;
    private boolean active = true;
    private Set<Tag> tags = new HashSet<>();

    protected Entity(I id, NameEntityId typeId, UuidEntityId accountId) {
        entityReference = new EntityReference<>(id, typeId, accountId);
    }

    /**
     * Generates the id through EntityId.createRandomEntityId for idType instead of taking one from
     * the caller.
     */
    protected Entity(Class<I> idType, NameEntityId typeId, UuidEntityId accountId) {
        entityReference = new EntityReference<>(EntityId.createRandomEntityId(idType), typeId, accountId);
    }

    public abstract K getNaturalKey();

    /**
     * Gets the persistable natural reference.
     */
    @JsonIgnore
    public final EntityNaturalReference<K> getNaturalReference() {
        // A new reference object is built on every call, so it reflects the natural key as it is
        // at that moment.
        return new EntityNaturalReference<>(getNaturalKey(), getTypeId(), getAccountId());
    }

    @JsonIgnore
    public I getId() {
        return entityReference.getId();
    }

    @JsonIgnore
    public UuidEntityId getAccountId() {
        return entityReference.getAccountId();
    }

    @JsonIgnore
    public NameEntityId getTypeId() {
        return entityReference.getTypeId();
    }

    public EntityReference<I> getEntityReference() {
        return entityReference;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns false when an equal tag, with the same name, value and type, is already present.
     */
    public boolean addTag(Tag tag) {
        return tags.add(tag);
    }

    /**
     * The add results are dropped, so duplicates are skipped silently.
     */
    public void addAllTags(Set<Tag> tags) {
        for (Tag tag: tags) {
            addTag(tag);
        }
    }

    public boolean addTag(String name, String value, TagType type) {
        Tag tag = new Tag(name, value, type);

        return tags.add(tag);
    }

    public Set<Tag> getTags() {
        // Callers get a read-only view backed by the live set, so later changes made through this
        // entity show through it.
        return Collections.unmodifiableSet(tags);
    }

    public void removeTag(Tag tag) {
        tags.remove(tag);
    }

    public void removeAllTagValues(String name) {
        // Removes through the iterator because removing from the set while a for-each walks it
        // would throw ConcurrentModificationException; every tag with that name goes, whatever its
        // value or type.
        Iterator<Tag> iterator = tags.iterator();
        while (iterator.hasNext()) {
            Tag tag = iterator.next();
            if (tag.getName().equals(name)) {
                iterator.remove();
            }
        }
    }

    public void clearTags() {
        tags.clear();
    }

    @Override
    public final boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else if(!entityReference.equals(((Entity) o).entityReference)) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return entityReference.hashCode();
    }

    @Override
    public String toString() {
        return "Entity{" +
                "accountId=" + getAccountId() +
                ", typeId=" + getTypeId() +
                ", id=" + getId() +
                '}';
    }

    protected boolean tagsMatch(Entity<I, K> other) {
        return tags.equals(other.tags);
    }
}
