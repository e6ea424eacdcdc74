/*
 * Accumulates related entities in a mutable list and turns them into a Relationship. build can be
 * called repeatedly, and each Relationship copies the list, so later edits leave relationships
 * already built unchanged.
 */
package com.appdynamics.platform.services.entitystore.model.relationship;

import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class RelationshipBuilder<E extends Entity<I, ?>, I extends EntityId> {
    private List<E> relatedEntities;

    public RelationshipBuilder() {
        relatedEntities = new LinkedList<>();
    }

    public RelationshipBuilder(Relationship<E, I> relationship) {
        // Copies only the entities, so a relationship that holds references alone yields an empty
        // builder.
        this.relatedEntities = new LinkedList<>(relationship.getRelatedEntities());
    }

    /**
     * Removes only the first element equal to the argument. An entity that is absent is ignored.
     */
    public void removeRelatedEntity(E entity) { relatedEntities.remove(entity); }

    public void addRelatedEntity(E entity) {
        relatedEntities.add(entity);
    }

    public void addAllRelatedEntities(Collection<E> entities) {
        relatedEntities.addAll(entities);
    }

    /**
     * The index must lie between 0 and the current size inclusive, or LinkedList throws
     * IndexOutOfBoundsException.
     */
    public void addRelatedEntity(int index, E entity) {
        relatedEntities.add(index, entity);
    }

    public Relationship<E, I> build() {
        return new Relationship<>(relatedEntities);
    }
}
