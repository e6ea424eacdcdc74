/*
 * Holds an unmodifiable snapshot of related entities together with one reference per entity. When
 * no entities are supplied, it can carry references alone.
 */
package com.appdynamics.platform.services.entitystore.model.relationship;

import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents 0 or more related entities as a list.
 *
 */
public final class Relationship<E extends Entity<I, ?>, I extends EntityId> {

    private List<E> relatedEntities;
    private List<EntityReference<I>> references;

    public Relationship(List<E> relatedEntities, List<EntityReference<I>> relatedReferences) {
        // With entities present, references are derived one per entity in the same order, and any
        // relatedReferences argument is ignored.
        if(relatedEntities != null) {
            this.relatedEntities = Collections.unmodifiableList(new ArrayList<>(relatedEntities));
            this.references = new ArrayList<>(relatedEntities.size());
            for(E entity : relatedEntities) {
                references.add(entity.getEntityReference());
            }
            references = Collections.unmodifiableList(references);
        } else {
            // Without entities, the reference list is a copy of relatedReferences, or empty if
            // that is null as well.
            this.relatedEntities = Collections.emptyList();
            if(relatedReferences == null) {
                references = Collections.emptyList();
            } else {
                references = new ArrayList<>(relatedReferences);
            }
        }
    }

    public Relationship(List<E> relatedEntities) {
        this(relatedEntities, null);
    }

    /**
     * Returns the first entity, or null for an empty relationship. getRelatedReference does the
     * same for references, which can be non-empty even when this returns null.
     */
    public E getRelatedEntity() {
        return relatedEntities.isEmpty() ? null : relatedEntities.get(0);
    }

    public EntityReference<I> getRelatedReference() {
        return references.isEmpty() ? null : references.get(0);
    }

    public List<E> getRelatedEntities() {
        return relatedEntities;
    }

    public List<EntityReference<I>> getReferences() {
        return references;
    }
}
